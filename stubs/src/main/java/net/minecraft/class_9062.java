// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/ItemActionResult (field_47728 success, field_47731 pass to default block interaction,
// field_47733 skip default block interaction)
public enum class_9062 {
    field_47728, field_47731, field_47733;
}
