// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: recipe/RecipeEntry
public record class_8786<T extends class_1860<?>>(class_2960 comp_1932, T comp_1933) {  // id, value
}
