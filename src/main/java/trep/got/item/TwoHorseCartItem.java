/*
 * Places a TwoHorseCartEntity on top of the block the player is looking at. It raycasts to a block
 * and refuses if the player's eyes are inside a hittable entity's box. On the server it also
 * applies the castle-claim rule, then builds the cart one block above the hit block, turned to the
 * player's yaw. Only the server spawns the cart, emits the placement event and reduces the stack,
 * while both sides record the use statistic and return success.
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
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5712;

import trep.got.entity.TwoHorseCartEntity;
import trep.got.registry.GotCastles;

public final class TwoHorseCartItem extends class_1792 {
    /**
     * Only entities that are not spectators and can be hit count as blockers.
     */
    private static final Predicate<class_1297> BLOCKERS = class_1301.field_6155
            .and(class_1297::method_5863);

    public TwoHorseCartItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        class_3965 raycast = method_7872(world, user, class_3959.class_242.field_1348);
        if (raycast.method_17783() != class_239.class_240.field_1332) {
            return class_1271.method_22430(stack);
        }
        class_243 viewVector = user.method_5828(1.0F);
        // The search box is the player's box stretched 5 blocks along the look direction and grown
        // by 1 on every side; looking straight along +X, it reaches 6 blocks further in X and 1
        // block further on every other side.
        List<class_1297> entities = world.method_8333(user,
                user.method_5829().method_18804(viewVector.method_1021(5.0D)).method_1014(1.0D),
                BLOCKERS);
        class_243 eyePos = user.method_33571();
        for (class_1297 entity : entities) {
            // Each box is grown by that entity's targeting margin; if the player's eye position
            // falls inside one, the item passes without placing anything.
            class_238 box = entity.method_5829().method_1014(entity.method_5871());
            if (box.method_1006(eyePos)) {
                return class_1271.method_22430(stack);
            }
        }
        class_2338 placePos = raycast.method_17777().method_10084();
        if (!world.field_9236
                && user instanceof class_3222 serverPlayer
                && world instanceof class_3218 serverWorld
                && !GotCastles.canPlaceVehicleInCastleClaim(serverPlayer, serverWorld, placePos)) {
            // The refusal is shown as an overlay message, and the use fails without spawning.
            serverPlayer.method_7353(class_2561.method_43470("You cannot place this vehicle inside a castle claim you do not own."), true);
            return class_1271.method_22431(stack);
        }

        TwoHorseCartEntity entity = new TwoHorseCartEntity(
                world,
                placePos.method_10263() + 0.5D,
                placePos.method_10264(),
                placePos.method_10260() + 0.5D
        );
        entity.method_36456(user.method_36454());
        // Setting the previous yaw to the same value makes the cart start at the player's yaw
        // instead of turning in from its default yaw.
        entity.field_5982 = entity.method_36454();
        // If the cart's box would collide with anything, the use fails and nothing is spawned on
        // either side.
        if (!world.method_8587(entity, entity.method_5829())) {
            return class_1271.method_22431(stack);
        }
        if (!world.field_9236) {
            world.method_8649(entity);
            world.method_43275(user, class_5712.field_28738, entity.method_19538());
            stack.method_57008(1, user);
        }
        user.method_7259(class_3468.field_15372.method_14956(this));
        // The second argument is true only on the client, so only the client swings the hand.
        return class_1271.method_29237(stack, world.method_8608());
    }
}
