/*
 * Loads a list of production entries for each settler profession from JSON resources in the "agob"
 * namespace, and publishes them as one immutable map that callers read without locking. The reload
 * listener rebuilds the whole map and swaps it in with a single volatile write, so a reader sees
 * either the old snapshot or the new one, never a partial one. Each profession's file holds an
 * "entries" array. Each element names either an item id, which is checked against the item
 * registry, or a "special" entry type. A missing file gives that profession an empty list and a
 * warning. A bad item or an unknown type throws and aborts the load.
 */
package trep.got.settlement;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_7923;

import trep.got.GotMod;
import trep.got.castle.SettlerProfession;

public final class SettlerProfessionProductionRegistry {
    private static final class_2960 RELOAD_ID = class_2960.method_60655("agob", "settler_profession_production");
    private static final String ROOT = "settler_production";
    /**
     * Starts empty, so getEntries works before the first reload. It is replaced as a whole rather
     * than mutated, and volatile makes the new map visible to other threads at once.
     */
    private static volatile Map<SettlerProfession, List<ProductionEntry>> entriesByProfession = Map.of();

    private SettlerProfessionProductionRegistry() {
    }

    public static void initialize() {
        // The listener must be registered before a reload runs, or the map stays empty.
        ResourceManagerHelper.get(class_3264.field_14190).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return RELOAD_ID;
            }

            @Override
            public void method_14491(class_3300 manager) {
                // The field is assigned only after loadEntries returns, so if loading throws, the
                // previous snapshot stays in place.
                entriesByProfession = loadEntries(manager);
            }
        });
    }

    public static List<ProductionEntry> getEntries(SettlerProfession profession) {
        // Professions with no key yield an empty immutable list instead of null.
        return entriesByProfession.getOrDefault(profession, List.of());
    }

    private static Map<SettlerProfession, List<ProductionEntry>> loadEntries(class_3300 manager) {
        EnumMap<SettlerProfession, List<ProductionEntry>> loaded = new EnumMap<>(SettlerProfession.class);

        for (SettlerProfession profession : SettlerProfession.values()) {
            // For example, a profession id of farmer resolves to
            // agob:settler_production/farmer.json.
            class_2960 resourceId = class_2960.method_60655("agob", ROOT + "/" + profession.getId() + ".json");
            class_3298 resource = manager.method_14486(resourceId).orElse(null);
            // A missing file does not stop the other professions from loading.
            if (resource == null) {
                GotMod.LOGGER.warn("Missing settler production resource {}", resourceId);
                loaded.put(profession, List.of());
                continue;
            }

            try (InputStreamReader reader = new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                JsonArray entries = root.getAsJsonArray("entries");
                List<ProductionEntry> parsed = new ArrayList<>();

                for (int i = 0; i < entries.size(); i++) {
                    JsonObject entryObject = entries.get(i).getAsJsonObject();
                    // An element with item_id is always an ITEM entry, and its "special" field is
                    // never read. Element order is kept in the parsed list.
                    if (entryObject.has("item_id")) {
                        class_2960 itemId = class_2960.method_60654(entryObject.get("item_id").getAsString());
                        // One unknown item fails the whole load, not just this entry.
                        if (!class_7923.field_41178.method_10250(itemId)) {
                            throw new IllegalStateException("Unknown item " + itemId + " in " + resourceId);
                        }
                        parsed.add(new ProductionEntry(ProductionEntryType.ITEM, itemId));
                        continue;
                    }

                    String special = entryObject.get("special").getAsString();
                    // Special entries carry a null item id. byId throws for an unrecognised name,
                    // which also aborts the load.
                    parsed.add(new ProductionEntry(ProductionEntryType.byId(special), null));
                }

                loaded.put(profession, List.copyOf(parsed));
            } catch (IOException e) {
                throw new IllegalStateException("Failed to read settler production resource " + resourceId, e);
            }
        }

        // Both the map and every list in it are immutable, so the shared snapshot cannot be
        // changed by callers.
        return Map.copyOf(loaded);
    }

    public enum ProductionEntryType {
        ITEM("item"),
        BIOME_LOG("biome_log"),
        BIOME_PLANKS("biome_planks");

        private final String id;

        ProductionEntryType(String id) {
            this.id = id;
        }

        /**
         * Scans the constants in order and compares ignoring case, so "Biome_Log" yields
         * BIOME_LOG. Anything else throws.
         */
        public static ProductionEntryType byId(String id) {
            for (ProductionEntryType type : values()) {
                if (type.id.equalsIgnoreCase(id)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown settler production entry type: " + id);
        }
    }

    /**
     * itemId is set only for ITEM entries and is null for the special types.
     */
    public record ProductionEntry(ProductionEntryType type, class_2960 itemId) {
    }
}
