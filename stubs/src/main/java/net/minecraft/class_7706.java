// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: item/ItemGroups: keys of the vanilla item groups.
public class class_7706 {
    public static final class_5321<class_1761> field_40195 = key("building_blocks");  // BUILDING_BLOCKS
    public static final class_5321<class_1761> field_40743 = key("natural_blocks");  // NATURAL
    public static final class_5321<class_1761> field_40197 = key("functional_blocks");  // FUNCTIONAL
    public static final class_5321<class_1761> field_41060 = key("tools_and_utilities");  // TOOLS
    public static final class_5321<class_1761> field_40202 = key("combat");  // COMBAT
    public static final class_5321<class_1761> field_41061 = key("food_and_drinks");  // FOOD_AND_DRINK
    public static final class_5321<class_1761> field_41062 = key("ingredients");  // INGREDIENTS

    private static class_5321<class_1761> key(String path) {
        return class_5321.method_29179(class_7924.field_44688, class_2960.method_60656(path));
    }
}
