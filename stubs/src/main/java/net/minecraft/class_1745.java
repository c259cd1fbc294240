// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: item/BannerPatternItem
public class class_1745 extends class_1792 {
    private final class_6862<class_2582> patternItemTag;

    public class_1745(class_6862<class_2582> patternItemTag, class_1792.class_1793 settings) {
        super(settings);
        this.patternItemTag = patternItemTag;
    }
}
