/*
 * Places a CartEntity on the block the player is looking at. method_7836 first raycasts for a
 * block and refuses if the player's eyes sit inside a nearby blocking entity. On the server it
 * then checks castle-claim permission, and it checks that the cart's box is free before spawning
 * the cart, emitting a game event and using one item. Each refusal returns early, leaving the
 * stack unchanged.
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

import trep.got.entity.CartEntity;
import trep.got.registry.GotCastles;

public final class CartItem extends class_1792 {
    /**
     * Counts as a blocker any entity that passes both field_6155 and method_5863.
     */
    private static final Predicate<class_1297> BLOCKERS = class_1301.field_6155.and(class_1297::method_5863);

    public CartItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        class_3965 hitResult = method_7872(world, user, class_3959.class_242.field_1348);
        // Missing a block passes the use on instead of failing it.
        if (hitResult.method_17783() != class_239.class_240.field_1332) {
            return class_1271.method_22430(stack);
        }

        // Refuse placement while the player's eyes are inside another entity's hitbox.
        class_243 rotation = user.method_5828(1.0F);
        // Candidates come from the player's box stretched 5 blocks along the view direction and
        // grown by 1 on every side.
        List<class_1297> blockers = world.method_8333(
            user,
            user.method_5829().method_18804(rotation.method_1021(5.0D)).method_1014(1.0D),
            BLOCKERS
        );
        class_243 eyePos = user.method_33571();
        for (class_1297 blocker : blockers) {
            // Each candidate's box is grown by its own margin before the eye position is tested.
            if (blocker.method_5829().method_1014(blocker.method_5871()).method_1006(eyePos)) {
                return class_1271.method_22430(stack);
            }
        }

        // The cart spawns in the block above the hit block.
        class_2338 spawnPos = hitResult.method_17777().method_10084();
        // The claim check runs only when both the player and the world are server-side types; the
        // client skips straight to the space test.
        if (!world.field_9236 && user instanceof class_3222 serverPlayer && world instanceof class_3218 serverWorld
            && !GotCastles.canPlaceVehicleInCastleClaim(serverPlayer, serverWorld, spawnPos)) {
            serverPlayer.method_7353(class_2561.method_43470("You cannot place this vehicle inside a castle claim you do not own."), true);
            return class_1271.method_22431(stack);
        }

        // The cart is centered on the block horizontally and sits at the block's bottom height.
        CartEntity cart = new CartEntity(world, spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D);
        cart.method_36456(user.method_36454());
        // The previous yaw is set as well, so both rotation values start equal.
        cart.field_5982 = cart.method_36454();
        // If the cart's box is not free at the spawn point, the use fails without spawning
        // anything.
        if (!world.method_8587(cart, cart.method_5829())) {
            return class_1271.method_22431(stack);
        }

        if (!world.field_9236) {
            world.method_8649(cart);
            world.method_43275(user, class_5712.field_28738, cart.method_19538());
            // Spawning and the stack decrement happen only on the server.
            stack.method_57008(1, user);
        }

        user.method_7259(class_3468.field_15372.method_14956(this));
        return class_1271.method_29237(stack, world.method_8608());
    }
}
