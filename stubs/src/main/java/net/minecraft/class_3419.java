// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: sound/SoundCategory
public enum class_3419 {
    /**
     * Only three categories, so values() and ordinals differ from the game's ten.
     */
    field_15245, field_15248, field_15254;
}
