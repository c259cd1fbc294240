// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: item/CrossbowItem
public class class_1764 extends class_1811 {
    public class_1764(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * Always 25 here; the game shortens it with Quick Charge.
     */
    public static int method_7775(class_1799 arg0, class_1309 arg1) { return 25; }  // getPullTime (ticks)
}
