// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ClientPlayerInteractionManager.
// Vanilla packets do not exist on the host, so a screen-handler button click goes straight to the
// open handler of the server-side player the host gives it, and an attack on an entity to that
// player's attack (none while spectating) on the server's entity of the same id, as in single player.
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
        if (entity != null && !server.method_7325()) server.method_7324(entity);
        player.method_7350();
    }
}
