// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): EntityModelLayers, the
// built-in model layers the mod names. A plain host class written from the mod's calls.
package net.minecraft;

public class class_5602 {
    public static final class_5601 field_27550 = layer("donkey", "main");  // DONKEY
    public static final class_5601 field_27616 = layer("mule", "main");  // MULE
    public static final class_5601 field_27577 = layer("player", "main");  // PLAYER
    public static final class_5601 field_27579 = layer("player", "inner_armor");  // PLAYER_INNER_ARMOR
    public static final class_5601 field_27580 = layer("player", "outer_armor");  // PLAYER_OUTER_ARMOR
    public static final class_5601 field_27581 = layer("player_slim", "main");  // PLAYER_SLIM
    public static final class_5601 field_27582 = layer("player_slim", "inner_armor");  // PLAYER_SLIM_INNER_ARMOR
    public static final class_5601 field_27583 = layer("player_slim", "outer_armor");  // PLAYER_SLIM_OUTER_ARMOR

    private static class_5601 layer(String id, String name) {
        return new class_5601(class_2960.method_60656(id), name);
    }
}
