// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/SpawnGroup (field_17715 misc, field_6294 creature, field_6302 monster)
public enum class_1311 {
    field_17715, field_6294, field_6302;
}
