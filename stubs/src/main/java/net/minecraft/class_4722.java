// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): TexturedRenderLayers, the
// atlas ids and atlas render layers the mod names. A plain host class written from the mod's calls.
package net.minecraft;

public class class_4722 {
    static final class_2960 SHIELD_PATTERNS_ATLAS = class_2960.method_60656("textures/atlas/shield_patterns.png");
    public static final class_2960 field_42071 = class_2960.method_60656("textures/atlas/armor_trims.png");  // ARMOR_TRIMS_ATLAS_TEXTURE

    public static class_1921 method_24067() { return class_1921.method_23578(SHIELD_PATTERNS_ATLAS); }  // getShieldPatterns
    public static class_1921 method_29382() { return class_1921.method_23580(class_1059.field_5275); }  // getItemEntityTranslucentCull
    /**
     * The decal flag is ignored; the game picks a separate decal layer when it is true.
     */
    public static class_1921 method_48480(boolean decal) { return class_1921.method_25448(field_42071); }  // getArmorTrims

    public static class_4730 method_33083(class_6880<class_2582> pattern) {  // getShieldPatternTextureId
        // The sprite is named after the pattern's registry id, under entity/shield/.
        class_2960 id = pattern.method_40230().map(key -> ((class_5321<?>) key).method_29177()).orElse(class_2960.method_60656("base"));
        return new class_4730(SHIELD_PATTERNS_ATLAS, class_2960.method_60655(id.method_12836(), "entity/shield/" + id.method_12832()));
    }
}
