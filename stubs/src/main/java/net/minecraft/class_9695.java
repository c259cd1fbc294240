// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: recipe/input/RecipeInput
public interface class_9695 {
    class_1799 method_59984(int arg0);  // getStackInSlot
    int method_59983();  // getSize
}
