/*
 * Loads help text for each reputation title once, from data/agob/reputation/titles/<id>.json, into
 * an immutable map. A title whose file is missing or unreadable gets a single fallback line,
 * "Rank: " plus its display name. get starts the load lazily if initialize has not run.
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
import trep.got.kingdom.ReputationTitle;
import trep.got.kingdom.ReputationTitleHelpData;

public final class GotReputationTitles {
    private static final String RESOURCE_ROOT = "reputation/titles";

    private static Map<ReputationTitle, ReputationTitleHelpData> byTitle = Map.of();
    /**
     * This flag is set only after the map is published. If initialize throws, the flag stays false
     * and the next get tries the whole load again.
     */
    private static boolean initialized;

    private GotReputationTitles() {
    }

    public static void initialize() {
        if (initialized) {
            return;
        }

        // The EnumMap is filled for every title in ReputationTitle.ALL, so after loading, every
        // listed title has an entry.
        EnumMap<ReputationTitle, ReputationTitleHelpData> loaded = new EnumMap<>(ReputationTitle.class);
        for (ReputationTitle title : ReputationTitle.ALL) {
            ReputationTitleHelpData data = parse(title);
            if (data == null) {
                data = new ReputationTitleHelpData(title, List.of("Rank: " + title.getDisplayName()));
            }
            loaded.put(title, data);
        }
        byTitle = Map.copyOf(loaded);
        initialized = true;
        GotMod.LOGGER.info("Loaded {} reputation title help entries", byTitle.size());
    }

    public static ReputationTitleHelpData get(ReputationTitle title) {
        if (!initialized) {
            initialize();
        }
        // getOrDefault still gives the fallback line for a title that is not in the map.
        return byTitle.getOrDefault(title, new ReputationTitleHelpData(title, List.of("Rank: " + title.getDisplayName())));
    }

    private static ReputationTitleHelpData parse(ReputationTitle title) {
        // For a title with id "knight", this becomes data/agob/reputation/titles/knight.json.
        String classpathPath = "data/agob/" + RESOURCE_ROOT + "/" + title.getId() + ".json";
        try (InputStream stream = GotReputationTitles.class.getClassLoader().getResourceAsStream(classpathPath)) {
            if (stream == null) {
                return null;
            }

            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            ReputationTitle parsedTitle = ReputationTitle.byId(root.get("id").getAsString());
            // Only IOException is caught below. An id mismatch or an empty help array therefore
            // propagates out of initialize instead of falling back.
            if (parsedTitle != title) {
                throw new IllegalStateException("Reputation title help id mismatch in " + classpathPath);
            }

            JsonArray helpArray = root.getAsJsonArray("help");
            List<String> helpLines = new ArrayList<>();
            for (int index = 0; index < helpArray.size(); index++) {
                helpLines.add(helpArray.get(index).getAsString());
            }
            if (helpLines.isEmpty()) {
                throw new IllegalStateException("Reputation title help cannot be empty in " + classpathPath);
            }
            return new ReputationTitleHelpData(title, helpLines);
        } catch (IOException e) {
            GotMod.LOGGER.error("Failed to read reputation title help resource " + classpathPath, e);
            return null;
        }
    }
}
