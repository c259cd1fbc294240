// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: recipe/CraftingRecipe
public interface class_3955 extends class_1860<class_9694> {
    default class_3956<?> method_17716() { return class_3956.CRAFTING; }  // getType
}
