// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/attribute/EntityAttributeModifier
public record class_1322(class_2960 comp_2447, double comp_2449, class_1322.class_1323 comp_2450) {  // id, value, operation
    // yarn: entity/attribute/EntityAttributeModifier$Operation: field_6328 add value, field_6330 add
    // multiplied base, field_6331 add multiplied total.
    public enum class_1323 {
        field_6328, field_6330, field_6331;
    }
}
