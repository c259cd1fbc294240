// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: item/MiningToolItem
public class class_1766 extends class_1831 {
    /**
     * Drops the block tag; the game builds the tool's mining rules from it.
     */
    public class_1766(class_1832 material, class_6862<class_2248> effectiveBlocks, class_1792.class_1793 settings) {
        super(material, settings);
    }

    public static class_9285 method_57346(class_1832 arg0, float arg1, float arg2) {  // createAttributeModifiers(material, damage, speed)
        return class_9285.method_57480()
                .method_57487(class_5134.field_23721, new class_1322(field_8006, arg1 + arg0.method_8028(), class_1322.class_1323.field_6328), class_9274.field_49217)
                .method_57487(class_5134.field_23723, new class_1322(field_8001, arg2, class_1322.class_1323.field_6328), class_9274.field_49217)
                .method_57486();
    }
}
