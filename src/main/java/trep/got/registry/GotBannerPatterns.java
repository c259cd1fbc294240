/*
 * Defines seven banner pattern keys under the "agob" namespace. A Fabric callback adds them to the
 * field_41252 dynamic registry each time registries are set up.
 */
package trep.got.registry;

import net.fabricmc.fabric.api.event.registry.DynamicRegistrySetupCallback;
import net.minecraft.class_2378;
import net.minecraft.class_2582;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

public final class GotBannerPatterns {
    public static final class_5321<class_2582> ARRYN = key("arryn");
    public static final class_5321<class_2582> BARATHEON = key("baratheon");
    public static final class_5321<class_2582> GREYJOY = key("greyjoy");
    public static final class_5321<class_2582> LANNISTER = key("lannister");
    public static final class_5321<class_2582> MARTELL = key("martell");
    public static final class_5321<class_2582> STARK = key("stark");
    public static final class_5321<class_2582> TULLY = key("tully");

    private GotBannerPatterns() {
    }

    public static void initialize() {
        // Runs on every dynamic registry setup. If the view has no field_41252 registry, ifPresent
        // does nothing and no pattern is added.
        DynamicRegistrySetupCallback.EVENT.register(view -> view.getOptional(class_7924.field_41252).ifPresent(registry -> {
            register(registry, ARRYN);
            register(registry, BARATHEON);
            register(registry, GREYJOY);
            register(registry, LANNISTER);
            register(registry, MARTELL);
            register(registry, STARK);
            register(registry, TULLY);
        }));
    }

    private static void register(class_2378<class_2582> registry, class_5321<class_2582> key) {
        // Skips a key the registry already holds, so an entry supplied by other means, or a
        // repeated setup, is never registered twice.
        if (registry.method_35842(key)) {
            return;
        }

        class_2960 id = key.method_29177();
        // The pattern's id equals its key id. Its translation key joins two string forms of that
        // id between "block." and ".banner.".
        class_2378.method_39197(
                registry,
                key,
                new class_2582(id, "block." + id.method_43903() + ".banner." + id.method_12832())
        );
    }

    private static class_5321<class_2582> key(String path) {
        return class_5321.method_29179(class_7924.field_41252, class_2960.method_60655("agob", path));
    }

    /**
     * Builds a tag key in the same registry, so itemTag("stark") names agob:pattern_item/stark.
     */
    public static class_6862<class_2582> itemTag(String path) {
        return class_6862.method_40092(class_7924.field_41252, class_2960.method_60655("agob", "pattern_item/" + path));
    }
}
