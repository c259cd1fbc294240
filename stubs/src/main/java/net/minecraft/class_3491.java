// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: structure/processor/StructureProcessor: may change or drop a block being placed.
public abstract class class_3491 {
    public abstract class_3499.class_3501 process(class_3499.class_3501 info);
}
