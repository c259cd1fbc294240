// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: inventory/RecipeInputInventory (a crafting grid)
public interface class_8566 extends class_1263 {
    int method_17398();  // getWidth
    int method_17397();  // getHeight
}
