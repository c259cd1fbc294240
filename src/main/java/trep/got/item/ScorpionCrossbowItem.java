/*
 * Places a scorpion crossbow entity on the block the player is looking at when the item is used,
 * following the same flow as vanilla boat placement. The use handler raycasts for a block, refuses
 * if the player's eyes are inside a nearby hittable entity, asks GotCastles whether the spot is
 * allowed inside a castle claim, then checks for free space. Only the server spawns the entity,
 * emits the placement event and consumes one item, while both sides record the use stat.
 */
package trep.got.item;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1301;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5712;

import trep.got.entity.ScorpionCrossbowEntity;
import trep.got.registry.GotCastles;

public final class ScorpionCrossbowItem extends class_1792 {
    /**
     * Matches non-spectator entities that can be hit; these are the entities that can block
     * placement.
     */
    private static final Predicate<class_1297> BLOCKERS = class_1301.field_6155.and(class_1297::method_5863);

    public ScorpionCrossbowItem(class_1792.class_1793 settings) {
        super(settings);
    }

    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // Fluids are ignored, so looking at water finds the block beneath it, and any result other
        // than a block hit passes.
        class_3965 hitResult = method_7872(world, user, class_3959.class_242.field_1348);
        if (hitResult.method_17783() != class_239.class_240.field_1332) {
            return class_1271.method_22430(stack);
        }

        class_243 rotation = user.method_5828(1.0F);
        // The search box is the player's box stretched 5 blocks along the look direction, then
        // grown by 1 on every side.
        List<class_1297> blockers = world.method_8333(user, user.method_5829().method_18804(rotation.method_1021(5.0)).method_1014(1.0), BLOCKERS);
        class_243 eyePos = user.method_33571();
        for (class_1297 blocker : blockers) {
            // Each candidate's box is grown by its targeting margin, and placement is refused when
            // the player's eye position lies inside it.
            if (blocker.method_5829().method_1014((double)blocker.method_5871()).method_1006(eyePos)) {
                return class_1271.method_22430(stack);
            }
        }

        // The entity goes in the block directly above the one that was hit.
        class_2338 spawnPos = hitResult.method_17777().method_10084();
        // The claim check runs only on the server with a server player; a refusal returns fail and
        // shows the message on the action bar.
        if (!world.field_9236 && user instanceof class_3222 serverPlayer && world instanceof class_3218 serverWorld
                && !GotCastles.canPlaceVehicleInCastleClaim(serverPlayer, serverWorld, spawnPos)) {
            serverPlayer.method_7353(class_2561.method_43470("You cannot place this vehicle inside a castle claim you do not own."), true);
            return class_1271.method_22431(stack);
        }

        // Adding 0.5 to X and Z centres the entity on the block, and its Y is the block's bottom
        // face.
        ScorpionCrossbowEntity crossbow = new ScorpionCrossbowEntity(world, (double)spawnPos.method_10263() + 0.5, spawnPos.method_10264(), (double)spawnPos.method_10260() + 0.5);
        crossbow.method_36456(user.method_36454());
        // The previous yaw is set to the new yaw so the first frame does not rotate from zero.
        crossbow.field_5982 = crossbow.method_36454();
        // A fail result here means the entity's box overlaps blocks or other colliders, and no
        // item is used.
        if (!world.method_8587(crossbow, crossbow.method_5829())) {
            return class_1271.method_22431(stack);
        }

        if (!world.field_9236) {
            world.method_8649(crossbow);
            world.method_43275(user, class_5712.field_28738, crossbow.method_19538());
            stack.method_57008(1, user);
        }

        // This result is success on the client and a consume-type result on the server.
        user.method_7259(class_3468.field_15372.method_14956(this));
        return class_1271.method_29237(stack, world.method_8608());
    }
}
