// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/RedstoneView (no redstone in the stand-in)
public interface class_8235 extends class_1922 {
    /**
     * Always false; the game checks the power from each side.
     */
    default boolean method_49803(class_2338 arg0) { return false; }  // isReceivingRedstonePower
}
