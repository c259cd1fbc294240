// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.List;

// yarn: recipe/input/CraftingRecipeInput: a width x height grid of stacks.
public final class class_9694 implements class_9695 {
    private final int width;
    private final int height;
    private final List<class_1799> stacks;

    private class_9694(int width, int height, List<class_1799> stacks) {
        this.width = width;
        this.height = height;
        this.stacks = List.copyOf(stacks);
    }

    public static class_9694 create(int width, int height, List<class_1799> stacks) { return new class_9694(width, height, stacks); }

    public class_1799 method_59984(int arg0) { return stacks.get(arg0); }  // getStackInSlot
    public int method_59983() { return stacks.size(); }  // getSize
    public class_1799 method_59985(int arg0, int arg1) { return stacks.get(arg0 + arg1 * width); }  // getStackInSlot(x, y)
    public int method_59991() { return width; }  // getWidth
    public int method_59992() { return height; }  // getHeight
}
