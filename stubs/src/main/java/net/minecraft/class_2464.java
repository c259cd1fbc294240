// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: block/BlockRenderType (field_11455 invisible, field_11458 model)
public enum class_2464 {
    field_11455, field_11458;
}
