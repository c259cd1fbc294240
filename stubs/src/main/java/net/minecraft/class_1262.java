// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.List;

// yarn: inventory/Inventories: helpers for a list of stacks.
public class class_1262 {
    public static class_1799 method_5430(List<class_1799> arg0, int arg1, int arg2) {  // splitStack
        if (arg1 < 0 || arg1 >= arg0.size() || arg0.get(arg1).method_7960() || arg2 <= 0) return class_1799.field_8037;
        class_1799 stack = arg0.get(arg1);
        class_1799 taken = stack.method_46651(Math.min(arg2, stack.method_7947()));
        stack.method_7934(taken.method_7947());
        if (stack.method_7960()) arg0.set(arg1, class_1799.field_8037);
        return taken;
    }

    public static class_1799 method_5428(List<class_1799> arg0, int arg1) {  // removeStack
        if (arg1 < 0 || arg1 >= arg0.size()) return class_1799.field_8037;
        return arg0.set(arg1, class_1799.field_8037);
    }

    public static class_2487 method_5426(class_2487 arg0, class_2371<class_1799> arg1, class_7225.class_7874 arg2) {  // writeNbt: non-empty slots as {Slot, ...stack}
        class_2499 items = new class_2499();
        for (int i = 0; i < arg1.size(); i++) {
            class_1799 stack = arg1.get(i);
            if (stack.method_7960()) continue;
            class_2487 entry = (class_2487) stack.method_57358(arg2);
            // Slot is an int here; the game writes a byte and reads it masked to 0-255.
            entry.method_10569("Slot", i);
            items.add(entry);
        }
        arg0.method_10566("Items", items);
        return arg0;
    }

    public static void method_5429(class_2487 arg0, class_2371<class_1799> arg1, class_7225.class_7874 arg2) {  // readNbt
        class_2499 items = arg0.method_10554("Items", 10);
        for (int i = 0; i < items.size(); i++) {
            class_2487 entry = items.method_10602(i);
            int slot = entry.method_10550("Slot");
            if (slot >= 0 && slot < arg1.size()) arg1.set(slot, class_1799.method_57359(arg2, entry));
        }
    }
}
