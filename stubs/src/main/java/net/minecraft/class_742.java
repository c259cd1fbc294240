// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): AbstractClientPlayerEntity, a
// player as the client sees it, with the default skin and the game mode the server last gave it. A
// plain host class written from the mod's calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    protected class_1934 gameMode = class_1934.field_9215;

    public class_742(class_638 world, GameProfile profile) {
        super(world, world.method_43126(), 0.0F, profile);
    }

    /**
     * Always the UUID's default skin, never the player-list entry's.
     */
    public class_8685 method_52814() { return class_1068.method_4648(this.method_5667()); }  // getSkinTextures

    @Override
    public boolean method_7325() { return gameMode == class_1934.field_9219; }  // isSpectator

    @Override
    public boolean method_7337() { return gameMode == class_1934.CREATIVE; }  // isCreative
}
