/*
 * Loads and saves castle recapture settings from a flat JSON object in the Fabric config
 * directory: a check interval in minutes, a trigger chance in percent and an incoming duration in
 * seconds. Each value falls back to its own default when it is missing or unreadable. The interval
 * and duration are clamped to at least one, and the chance to 0 through 100. The file is written
 * back through save when it is missing, when its root is not an object, or when only default
 * values came from a root that does not have exactly three keys. Settings also converts the
 * interval and duration into ticks.
 */
package trep.got.registry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import net.fabricmc.loader.api.FabricLoader;

import trep.got.GotMod;

public final class AgobCastleRecaptureConfig {

    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("agob_castle_recapture.json");
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .create();
    /**
     * Defaults are a 25-minute check interval, a 25 percent trigger chance and a 180-second
     * incoming duration.
     */
    private static final Settings DEFAULT_SETTINGS = new Settings(25, 25, 180);

    private AgobCastleRecaptureConfig() {
    }

    public static Settings load() {
        if (!Files.exists(CONFIG_PATH)) {
            save(DEFAULT_SETTINGS);
            return DEFAULT_SETTINGS;
        }

        // The reader from newBufferedReader rejects malformed UTF-8, which lands in the catch and
        // yields the defaults without rewriting the file.
        try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
            JsonElement rootElement = JsonParser.parseReader(reader);
            // A non-object root is replaced on disk by the defaults.
            if (!rootElement.isJsonObject()) {
                save(DEFAULT_SETTINGS);
                return DEFAULT_SETTINGS;
            }

            JsonObject root = rootElement.getAsJsonObject();
            // Each key is read on its own, so one bad value falls back to its default while the
            // others keep their file values.
            Settings settings = new Settings(
                    readPositiveInt(root, "check_interval_minutes", DEFAULT_SETTINGS.checkIntervalMinutes()),
                    readPercent(root, "trigger_chance_percent", DEFAULT_SETTINGS.triggerChancePercent()),
                    readPositiveInt(root, "incoming_duration_seconds", DEFAULT_SETTINGS.incomingDurationSeconds())
            );
            // For example, an empty object parses to the defaults with zero keys and gets all
            // three written. A file holding any non-default value is left untouched, even when
            // keys are missing or extra.
            if (settings.equals(DEFAULT_SETTINGS) && root.size() != 3) {
                save(settings);
            }
            return settings;
        } catch (IOException | JsonParseException exception) {
            GotMod.LOGGER.error("Failed to load {}", CONFIG_PATH, exception);
            return DEFAULT_SETTINGS;
        }
    }

    public static void save(Settings settings) {
        JsonObject root = new JsonObject();
        // These are the same ranges the readers enforce, so a saved file reloads to exactly the
        // values written.
        root.addProperty("check_interval_minutes", Math.max(1, settings.checkIntervalMinutes()));
        root.addProperty("trigger_chance_percent", Math.max(0, Math.min(100, settings.triggerChancePercent())));
        root.addProperty("incoming_duration_seconds", Math.max(1, settings.incomingDurationSeconds()));

        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(
                    CONFIG_PATH,
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING,
                    StandardOpenOption.WRITE
            )) {
                GSON.toJson(root, writer);
            }
        } catch (IOException exception) {
            GotMod.LOGGER.error("Failed to save {}", CONFIG_PATH, exception);
        }
    }

    /**
     * A missing or non-integer value gives the fallback, and 0 or a negative number becomes 1.
     */
    private static int readPositiveInt(JsonObject object, String key, int fallback) {
        if (object == null || !object.has(key)) {
            return fallback;
        }

        try {
            return Math.max(1, object.get(key).getAsInt());
        } catch (RuntimeException exception) {
            return fallback;
        }
    }

    /**
     * Values are clamped into 0 through 100, so 150 becomes 100 and -5 becomes 0. A missing or
     * non-integer value gives the fallback.
     */
    private static int readPercent(JsonObject object, String key, int fallback) {
        if (object == null || !object.has(key)) {
            return fallback;
        }

        try {
            return Math.max(0, Math.min(100, object.get(key).getAsInt()));
        } catch (RuntimeException exception) {
            return fallback;
        }
    }

    public record Settings(
            int checkIntervalMinutes,
            int triggerChancePercent,
            int incomingDurationSeconds
    ) {
        /**
         * Converts minutes at 20 ticks per second, so the default 25 gives 25 * 60 * 20 = 30000.
         * The long literals make the product a long, so a large interval cannot overflow an int.
         */
        public long intervalTicks() {
            return checkIntervalMinutes * 60L * 20L;
        }

        /**
         * For example, the default 180 seconds gives 3600 ticks.
         */
        public long incomingDurationTicks() {
            return incomingDurationSeconds * 20L;
        }
    }
}
