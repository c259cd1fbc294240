// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ClientPlayerEntity, the local
// player, moved by its keyboard input; it sneaks while that input says so. A plain host class
// written from the mod's calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    protected final class_310 client;
    public class_744 field_3913;  // input

    public class_746(class_310 client, class_638 world, GameProfile profile) {
        super(world, profile);
        this.client = client;
        this.field_3913 = new class_743(client.field_1690);
    }

    @Override
    public boolean method_5715() { return this.field_3913 != null && this.field_3913.field_3903; }  // isSneaking

    private boolean method_48300() { return false; }  // canStartSprinting
}
