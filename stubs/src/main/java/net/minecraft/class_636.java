// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ClientPlayerInteractionManager.
// Vanilla packets do not exist on the host, so a screen-handler button click goes straight to the
// open handler of the server-side player the host gives it, as in single player.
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
}
