// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/math/ChunkSectionPos
public class class_4076 {
    public static int method_18675(int arg0) { return arg0 >> 4; }  // getSectionCoord
}
