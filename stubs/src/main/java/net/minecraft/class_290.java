// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): VertexFormats, the vertex
// formats the mod names. A plain host class written from the mod's calls.
package net.minecraft;

public class class_290 {
    public static final class_293 field_1585 = new class_293("position_texture");  // POSITION_TEXTURE
}
