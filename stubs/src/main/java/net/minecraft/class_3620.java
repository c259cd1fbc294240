// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: block/MapColor (stand-in: the map is not drawn, so colors are just tokens)
public class class_3620 {
    public static final class_3620 field_16023 = new class_3620();  // STONE_GRAY
    public static final class_3620 field_15977 = new class_3620();  // BROWN
    public static final class_3620 field_15979 = new class_3620();  // WHITE_GRAY
    public static final class_3620 field_15987 = new class_3620();  // ORANGE
    public static final class_3620 field_15996 = new class_3620();  // OAK_TAN
    public static final class_3620 field_16004 = new class_3620();  // DARK_GREEN
    public static final class_3620 field_16005 = new class_3620();  // IRON_GRAY
    public static final class_3620 field_16010 = new class_3620();  // YELLOW
    public static final class_3620 field_16020 = new class_3620();  // RED
    public static final class_3620 field_33532 = new class_3620();  // DEEPSLATE_GRAY

    private class_3620() {
    }
}
