// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: registry/tag/BlockTags (the tags the mod reads; no tag files are loaded, so they hold nothing)
public class class_3481 {
    public static final class_6862<class_2248> field_15495 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("block_tag_15495"));
    public static final class_6862<class_2248> field_20339 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("block_tag_20339"));
    public static final class_6862<class_2248> field_28989 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("block_tag_28989"));
    public static final class_6862<class_2248> field_29822 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("block_tag_29822"));
    public static final class_6862<class_2248> field_49927 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("block_tag_49927"));
    public static final class_6862<class_2248> field_49928 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("block_tag_49928"));
}
