// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/math/ColorHelper
public class class_5253 {
    // yarn: util/math/ColorHelper$Argb (colors packed as 0xAARRGGBB)
    public static class class_5254 {
        public static int method_27765(int arg0) { return arg0 >> 16 & 0xFF; }  // getRed
        public static int method_27766(int arg0) { return arg0 >> 8 & 0xFF; }  // getGreen
        public static int method_27767(int arg0) { return arg0 & 0xFF; }  // getBlue
        public static int method_57174(int arg0) { return arg0 | 0xFF000000; }  // fullAlpha
    }
}
