// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: item/ShovelItem
public class class_1821 extends class_1766 {
    /**
     * Passes a null mineable-block tag; Minecraft passes the shovel-mineable tag.
     */
    public class_1821(class_1832 material, class_1792.class_1793 settings) {
        super(material, null, settings);
    }
}
