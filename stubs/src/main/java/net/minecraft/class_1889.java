// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: enchantment/EnchantmentLevelEntry
public class class_1889 {
    public final class_6880<class_1887> field_9093;  // enchantment
    public final int level;

    public class_1889(class_6880<class_1887> enchantment, int level) {
        this.field_9093 = enchantment;
        this.level = level;
    }
}
