// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: registry/tag/ItemTags (the tags the mod reads; the game's meat tag is filled from the
// stand-in's data, data/minecraft/tags/item/meat.json, the others hold nothing)
public class class_3489 {
    public static final class_6862<class_1792> field_48803 = class_6862.method_40092(class_7924.field_41197, class_2960.method_60656("item_tag_48803"));
    public static final class_6862<class_1792> field_49932 = class_6862.method_40092(class_7924.field_41197, class_2960.method_60656("meat"));
    public static final class_6862<class_1792> field_49935 = class_6862.method_40092(class_7924.field_41197, class_2960.method_60656("item_tag_49935"));
}
