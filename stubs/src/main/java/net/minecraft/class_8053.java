// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: item/trim/ArmorTrim: a pattern (and material); its model ids name the texture.
public class class_8053 {
    private final class_6880<class_8056> pattern;

    public class_8053(class_6880<class_8056> pattern) {
        this.pattern = pattern;
    }

    public class_6880<class_8056> method_48424() { return pattern; }  // getPattern

    public class_2960 method_48436(class_6880<class_1741> arg0) {  // getGenericModelId
        // Material ignored; the game appends the material's name.
        class_2960 asset = pattern.comp_349().assetId();
        return class_2960.method_60655(asset.method_12836(), "trims/models/armor/" + asset.method_12832());
    }

    public class_2960 method_48434(class_6880<class_1741> arg0) {  // getLeggingsModelId
        class_2960 asset = pattern.comp_349().assetId();
        return class_2960.method_60655(asset.method_12836(), "trims/models/armor/" + asset.method_12832() + "_leggings");
    }
}
