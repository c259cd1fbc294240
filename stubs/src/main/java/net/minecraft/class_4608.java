// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): OverlayTexture; the packed
// overlay value for "no overlay" (u 0, v 10). A plain host class written from the mod's calls.
package net.minecraft;

public class class_4608 {
    public static final int field_21444 = 10 << 16;  // DEFAULT_UV
}
