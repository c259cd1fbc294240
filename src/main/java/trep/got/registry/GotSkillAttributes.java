/*
 * Loads one JSON help entry per skill attribute type from the classpath at startup and publishes
 * the entries as an immutable lookup map. initialize parses every type, keeps the non-null results
 * and replaces the shared map in one assignment, and get then reads that map. A missing resource
 * is only logged and leaves that type without an entry. A mismatched id, an empty help list or a
 * read error throws IllegalStateException and stops initialization.
 */
package trep.got.registry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import trep.got.GotMod;
import trep.got.skill.SkillAttributeHelpData;
import trep.got.skill.SkillAttributeType;

public final class GotSkillAttributes {
    private static final String RESOURCE_ROOT = "skills/attributes";
    /**
     * Empty until initialize runs, so get returns null rather than failing when it is called
     * early.
     */
    private static Map<SkillAttributeType, SkillAttributeHelpData> byType = Map.of();

    private GotSkillAttributes() {
    }

    public static void initialize() {
        EnumMap<SkillAttributeType, SkillAttributeHelpData> loaded = new EnumMap<>(SkillAttributeType.class);
        for (SkillAttributeType type : SkillAttributeType.ALL) {
            SkillAttributeHelpData data = parse(type);
            if (data != null) {
                loaded.put(type, data);
            }
        }
        // Map.copyOf makes the published map unmodifiable, so callers of get cannot change the
        // loaded entries.
        byType = Map.copyOf(loaded);
        GotMod.LOGGER.info("Loaded {} skill attribute help entries", byType.size());
    }

    public static SkillAttributeHelpData get(SkillAttributeType type) {
        return byType.get(type);
    }

    private static SkillAttributeHelpData parse(SkillAttributeType type) {
        // For a type whose getId() returns fire, the path becomes
        // data/agob/skills/attributes/fire.json.
        String classpathPath = "data/agob/" + RESOURCE_ROOT + "/" + type.getId() + ".json";
        try (InputStream stream = GotSkillAttributes.class.getClassLoader().getResourceAsStream(classpathPath)) {
            if (stream == null) {
                GotMod.LOGGER.warn("Missing skill attribute help resource {}", classpathPath);
                return null;
            }

            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            String id = root.get("id").getAsString();
            SkillAttributeType parsedType = SkillAttributeType.byId(id);
            // The id stored inside the file must resolve to the same type as the file name. Any
            // other result, including null, throws instead of filing the help under the wrong
            // type.
            if (parsedType != type) {
                throw new IllegalStateException("Skill attribute help id mismatch in " + classpathPath);
            }

            JsonArray helpArray = root.getAsJsonArray("help");
            List<String> helpLines = new ArrayList<>();
            for (int i = 0; i < helpArray.size(); i++) {
                helpLines.add(helpArray.get(i).getAsString());
            }
            if (helpLines.isEmpty()) {
                throw new IllegalStateException("Skill attribute help cannot be empty in " + classpathPath);
            }
            return new SkillAttributeHelpData(type, helpLines);
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to read skill attribute help resource " + classpathPath, exception);
        }
    }
}
