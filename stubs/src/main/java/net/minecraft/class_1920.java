// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/BlockRenderView
public interface class_1920 extends class_1922 {
    /**
     * Ignores pos; the game reads its light engine here.
     */
    default int method_22335(class_2338 arg0, int arg1) { return Math.max(0, 15 - arg1); }  // getBaseLightLevel (full light)
}
