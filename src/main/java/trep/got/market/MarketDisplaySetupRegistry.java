/*
 * Holds the market setups read from JSON resources and serves them by id. initialize registers a
 * reload listener through Fabric's ResourceManagerHelper. On each reload, loadSetups decodes every
 * .json resource listed under ROOT with MarketDisplaySetupDefinition.CODEC, and one assignment
 * swaps in the result. Until the first reload completes, get returns null for every id.
 */
package trep.got.market;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

import org.jetbrains.annotations.Nullable;

public final class MarketDisplaySetupRegistry {
    private static final class_2960 RELOAD_ID = class_2960.method_60655("agob", "market_setups");
    private static final String ROOT = "market";

    /**
     * It is volatile and replaced whole rather than mutated, so callers of get see either the old
     * map or the new complete map.
     */
    private static volatile Map<class_2960, MarketDisplaySetupDefinition> setups = Map.of();

    private MarketDisplaySetupRegistry() {
    }

    public static void initialize() {
        ResourceManagerHelper.get(class_3264.field_14190).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return RELOAD_ID;
            }

            @Override
            public void method_14491(class_3300 manager) {
                // If loadSetups throws, this assignment never runs and the previous setups stay in
                // place.
                setups = loadSetups(manager);
            }
        });
    }

    @Nullable
    public static MarketDisplaySetupDefinition get(class_2960 id) {
        return setups.get(id);
    }

    private static Map<class_2960, MarketDisplaySetupDefinition> loadSetups(class_3300 manager) {
        Map<class_2960, class_3298> resources = manager.method_14488(ROOT, path -> path.method_12832().endsWith(".json"));
        Map<class_2960, MarketDisplaySetupDefinition> loaded = new LinkedHashMap<>();

        for (Map.Entry<class_2960, class_3298> entry : resources.entrySet()) {
            class_2960 resourceId = entry.getKey();
            // The id keeps the namespace and drops only the trailing .json, so a resource
            // ns:a/b.json becomes setup ns:a/b.
            class_2960 setupId = class_2960.method_60655(resourceId.method_12836(), resourceId.method_12832().substring(0, resourceId.method_12832().length() - ".json".length()));
            try (InputStreamReader reader = new InputStreamReader(entry.getValue().method_14482(), StandardCharsets.UTF_8)) {
                JsonElement element = JsonParser.parseReader(reader);
                // Any invalid file throws and aborts the whole load; the message names the
                // resource and carries the codec's error.
                MarketDisplaySetupDefinition definition = MarketDisplaySetupDefinition.CODEC.parse(JsonOps.INSTANCE, element)
                        .getOrThrow(message -> new IllegalStateException("Invalid market setup " + resourceId + ": " + message));
                loaded.put(setupId, definition);
            } catch (IOException exception) {
                throw new IllegalStateException("Failed to read market setup " + resourceId, exception);
            }
        }

        return Map.copyOf(loaded);
    }
}
