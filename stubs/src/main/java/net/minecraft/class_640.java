// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): PlayerListEntry, a player on
// the tab list with their skin. A plain host class written from the mod's calls.
package net.minecraft;

public class class_640 {
    private final class_8685 skinTextures;

    public class_640(class_8685 skinTextures) {
        this.skinTextures = skinTextures;
    }

    public class_8685 method_52810() { return this.skinTextures; }  // getSkinTextures
}
