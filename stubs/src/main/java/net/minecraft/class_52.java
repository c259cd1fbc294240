// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;

// yarn: loot/LootTable: stacks (each run through the functions) handed out whole.
public class class_52 {
    private final List<class_1799> entries;
    private final List<class_117> functions;

    public class_52(List<class_1799> entries, List<class_117> functions) {
        this.entries = entries;
        this.functions = functions;
    }

    /**
     * Hands out every entry each call; the game rolls its pools instead.
     */
    public ObjectArrayList<class_1799> method_51878(class_8567 arg0) {  // generateLoot
        ObjectArrayList<class_1799> loot = new ObjectArrayList<>();
        class_47 context = new class_47(arg0.getWorld(), arg0.getWorld() == null ? class_5819.method_43047() : arg0.getWorld().method_8409());
        for (class_1799 entry : entries) {
            class_1799 stack = entry.method_7972();
            for (class_117 f : functions) stack = f.apply(stack, context);
            if (!stack.method_7960()) loot.add(stack);
        }
        return loot;
    }
}
