// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/DamageUtil: how much of a blow armour lets through.
public class class_1280 {
    // getDamageLeft: armour, less what the blow pierces (amount / (2 + toughness / 4)), kept within
    // a fifth of the armour and 20, takes 4% of the blow per point
    public static float method_5496(class_1309 arg0, float arg1, class_1282 arg2, float arg3, float arg4) {
        float armor = class_3532.method_15363(arg3 - arg1 / (2.0F + arg4 / 4.0F), arg3 * 0.2F, 20.0F);
        // Skips the game's weapon armour-effectiveness step.
        return arg1 * (1.0F - armor / 25.0F);
    }
}
