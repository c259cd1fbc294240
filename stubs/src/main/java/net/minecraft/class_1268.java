// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/Hand (field_5808 main hand, field_5810 off hand)
public enum class_1268 {
    field_5808, field_5810;
}
