// Stand-in for Fabric API (net.fabricmc.fabric): written from the mod's calls.
package net.fabricmc.fabric.api.registry;

import net.minecraft.class_1792;
import net.minecraft.class_1935;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The chance that an item raises a composter's level. */
public final class CompostingChanceRegistry {
    public static final CompostingChanceRegistry INSTANCE = new CompostingChanceRegistry();

    private final Map<class_1792, Float> chances = new ConcurrentHashMap<>();

    private CompostingChanceRegistry() {
    }

    public void add(class_1935 item, Float chance) {
        // Stored here only; Fabric API also updates the composter's own chances.
        chances.put(item.method_8389(), chance);
    }

    public void remove(class_1935 item) {
        chances.remove(item.method_8389());
    }

    /** The chance of the item, or null. */
    public Float get(class_1935 item) {
        return chances.get(item.method_8389());
    }
}
