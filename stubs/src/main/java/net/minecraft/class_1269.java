// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/ActionResult (field_5812 success, field_21466 consume, field_5811 pass, field_5814 fail)
public enum class_1269 {
    field_5812, field_21466, field_5811, field_5814;
}
