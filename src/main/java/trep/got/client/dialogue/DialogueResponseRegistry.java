/*
 * Loads dialogue lines from JSON resources once, at initialize, then hands one back per request,
 * chosen by a seed. Each response type gets a shared fallback set. Each kingdom gets its own set
 * per type, and any kingdom file that fails to load falls back to the shared set for that type.
 * pick finds the set by kingdom and type, sometimes prefers a context template with the subject's
 * name filled in, and otherwise indexes the plain list. Until initialize runs, both maps are empty
 * and pick returns "...".
 */
package trep.got.client.dialogue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import trep.got.GotMod;
import trep.got.kingdom.Kingdom;
import trep.got.registry.GotKingdoms;

@Environment(EnvType.CLIENT)
public final class DialogueResponseRegistry {
    private static final String RESOURCE_ROOT = "data/agob/dialogue_responses/";
    private static final int MAX_RESPONSE_CHARACTERS = 180;

    /**
     * Keyed by each kingdom's full id string and also by its id path, each value mapping every
     * response type to a set; initialize replaces the whole map rather than changing it.
     */
    private static Map<String, Map<DialogueResponseType, ResponseSet>> responsesByKingdom = Map.of();
    private static Map<DialogueResponseType, ResponseSet> fallbackResponsesByType = Map.of();

    private DialogueResponseRegistry() {
    }

    public static void initialize() {
        EnumMap<DialogueResponseType, ResponseSet> fallbackLoaded = new EnumMap<>(DialogueResponseType.class);
        for (DialogueResponseType type : DialogueResponseType.values()) {
            // Fallback files sit directly under the root, such as "negative.json"; a missing or
            // invalid one is not caught here, so initialize itself throws.
            fallbackLoaded.put(type, load(RESOURCE_ROOT + type.getId() + ".json"));
        }
        fallbackResponsesByType = Map.copyOf(fallbackLoaded);

        Map<String, Map<DialogueResponseType, ResponseSet>> loadedByKingdom = new HashMap<>();
        // The kingdom registry is initialized here, before getAll is read.
        GotKingdoms.initialize();
        for (Kingdom kingdom : GotKingdoms.getAll()) {
            String kingdomPath = kingdom.getId().method_12832();
            EnumMap<DialogueResponseType, ResponseSet> responses = new EnumMap<>(DialogueResponseType.class);
            for (DialogueResponseType type : DialogueResponseType.values()) {
                // Per-kingdom files live in a folder named after the id path, such as root + path
                // + "/neutral.json".
                String path = RESOURCE_ROOT + kingdomPath + "/" + type.getId() + ".json";
                try {
                    responses.put(type, load(path));
                } catch (IllegalStateException exception) {
                    GotMod.LOGGER.warn("Using fallback dialogue responses for missing or invalid {}", path, exception);
                    responses.put(type, fallbackResponsesByType.get(type));
                }
            }
            loadedByKingdom.put(kingdom.getId().toString(), Map.copyOf(responses));
            loadedByKingdom.put(kingdomPath, Map.copyOf(responses));
        }
        responsesByKingdom = Map.copyOf(loadedByKingdom);
    }

    public static String pick(DialogueResponseType type, long seed) {
        return pick(type, "", seed, "", "");
    }

    public static String pick(DialogueResponseType type, String kingdomId, long seed, String contextId, String subjectName) {
        // A null, blank or unregistered kingdom id misses the map and falls back to the shared
        // per-type sets; normalizeKingdomId adds the "agob:" namespace so a bare path can match a
        // full-id key.
        ResponseSet responseSet = responsesByKingdom
                .getOrDefault(normalizeKingdomId(kingdomId), fallbackResponsesByType)
                .get(type);
        if (responseSet == null) {
            responseSet = fallbackResponsesByType.get(type);
        }
        if (responseSet == null) {
            return "...";
        }

        // Context-specific responses are used for roughly 45% of seeds.
        String dynamicResponse = responseSet.pickDynamic(contextId, subjectName, seed);
        // Only the low 32 bits of the seed decide this: seed 130 gives 30 and uses the template,
        // while seed 150 gives 50 and falls through; a blank template result always falls through.
        if (!dynamicResponse.isBlank() && Math.floorMod((int) seed, 100) < 45) {
            return dynamicResponse;
        }

        List<String> responses = responseSet.responses();
        if (responses.isEmpty()) {
            return "...";
        }
        // XOR with the high half mixes all 64 seed bits before the cast, and floorMod keeps
        // negative values in range. Seed 5 with three responses gives index 2; seed -1 folds to 0
        // and gives index 0.
        int index = Math.floorMod((int) (seed ^ seed >>> 32), responses.size());
        return responses.get(index);
    }

