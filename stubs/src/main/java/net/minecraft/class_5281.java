// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/StructureWorldAccess
public interface class_5281 extends class_5425 {
    long method_8412();  // getSeed

    default boolean method_37368(class_2338 arg0) { return true; }  // isValidForSetBlock
}
