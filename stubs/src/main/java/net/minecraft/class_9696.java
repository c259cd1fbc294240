// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: recipe/input/SingleStackRecipeInput
public record class_9696(class_1799 item) implements class_9695 {
    public class_1799 method_59984(int arg0) {
        if (arg0 != 0) throw new IllegalArgumentException("No item for index " + arg0);
        return item;
    }

    public int method_59983() { return 1; }
}
