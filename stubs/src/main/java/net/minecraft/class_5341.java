// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: loot/condition/LootCondition
public interface class_5341 {
    boolean test(class_47 context);
}
