// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: enchantment/Enchantments: keys of the enchantment registry (field_9103 power,
// field_9111 protection, field_9119 unbreaking, field_9124 fire aspect).
public class class_1893 {
    public static final class_5321<class_1887> field_9103 = key("power");  // POWER
    public static final class_5321<class_1887> field_9111 = key("protection");  // PROTECTION
    public static final class_5321<class_1887> field_9119 = key("unbreaking");  // UNBREAKING
    public static final class_5321<class_1887> field_9124 = key("fire_aspect");  // FIRE_ASPECT

    private static class_5321<class_1887> key(String path) {
        return class_5321.method_29179(class_7924.field_41265, class_2960.method_60656(path));
    }

    // Fills the enchantment registry when it is made.
    static void bootstrap(class_2378<class_1887> registry) {
        registry.add(field_9103, new class_1887(5, 1));
        registry.add(field_9111, new class_1887(4, 1));
        registry.add(field_9119, new class_1887(3, 2));
        registry.add(field_9124, new class_1887(2, 4));
    }
}
