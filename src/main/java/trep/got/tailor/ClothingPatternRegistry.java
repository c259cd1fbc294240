/*
 * Keeps the current set of clothing pattern definitions, rebuilt from every JSON file under
 * tailor/clothing each time resources reload, and answers three queries against it: a weighted
 * random pick for loot, the per-pattern attribute bonuses encoded as strings for clients, and the
 * bonus map for one clothing id. The list lives in a volatile field that a reload replaces whole,
 * and the list itself is unmodifiable, so each query works on either the old list or the new one.
 * Until initialize has registered the listener and a reload has run, the list stays empty.
 */
package trep.got.tailor;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_5819;

import trep.got.GotMod;
import trep.got.skill.SkillAttributeType;

public final class ClothingPatternRegistry {
    /**
     * Identifies this reload listener to the Fabric resource helper.
     */
    private static final class_2960 RELOAD_ID = class_2960.method_60655("agob", "clothing_patterns");
    private static final String ROOT = "tailor/clothing";
    /**
     * Starts empty, so random returns null and the other queries return nothing until the first
     * reload finishes.
     */
    private static volatile List<ClothingPatternDefinition> patterns = List.of();

    private ClothingPatternRegistry() {
    }

    public static void initialize() {
        ResourceManagerHelper.get(class_3264.field_14190)
                .registerReloadListener(new SimpleSynchronousResourceReloadListener() {
                    @Override
                    public class_2960 getFabricId() {
                        return RELOAD_ID;
                    }

                    @Override
                    public void method_14491(class_3300 manager) {
                        // Assigned only after loadPatterns returns, so a failed load throws out of
                        // this callback and the previous list stays in place.
                        patterns = loadPatterns(manager);
                        // The total is computed here only for the log line; random recomputes it
                        // on each call.
                        int totalWeight = 0;
                        for (ClothingPatternDefinition pattern : patterns) {
                            totalWeight += pattern.weight();
                        }
                        GotMod.LOGGER.info("Loaded {} clothing pattern definition(s) with total loot weight {}",
                                patterns.size(), totalWeight);
                    }
                });
    }

    public static ClothingPatternDefinition random(class_5819 random) {
        // Reads the field once so a reload during the pick cannot change the list between summing
        // and walking.
        List<ClothingPatternDefinition> current = patterns;
        if (current.isEmpty()) {
            return null;
        }

        int totalWeight = 0;
        for (ClothingPatternDefinition pattern : current) {
            totalWeight += pattern.weight();
        }

        // Math.max keeps the bound at least 1 when every weight is 0; the roll is then 0, no
        // pattern drives it below 0, and the loop falls through to the last pattern.
        int roll = random.method_43048(Math.max(1, totalWeight));
        // Subtracts weights until the roll goes negative. Example: weights 3 and 1 give a total of
        // 4; rolls 0 to 2 pick the first pattern, while roll 3 leaves 0 after the first and -1
        // after the second, picking the second.
        for (ClothingPatternDefinition pattern : current) {
            roll -= pattern.weight();
            if (roll < 0) {
                return pattern;
            }
        }

        return current.get(current.size() - 1);
    }

    public static String[] attributePayloads() {
        List<String> payloads = new ArrayList<>();
        for (ClothingPatternDefinition pattern : patterns) {
            if (pattern.attributes().isEmpty()) {
                continue;
            }

            // Builds entries of the form clothingId|typeId=amount,typeId=amount in
            // SkillAttributeType.ALL order, skipping amounts of 0 or less; a pattern whose map
            // holds only such amounts still yields its id and a bar with nothing after it.
            StringJoiner joiner = new StringJoiner(",");
            for (SkillAttributeType type : SkillAttributeType.ALL) {
                int amount = pattern.attributes().getOrDefault(type, 0);
                if (amount > 0) {
                    joiner.add(type.getId() + "=" + amount);
                }
            }
            payloads.add(pattern.clothingId() + "|" + joiner);
        }
        return payloads.toArray(String[]::new);
    }

    public static Map<SkillAttributeType, Integer> attributesFor(String clothingId) {
        if (clothingId == null || clothingId.isBlank()) {
            return Map.of();
        }

        // Applies the same trimming, lowercasing and removal of .. that
        // GotTailors.discoverFromFabric uses, so both compare the same form; the first pattern
        // with an equal id wins.
        String normalizedId = clothingId.trim().toLowerCase(Locale.ROOT).replace("..", "");
        for (ClothingPatternDefinition pattern : patterns) {
            if (normalizedId.equals(pattern.clothingId())) {
                return pattern.attributes();
            }
        }
        return Map.of();
    }

    private static List<ClothingPatternDefinition> loadPatterns(class_3300 manager) {
        Map<class_2960, class_3298> resources = manager.method_14488(ROOT,
                path -> path.method_12832().endsWith(".json"));

        List<ClothingPatternDefinition> loaded = new ArrayList<>();
        for (Map.Entry<class_2960, class_3298> entry : resources.entrySet()) {
            class_2960 resourceId = entry.getKey();
            // Strips .json from the resource path and keeps the namespace to form the id passed to
            // ClothingPatternDefinition.fromJson.
            class_2960 patternId = class_2960.method_60655(resourceId.method_12836(),
                    resourceId.method_12832().substring(0, resourceId.method_12832().length() - ".json".length()));
            try (InputStreamReader reader = new InputStreamReader(entry.getValue().method_14482(),
                    StandardCharsets.UTF_8)) {
                JsonElement element = JsonParser.parseReader(reader);
                // A file that is not a JSON object, cannot be read or fails to parse aborts the
                // whole load rather than being skipped.
                if (!element.isJsonObject()) {
                    throw new IllegalStateException("Clothing pattern must be a JSON object");
                }
                loaded.add(ClothingPatternDefinition.fromJson(patternId, element.getAsJsonObject()));
            } catch (IOException e) {
                throw new IllegalStateException("Failed to read clothing pattern " + resourceId, e);
            }
        }
        // The returned list is unmodifiable and ordered as the resource map iterated, which sets
        // the order of the weighted walk and which pattern wins in attributesFor when ids repeat.
        return List.copyOf(loaded);
    }
}