    private static ResponseSet load(String path) {
        // The resource is read from the classpath through the class loader, and try-with-resources
        // closes the stream on every path.
        try (InputStream stream = DialogueResponseRegistry.class.getClassLoader().getResourceAsStream(path)) {
            if (stream == null) {
                // The catch below rewraps this throw, so callers see the "Failed to load" message
                // with this exception as the cause.
                throw new IllegalStateException("Missing dialogue response resource " + path);
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            // A root that is not an object, an absent "responses" array or an element Gson cannot
            // read as a string each fails the whole file through the catch below.
            JsonArray array = root.getAsJsonArray("responses");
            List<String> responses = new ArrayList<>();
            for (int index = 0; index < array.size(); index++) {
                String response = array.get(index).getAsString();
                // Blank lines are dropped; the rest are flattened and capped by trimToMax.
                if (!response.isBlank()) {
                    responses.add(trimToMax(response));
                }
            }
            if (responses.isEmpty()) {
                // A file whose lines are all blank counts as invalid, which sends a kingdom file
                // to its fallback.
                throw new IllegalStateException("Dialogue response file has no usable responses: " + path);
            }

            Map<String, List<String>> dynamicResponses = new HashMap<>();
            // dynamic_responses is optional; when it is absent or not an object, the set has an
            // empty template map and pickDynamic returns "" for every context.
            if (root.has("dynamic_responses") && root.get("dynamic_responses").isJsonObject()) {
                JsonObject dynamicRoot = root.getAsJsonObject("dynamic_responses");
                for (Map.Entry<String, JsonElement> entry : dynamicRoot.entrySet()) {
                    // Context keys whose value is not an array are skipped, as are keys left with
                    // no non-blank templates, so every stored template list is non-empty.
                    if (!entry.getValue().isJsonArray()) {
                        continue;
                    }
                    List<String> templates = new ArrayList<>();
                    JsonArray templatesJson = entry.getValue().getAsJsonArray();
                    for (int index = 0; index < templatesJson.size(); index++) {
                        String template = templatesJson.get(index).getAsString();
                        if (!template.isBlank()) {
                            templates.add(trimToMax(template));
                        }
                    }
                    if (!templates.isEmpty()) {
                        dynamicResponses.put(entry.getKey(), List.copyOf(templates));
                    }
                }
            }
            return new ResponseSet(List.copyOf(responses), Map.copyOf(dynamicResponses));
        } catch (Exception exception) {
            throw new IllegalStateException("Failed to load dialogue responses from " + path, exception);
        }
    }

    private static String normalizeKingdomId(String kingdomId) {
        if (kingdomId == null || kingdomId.isBlank()) {
            return "";
        }
        return kingdomId.startsWith("agob:") ? kingdomId : "agob:" + kingdomId;
    }

    /**
     * Newlines become spaces and both ends are trimmed. Text over 180 characters keeps its first
     * 179, is trimmed again and gets a period, so a 200-character line ends up 180 characters or
     * fewer.
     */
    private static String trimToMax(String response) {
        String normalized = response.replace('\n', ' ').trim();
        if (normalized.length() <= MAX_RESPONSE_CHARACTERS) {
            return normalized;
        }
        return normalized.substring(0, MAX_RESPONSE_CHARACTERS - 1).trim() + ".";
    }

    @Environment(EnvType.CLIENT)
    private record ResponseSet(List<String> responses, Map<String, List<String>> dynamicResponses) {
        /**
         * Returns "" when there is no context id or no templates for it, which tells pick to use a
         * plain line.
         */
        private String pickDynamic(String contextId, String subjectName, long seed) {
            if (contextId == null || contextId.isBlank()) {
                return "";
            }
            List<String> templates = this.dynamicResponses.getOrDefault(contextId, List.of());
            if (templates.isEmpty()) {
                return "";
            }
            // A null or blank name becomes "someone"; any other name is trimmed and cut to 24
            // characters before every {player} placeholder is replaced.
            String cleanName = subjectName == null || subjectName.isBlank() ? "someone" : subjectName.trim();
            if (cleanName.length() > 24) {
                cleanName = cleanName.substring(0, 24);
            }
            // Uses the same seed folding as the plain list in pick, so one seed picks matching
            // positions in both lists.
            int index = Math.floorMod((int) (seed ^ seed >>> 32), templates.size());
            return templates.get(index).replace("{player}", cleanName);
        }
    }
}
