/*
 * Loads every main quest template from classpath JSON and serves them by id or in index order.
 * initialize reads the templates array of the index file, loads each named file under the quest
 * folder, and swaps in immutable copies only after all of them load. A failure therefore leaves
 * the previous contents in place. Until initialize runs, get returns null and both list methods
 * return empty lists. A missing file, malformed field, unknown step type, empty step list or
 * duplicate id aborts with an IllegalStateException.
 */
package trep.got.mainquest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

public final class MainQuestTemplateRegistry {
    private static final String INDEX_PATH = "data/agob/quests/main/templates.json";
    private static final String QUEST_ROOT = "data/agob/quests/main/";

    /**
     * Both fields are replaced as a whole rather than mutated, so callers holding an old list keep
     * it unchanged.
     */
    private static Map<class_2960, MainQuestTemplate> byId = Map.of();
    private static List<MainQuestTemplate> templates = List.of();

    private MainQuestTemplateRegistry() {
    }

    public static void initialize() {
        Map<class_2960, MainQuestTemplate> loaded = new LinkedHashMap<>();
        for (String templateId : loadIndex()) {
            MainQuestTemplate template = loadTemplate(templateId);
            // The key is the id field inside the JSON, not the file name. Two different files
            // declaring the same id also fail here.
            MainQuestTemplate previous = loaded.putIfAbsent(template.id(), template);
            if (previous != null) {
                throw new IllegalStateException("Duplicate main quest template id: " + template.id());
            }
        }
        // Map.copyOf does not keep iteration order, so templates keeps the index order separately.
        byId = Map.copyOf(loaded);
        templates = List.copyOf(loaded.values());
    }

    public static MainQuestTemplate get(class_2960 id) {
        return byId.get(id);
    }

    public static List<MainQuestTemplate> templates() {
        return templates;
    }

    /**
     * Filters again on every call and keeps index order.
     */
    public static List<MainQuestTemplate> autoStartTemplates() {
        return templates.stream()
                .filter(MainQuestTemplate::autoStart)
                .toList();
    }

    private static List<String> loadIndex() {
        try (InputStream input = MainQuestTemplateRegistry.class.getClassLoader().getResourceAsStream(INDEX_PATH)) {
            if (input == null) {
                throw new IllegalStateException("Missing main quest template index " + INDEX_PATH);
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
            List<String> ids = new ArrayList<>();
            for (JsonElement element : root.getAsJsonArray("templates")) {
                ids.add(element.getAsString());
            }
            return List.copyOf(ids);
        } catch (Exception exception) {
            throw new IllegalStateException("Failed to load main quest template index " + INDEX_PATH, exception);
        }
    }

    private static MainQuestTemplate loadTemplate(String templateId) {
        String resourcePath = QUEST_ROOT + templateId + ".json";
        // Strips the prefix and suffix again, so displayId equals templateId. For example,
        // chapter_one maps to data/agob/quests/main/chapter_one.json and is shown as chapter_one.
        String displayId = resourcePath.substring(QUEST_ROOT.length(), resourcePath.length() - ".json".length());
        try (InputStream input = MainQuestTemplateRegistry.class.getClassLoader().getResourceAsStream(resourcePath)) {
            if (input == null) {
                throw new IllegalStateException("Missing main quest template " + resourcePath);
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
            // The description, steps and rewards arrays are all required. A missing array yields
            // null, and looping over it throws into the catch below.
            List<String> description = new ArrayList<>();
            for (JsonElement element : root.getAsJsonArray("description")) {
                description.add(element.getAsString());
            }
            List<MainQuestStep> steps = new ArrayList<>();
            for (JsonElement element : root.getAsJsonArray("steps")) {
                JsonObject step = element.getAsJsonObject();
                MainQuestStepType type = MainQuestStepType.byId(step.get("type").getAsString());
                if (type == null) {
                    throw new IllegalStateException("Unknown main quest step type in " + displayId + ": " + step.get("type").getAsString());
                }
                // Optional step fields default to an empty string, or to a required count of 1.
                // id, type and text are mandatory, and a missing one throws when read.
                steps.add(new MainQuestStep(
                        step.get("id").getAsString(),
                        type,
                        step.get("text").getAsString(),
                        step.has("structure_path_contains") ? step.get("structure_path_contains").getAsString() : "",
                        step.has("item_id") ? step.get("item_id").getAsString() : "",
                        step.has("required_count") ? step.get("required_count").getAsInt() : 1
                ));
            }
            if (steps.isEmpty()) {
                throw new IllegalStateException("Main quest " + displayId + " must define at least one step");
            }
            List<MainQuestReward> rewards = new ArrayList<>();
            for (JsonElement element : root.getAsJsonArray("rewards")) {
                JsonObject reward = element.getAsJsonObject();
                rewards.add(new MainQuestReward(
                        class_2960.method_60654(reward.get("item").getAsString()),
                        reward.get("count").getAsInt()
                ));
            }
            // auto_start defaults to false. next_quest becomes null when it is absent or blank.
            return new MainQuestTemplate(
                    class_2960.method_60654(root.get("id").getAsString()),
                    root.get("display_name").getAsString(),
                    List.copyOf(description),
                    root.has("auto_start") && root.get("auto_start").getAsBoolean(),
                    root.has("next_quest") && !root.get("next_quest").getAsString().isBlank()
                            ? class_2960.method_60654(root.get("next_quest").getAsString())
                            : null,
                    List.copyOf(steps),
                    List.copyOf(rewards)
            );
        } catch (Exception exception) {
            throw new IllegalStateException("Failed to load main quest template " + displayId, exception);
        }
    }
}
