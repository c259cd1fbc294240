// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/chunk/Chunk
public interface class_2791 extends class_1922 {
    class_1923 method_12004();  // getPos
    class_2680 method_12010(class_2338 arg0, class_2680 arg1, boolean arg2);  // setBlockState: gives the previous state
}
