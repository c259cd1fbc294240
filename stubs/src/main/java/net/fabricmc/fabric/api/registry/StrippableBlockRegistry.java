// Stand-in for Fabric API (net.fabricmc.fabric): written from the mod's calls.
package net.fabricmc.fabric.api.registry;

import net.minecraft.class_2248;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Which block an axe strips a block into. */
public final class StrippableBlockRegistry {
    private static final Map<class_2248, class_2248> STRIPPED = new ConcurrentHashMap<>();

    private StrippableBlockRegistry() {
    }

    public static void register(class_2248 input, class_2248 stripped) {
        // Unlike Fabric API, neither block is checked for an axis property.
        STRIPPED.put(input, stripped);
    }

    /** The stripped block, or null. */
    public static class_2248 getStrippedBlock(class_2248 input) {
        return STRIPPED.get(input);
    }
}
