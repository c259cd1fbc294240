// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: component/type/AttributeModifierSlot (field_49217 main hand)
public enum class_9274 implements class_3542 {
    ANY, field_49217, OFFHAND, HAND, FEET, LEGS, CHEST, HEAD, ARMOR;

    public String method_15434() { return this == field_49217 ? "mainhand" : name().toLowerCase(java.util.Locale.ROOT); }  // asString

    public static class_9274 method_59524(class_1304 arg0) {  // forEquipmentSlot
        return switch (arg0) {
            case field_6173 -> field_49217;
            case field_6171 -> OFFHAND;
            case field_6166 -> FEET;
            case field_6172 -> LEGS;
            case field_6174 -> CHEST;
            case field_6169 -> HEAD;
        };
    }

    boolean matches(class_1304 slot) { return this == ANY || this == (slot.hand ? HAND : ARMOR) || this == method_59524(slot); }
}
