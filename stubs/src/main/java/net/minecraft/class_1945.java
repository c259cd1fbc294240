// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/ModifiableWorld
public interface class_1945 {
    boolean method_8652(class_2338 arg0, class_2680 arg1, int arg2);  // setBlockState
    boolean method_8650(class_2338 arg0, boolean arg1);  // removeBlock
    boolean method_8649(class_1297 arg0);  // spawnEntity
}
