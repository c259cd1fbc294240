// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: enchantment/Enchantment: its highest level and anvil cost.
public final class class_1887 {
    private final int maxLevel;
    private final int anvilCost;

    public class_1887(int maxLevel, int anvilCost) {
        this.maxLevel = maxLevel;
        this.anvilCost = anvilCost;
    }

    public int method_8183() { return maxLevel; }  // getMaxLevel
    public int method_58446() { return anvilCost; }  // getAnvilCost
    /**
     * Accepts any damageable item, ignoring Minecraft's per-enchantment supported items.
     */
    public boolean method_8192(class_1799 arg0) { return arg0.method_7963() || arg0.method_7909() instanceof class_1772; }  // isAcceptableItem

    public static boolean method_60033(class_6880<class_1887> arg0, class_6880<class_1887> arg1) { return !arg0.equals(arg1); }  // canBeCombined
}
