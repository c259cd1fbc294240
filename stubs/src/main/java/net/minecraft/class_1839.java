// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/UseAction (field_8946 drink, field_8952 spear)
public enum class_1839 {
    NONE, EAT, field_8946, field_8952;
}
