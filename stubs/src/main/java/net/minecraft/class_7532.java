// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): PlayerSkinDrawer, which draws
// a skin's face. A plain host class written from the mod's calls; draws nothing.
package net.minecraft;

public class class_7532 {
    /**
     * Draws nothing; the game draws the skin's face.
     */
    public static void method_52722(class_332 context, class_8685 textures, int x, int y, int size) { }  // draw
}
