// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/CrossbowUser
public interface class_3745 {
    class_1309 method_5968();  // getTarget
}
