// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/BlockMirror (field_11302 none)
public enum class_2415 {
    field_11302;

    public class_2470 method_10345(class_2350 arg0) { return class_2470.field_11467; }  // getRotation
}
