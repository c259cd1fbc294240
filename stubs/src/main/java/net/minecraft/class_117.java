// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: loot/function/LootFunction
public interface class_117 {
    class_5339<? extends class_117> method_29321();  // getType

    class_1799 apply(class_1799 stack, class_47 context);
}
