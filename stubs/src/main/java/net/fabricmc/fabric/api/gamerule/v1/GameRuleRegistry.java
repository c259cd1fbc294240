// Stand-in for Fabric API (net.fabricmc.fabric): written from the mod's calls.
package net.fabricmc.fabric.api.gamerule.v1;

import net.minecraft.class_1928;

/** Adds game rules. */
public final class GameRuleRegistry {
    private GameRuleRegistry() {
    }

    /** Adds a rule named name of the type; a name used twice is an error. */
    public static <T extends class_1928.class_4315<T>> class_1928.class_4313<T> register(String name, class_1928.class_5198 category, class_1928.class_4314<T> type) {
        return class_1928.registerRule(name, category, type);
    }
}
