// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/EquipmentSlot: field_6173 mainhand, field_6171 offhand, field_6166 feet,
// field_6172 legs, field_6174 chest, field_6169 head.
public enum class_1304 {
    /**
     * Minecraft also has a body slot.
     */
    field_6173(true), field_6171(true), field_6166(false), field_6172(false), field_6174(false), field_6169(false);

    final boolean hand;

    class_1304(boolean hand) {
        this.hand = hand;
    }
}
