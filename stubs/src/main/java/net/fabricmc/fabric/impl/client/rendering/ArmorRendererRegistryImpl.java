// Stand-in for Fabric API (net.fabricmc.fabric): written from the mod's calls.
package net.fabricmc.fabric.impl.client.rendering;

import net.fabricmc.fabric.api.client.rendering.v1.ArmorRenderer;
import net.minecraft.class_1792;
import net.minecraft.class_1935;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The armour renderer of each item. */
public final class ArmorRendererRegistryImpl {
    private static final Map<class_1792, ArmorRenderer> RENDERERS = new ConcurrentHashMap<>();

    private ArmorRendererRegistryImpl() {
    }

    /** Each item gets one renderer; a second one for the same item is an error. */
    public static void register(ArmorRenderer renderer, class_1935... items) {
        for (class_1935 item : items) {
            class_1792 key = item.method_8389();
            if (RENDERERS.putIfAbsent(key, renderer) != null) {
                throw new IllegalArgumentException("Custom armor renderer already exists for " + key);
            }
        }
    }

    /** The renderer of the item, or null. */
    public static ArmorRenderer get(class_1792 item) {
        return RENDERERS.get(item);
    }
}
