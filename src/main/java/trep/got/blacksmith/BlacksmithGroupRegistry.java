/*
 * Holds the current list of blacksmith group definitions, rebuilt from every .json file under
 * blacksmith_groups each time the reload listener registered by initialize runs. Until initialize
 * has been called and a reload has happened, getAll returns the empty list. Each reload parses
 * every file with BlacksmithGroupDefinition.CODEC, sorts the results and publishes an immutable
 * list in one volatile write. Readers therefore see either the whole old list or the whole new
 * one.
 */
package trep.got.blacksmith;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

public final class BlacksmithGroupRegistry {
    private static final class_2960 RELOAD_ID = class_2960.method_60655("agob", "blacksmith_groups");
    private static final String ROOT = "blacksmith_groups";
    /**
     * Starts empty. Each reload replaces it with a new List.copyOf result, and it is never
     * modified in place, so getAll can return it directly.
     */
    private static volatile List<BlacksmithGroupDefinition> groups = List.of();

    private BlacksmithGroupRegistry() {
    }

    public static void initialize() {
        ResourceManagerHelper.get(class_3264.field_14190).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return RELOAD_ID;
            }

            @Override
            public void method_14491(class_3300 manager) {
                // If any file is malformed or unreadable, loadGroups throws before this assignment
                // runs, so the previous list stays in place.
                groups = loadGroups(manager);
            }
        });
    }

    public static List<BlacksmithGroupDefinition> getAll() {
        return groups;
    }

    private static List<BlacksmithGroupDefinition> loadGroups(class_3300 manager) {
        Map<class_2960, class_3298> resources = manager.method_14488(ROOT, path -> path.method_12832().endsWith(".json"));
        List<BlacksmithGroupDefinition> loaded = new ArrayList<>();
        for (Map.Entry<class_2960, class_3298> entry : resources.entrySet()) {
            try (InputStreamReader reader = new InputStreamReader(entry.getValue().method_14482(), StandardCharsets.UTF_8)) {
                JsonElement element = JsonParser.parseReader(reader);
                // getOrThrow turns a codec error into an IllegalStateException that names the
                // file. One bad file aborts the whole load rather than being skipped.
                BlacksmithGroupDefinition definition = BlacksmithGroupDefinition.CODEC.parse(JsonOps.INSTANCE, element)
                        .getOrThrow(message -> new IllegalStateException("Invalid blacksmith group " + entry.getKey() + ": " + message));
                loaded.add(definition);
            } catch (IOException e) {
                throw new IllegalStateException("Failed to read blacksmith group " + entry.getKey(), e);
            }
        }

        // Sorts by order ascending and breaks ties by displayName. For example, (1, "Swords"), (0,
        // "Maces") and (0, "Axes") come out as Axes, Maces, Swords.
        loaded.sort(Comparator.comparingInt(BlacksmithGroupDefinition::order).thenComparing(BlacksmithGroupDefinition::displayName));
        return List.copyOf(loaded);
    }
}
