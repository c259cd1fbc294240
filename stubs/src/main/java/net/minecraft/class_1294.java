// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/effect/StatusEffects: the effects the mod gives, as named entries (effects do
// nothing in the stand-in; entities only keep them with their duration).
public class class_1294 {
    public static final class_6880<Object> field_5898 = effect("effect_5898");
    public static final class_6880<Object> field_5902 = effect("effect_5902");
    public static final class_6880<Object> field_5904 = effect("effect_5904");
    public static final class_6880<Object> field_5907 = effect("effect_5907");
    public static final class_6880<Object> field_5910 = effect("effect_5910");
    public static final class_6880<Object> field_5912 = effect("effect_5912");
    public static final class_6880<Object> field_5915 = effect("effect_5915");
    public static final class_6880<Object> field_5916 = effect("effect_5916");
    public static final class_6880<Object> field_5917 = effect("effect_5917");
    public static final class_6880<Object> field_5918 = effect("effect_5918");
    public static final class_6880<Object> field_5919 = effect("effect_5919");
    public static final class_6880<Object> field_5922 = effect("effect_5922");
    public static final class_6880<Object> field_5923 = effect("effect_5923");
    public static final class_6880<Object> field_5924 = effect("effect_5924");
    public static final class_6880<Object> field_5925 = effect("effect_5925");

    private static class_6880<Object> effect(String name) {
        return new class_6880.class_6881<>(name);
    }
}
