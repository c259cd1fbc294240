// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: stat/Stats (field_15372 used items, field_15378 trades with villagers)
public class class_3468 {
    public static final class_3448<class_1792> field_15372 = new class_3448<>("used");  // USED
    public static final class_2960 field_15378 = class_2960.method_60656("traded_with_villager");  // TRADED_WITH_VILLAGER
}
