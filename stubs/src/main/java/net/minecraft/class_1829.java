// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: item/SwordItem
public class class_1829 extends class_1831 {
    /**
     * Adds no tool component, unlike Minecraft's sword.
     */
    public class_1829(class_1832 material, class_1792.class_1793 settings) {
        super(material, settings);
    }

    public static class_9285 method_57394(class_1832 arg0, int arg1, float arg2) {  // createAttributeModifiers(material, damage, speed)
        return class_1766.method_57346(arg0, arg1, arg2);
    }
}
