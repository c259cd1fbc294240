// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: sound/MusicType
public class class_1143 {
    /**
     * One sound for all, unlike the game.
     */
    public static final class_5195 field_5585 = new class_5195(class_3417.field_14581, 20, 600, true);  // MENU
    public static final class_5195 field_5581 = new class_5195(class_3417.field_14581, 12000, 24000, false);  // CREATIVE
    public static final class_5195 field_5586 = new class_5195(class_3417.field_14581, 12000, 24000, false);  // GAME
}
