// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: server/network/ServerPlayNetworkHandler: the connection of a joined player.
public class class_3244 {
    public class_3222 field_14140;  // player

    public class_3244() {
    }

    public class_3244(class_3222 player) {
        this.field_14140 = player;
        player.field_13987 = this;
    }
}
