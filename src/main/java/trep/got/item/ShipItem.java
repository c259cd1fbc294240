/*
 * Places ship entities of the entity type each ShipItem instance was built with, and shows the
 * wood and wool materials read from the stack. The use handler raycasts with fluids included,
 * refuses if the player's eyes are inside a nearby hittable entity, then builds a ShipEntity at
 * the hit point. It applies the VesselMaterialProfile from the stack, resets hull HP and checks
 * for free space. Only the server spawns the ship, emits the placement event and consumes one
 * item. The tooltip reads the same profile, so what it shows matches what placement applies.
 */
package trep.got.item;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1301;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3468;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5712;

import trep.got.entity.ShipEntity;
import trep.got.entity.VesselMaterialProfile;
import trep.got.entity.VesselVariant;
import trep.got.registry.GotEntities;

public final class ShipItem extends class_1792 {
    /**
     * Matches non-spectator entities that can be hit; the player's eye being inside one of these
     * stops placement.
     */
    private static final Predicate<class_1297> RIDERS = class_1301.field_6155.and(class_1297::method_5863);
    private static final class_2583 TYPE_STYLE = class_2583.field_24360.method_10977(class_124.field_1063).method_10978(false);
    private static final class_2583 VALUE_STYLE = class_2583.field_24360.method_10977(class_124.field_1068).method_10978(false);

    /**
     * Set once in the constructor; it decides the spawned entity type and the variant that
     * getVesselVariant reports.
     */
    private final class_1299<ShipEntity> entityType;

    public ShipItem(class_1299<ShipEntity> entityType, class_1792.class_1793 settings) {
        super(settings);
        this.entityType = entityType;
    }

    /**
     * The type is compared by identity with the GotEntities constants, and any type that is
     * neither GALLEY nor LONGSHIP gives SHIP.
     */
    public VesselVariant getVesselVariant() {
        if (this.entityType == GotEntities.GALLEY) {
            return VesselVariant.GALLEY;
        }

        if (this.entityType == GotEntities.LONGSHIP) {
            return VesselVariant.LONGSHIP;
        }

        return VesselVariant.SHIP;
    }

    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // Fluids count as hit targets, so looking at water gives a block hit on the water surface
        // and the ship can be placed on it.
        class_3965 hitResult = method_7872(world, user, class_3959.class_242.field_1347);
        // A miss passes at once, before the entity scan is run.
        if (hitResult.method_17783() == class_239.class_240.field_1333) {
            return class_1271.method_22430(stack);
        }

        class_243 rotation = user.method_5828(1.0F);
        // The search box is the player's box stretched 5 blocks along the look direction, then
        // grown by 1 on every side.
        List<class_1297> riders = world.method_8333(user, user.method_5829().method_18804(rotation.method_1021(5.0)).method_1014(1.0), RIDERS);
        if (!riders.isEmpty()) {
            class_243 eyePos = user.method_33571();
            for (class_1297 rider : riders) {
                // Each box is grown by the entity's targeting margin before the eye-position test.
                class_238 box = rider.method_5829().method_1014((double) rider.method_5871());
                if (box.method_1006(eyePos)) {
                    return class_1271.method_22430(stack);
                }
            }
        }

        // After the entity scan, only a block hit goes on to placement.
        if (hitResult.method_17783() != class_239.class_240.field_1332) {
            return class_1271.method_22430(stack);
        }

        class_243 hitPos = hitResult.method_17784();
        ShipEntity ship = new ShipEntity(this.entityType, world);
        // The ship sits at the exact hit point rather than a block centre, with the player's yaw
        // and zero pitch.
        ship.method_5808(hitPos.field_1352, hitPos.field_1351, hitPos.field_1350, user.method_36454(), 0.0F);
        ship.method_36456(user.method_36454());
        // The previous yaw matches the current yaw so the ship does not turn from zero on its
        // first frame.
        ship.field_5982 = ship.method_36454();
        // The material profile is applied first and the hull is reset after it, both before the
        // free-space check and the spawn.
        ship.applyMaterialProfile(VesselMaterialProfile.fromStack(stack));
        ship.resetHullHp();
        // Overlapping blocks or colliders give fail, and no item is consumed.
        if (!world.method_8587(ship, ship.method_5829())) {
            return class_1271.method_22431(stack);
        }

        if (!world.field_9236) {
            world.method_8649(ship);
            world.method_43275(user, class_5712.field_28738, hitPos);
            stack.method_57008(1, user);
        }

        user.method_7259(class_3468.field_15372.method_14956(this));
        return class_1271.method_29237(stack, world.method_8608());
    }

    /**
     * The tooltip has four lines: a "Type:" header followed by the plank, log and wool labels from
     * the same profile that placement applies.
     */
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        VesselMaterialProfile profile = VesselMaterialProfile.fromStack(stack);
        tooltip.add(class_2561.method_43470("Type:").method_10862(TYPE_STYLE));
        tooltip.add(class_2561.method_43470("- " + profile.plankWoodLabel()).method_10862(VALUE_STYLE));
        tooltip.add(class_2561.method_43470("- " + profile.logWoodLabel()).method_10862(VALUE_STYLE));
        tooltip.add(class_2561.method_43470("- " + profile.woolLabel()).method_10862(VALUE_STYLE));
    }
}
