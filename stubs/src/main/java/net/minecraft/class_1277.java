// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.List;

// yarn: inventory/SimpleInventory: a fixed number of slots.
public class class_1277 implements class_1263 {
    private final int size;
    private final class_2371<class_1799> heldStacks;

    public class_1277(int size) {
        this.size = size;
        this.heldStacks = class_2371.method_10213(size, class_1799.field_8037);
    }

    public class_1277(class_1799... items) {
        this(items.length);
        for (int i = 0; i < items.length; i++) heldStacks.set(i, items[i]);
    }

    public List<class_1799> getHeldStacks() { return heldStacks; }
    public int method_5439() { return size; }
    public boolean method_5442() { return heldStacks.stream().allMatch(class_1799::method_7960); }
    public class_1799 method_5438(int arg0) { return arg0 >= 0 && arg0 < size ? heldStacks.get(arg0) : class_1799.field_8037; }

    public class_1799 method_5434(int arg0, int arg1) {
        class_1799 taken = class_1262.method_5430(heldStacks, arg0, arg1);
        if (!taken.method_7960()) method_5431();
        return taken;
    }

    public class_1799 method_5441(int arg0) { return class_1262.method_5428(heldStacks, arg0); }

    public void method_5447(int arg0, class_1799 arg1) {
        // No count cap here; the game trims a non-empty stack to its max count.
        heldStacks.set(arg0, arg1);
        method_5431();
    }

    public void method_5431() { }
    public boolean method_5443(class_1657 arg0) { return true; }
    public void method_5448() { heldStacks.clear(); method_5431(); }
}
