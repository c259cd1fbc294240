// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ClientPlayerInteractionManager.
// Vanilla packets do not exist on the host, so a screen-handler button click goes straight to the
// open handler of the server-side player the host gives it, and an attack on an entity to that
// player's attack (none while spectating) on the server's entity of the same id, and a use of the
// held item to the item's use on the client player, then on the server player, and letting go of it
// to both players, as in single player.
package net.minecraft;

import java.util.function.Supplier;

public class class_636 {
    private final Supplier<class_1657> serverPlayer;

    public class_636(Supplier<class_1657> serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public void method_2900(int syncId, int buttonId) {  // clickButton
        class_1657 player = this.serverPlayer.get();
        if (player != null && player.field_7512 != null && player.field_7512.field_7763 == syncId) {
            player.field_7512.method_7604(player, buttonId);
        }
    }

    public void method_2918(class_1657 player, class_1297 target) {  // attackEntity: the server player attacks, unless spectating; the attacker's cooldown starts again
        class_1657 server = this.serverPlayer.get();
        class_1297 entity = server == null ? null : server.method_37908().method_8469(target.method_5628());
        // Only the server player attacks here; the game runs the attack on the client player too.
        if (entity != null && !server.method_7325()) server.method_7324(entity);
        player.method_7350();
    }

    public class_1269 method_2919(class_1657 player, class_1268 hand) {  // interactItem: the item's use on the client player and world, then on the server player; the client's result
        // No spectator check here; the game passes without using the item in spectator mode.
        class_1269 result = use(player, hand);
        class_1657 server = this.serverPlayer.get();
        if (server != null) use(server, hand);
        return result;
    }

    public void method_2897(class_1657 player) {  // stopUsingItem: the server player, then the client player, let go of the item in use
        class_1657 server = this.serverPlayer.get();
        if (server != null) server.method_6075();
        player.method_6075();
    }

    /** The held item's use; the hand takes the stack of its result. */
    private static class_1269 use(class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        class_1271<class_1799> used = stack.method_7909().method_7836(player.method_37908(), player, hand);
        if (used.getValue() != stack) player.setStackInHand(hand, used.getValue());
        return used.getResult();
    }
}
