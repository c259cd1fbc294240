/*
 * Builds the list of religion choices: built-in options read from bundled JSON under
 * data/agob/religions in a fixed order, followed by options that addons register. Option ids must
 * be unique across both sources. A duplicate id, or an addon option without a religion, throws
 * before anything is published, so the previous lists remain. getAll and get read the published
 * immutable snapshot, which is empty until initialize has run.
 */
package trep.got.registry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

import trep.got.GotMod;
import trep.got.api.internal.AgobAddonRegistry;
import trep.got.kingdom.Religion;
import trep.got.religion.ReligionSelectionOption;
import trep.got.util.ClasspathResourceHelper;

public final class GotReligionOptions {
    private static final String RESOURCE_ROOT = "religions";
    /**
     * This order sets the order of the built-in entries in getAll. Each id is also the JSON file
     * name that gets looked up.
     */
    private static final List<String> ORDERED_RELIGION_IDS = List.of(
            "faith_of_the_seven",
            "faith_of_the_drowned",
            "the_old_gods",
            "rhllor"
    );

    /**
     * Both fields are replaced together at the end of initialize and never changed in place.
     */
    private static List<ReligionSelectionOption> options = List.of();
    private static Map<String, ReligionSelectionOption> byId = Map.of();

    private GotReligionOptions() {
    }

    public static void initialize() {
        List<ReligionSelectionOption> loadedOptions = new ArrayList<>();
        Map<String, ReligionSelectionOption> loadedById = new LinkedHashMap<>();

        // A built-in that is missing or fails to parse comes back as null and is skipped, so the
        // list may hold fewer than four built-ins.
        for (String optionId : ORDERED_RELIGION_IDS) {
            ReligionSelectionOption option = parseOption(optionId);
            if (option == null) {
                continue;
            }

            // The key is the id read from the JSON file, not the file name. Two files that declare
            // the same id therefore collide here.
            ReligionSelectionOption previous = loadedById.putIfAbsent(option.id(), option);
            if (previous != null) {
                throw new IllegalStateException("Duplicate religion option id: " + option.id());
            }

            loadedOptions.add(option);
        }

        // Addon options are appended after the built-ins and checked against the same id map, so
        // an addon cannot replace a built-in id.
        for (ReligionSelectionOption option : AgobAddonRegistry.religionOptions()) {
            if (option.religion() == null) {
                throw new IllegalStateException("Religion option " + option.id() + " is missing a registered religion");
            }

            ReligionSelectionOption previous = loadedById.putIfAbsent(option.id(), option);
            if (previous != null) {
                throw new IllegalStateException("Duplicate religion option id: " + option.id());
            }

            loadedOptions.add(option);
        }

        options = List.copyOf(loadedOptions);
        byId = Map.copyOf(loadedById);
        GotMod.LOGGER.info("Loaded {} religion options", options.size());
    }

    public static List<ReligionSelectionOption> getAll() {
        return options;
    }

    public static ReligionSelectionOption get(String optionId) {
        return byId.get(optionId);
    }

    private static ReligionSelectionOption parseOption(String optionId) {
        // For example, "rhllor" resolves to the classpath path data/agob/religions/rhllor.json.
        class_2960 resourceId = class_2960.method_60655("agob", RESOURCE_ROOT + "/" + optionId + ".json");
        String classpathPath = "data/" + resourceId.method_12836() + "/" + resourceId.method_12832();
        if (!ClasspathResourceHelper.resourceExists(GotReligionOptions.class.getClassLoader(), classpathPath)) {
            return null;
        }

        // The null check covers a loader that reports the resource as existing but still cannot
        // open it.
        try (InputStream stream = GotReligionOptions.class.getClassLoader().getResourceAsStream(classpathPath)) {
            if (stream == null) {
                return null;
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            String id = root.get("id").getAsString();
            // An unknown religion id throws IllegalStateException, which the catch below logs, so
            // the option is skipped. The same happens when the root is not a JSON object.
            Religion religion = Religion.byId(root.get("religion_id").getAsString());
            if (religion == null) {
                throw new IllegalStateException("Unknown religion id in " + resourceId);
            }

            return new ReligionSelectionOption(
                    id,
                    religion,
                    root.get("display_name").getAsString(),
                    root.get("description").getAsString(),
                    class_2960.method_60654(root.get("texture").getAsString())
            );
        } catch (IOException | IllegalStateException exception) {
            GotMod.LOGGER.error("Failed to parse religion option {}", resourceId, exception);
            return null;
        }
    }
}
