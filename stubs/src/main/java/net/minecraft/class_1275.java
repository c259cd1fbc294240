// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/Nameable
public interface class_1275 {
    class_2561 method_5477();  // getName

    default boolean method_16914() { return method_5797() != null; }  // hasCustomName

    default class_2561 method_5797() { return null; }  // getCustomName

    default class_2561 method_5476() { return method_5477(); }  // getDisplayName
}
