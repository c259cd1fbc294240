// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/GameMode (field_9215 survival, field_9219 spectator)
public enum class_1934 {
    field_9215, CREATIVE, ADVENTURE, field_9219;
}
