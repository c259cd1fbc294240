// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ModelLoader; the shield base
// sprite id. A plain host class written from the mod's calls.
package net.minecraft;

public class class_1088 {
    public static final class_4730 field_21557 = new class_4730(class_4722.SHIELD_PATTERNS_ATLAS, class_2960.method_60656("entity/shield_base"));  // SHIELD_BASE
}
