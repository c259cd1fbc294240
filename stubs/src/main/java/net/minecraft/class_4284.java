// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: datafixer/DataFixTypes (field_45077 saved data; no data fixing in the stand-in)
public enum class_4284 {
    field_45077;
}
