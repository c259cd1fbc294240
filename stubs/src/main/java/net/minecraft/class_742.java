// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): AbstractClientPlayerEntity, a
// player as the client sees it, with the default skin. A plain host class written from the mod's
// calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    public class_742(class_638 world, GameProfile profile) {
        super(world, world.method_43126(), 0.0F, profile);
    }

    public class_8685 method_52814() { return class_1068.method_4648(this.method_5667()); }  // getSkinTextures

    @Override
    public boolean method_7325() { return false; }  // isSpectator

    @Override
    public boolean method_7337() { return false; }  // isCreative
}
