/*
 * Reads and writes four castle ownership limits, kept as JSON under a limits object in the Fabric
 * config directory; each limit defaults to 1. load parses the file, clamps each value to zero or
 * more, and writes the file through save when it is missing, when its root is not an object, or
 * when the parsed limits equal the defaults but the limits object lacks exactly four keys. The
 * bytes of the last cached file and its limits are kept so that an unchanged file skips parsing,
 * and save clears them before writing. Both public methods are synchronized on the class, which
 * guards that shared cache.
 */
package trep.got.registry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import net.fabricmc.loader.api.FabricLoader;

import trep.got.GotMod;
import trep.got.castle.CastleTier;

public final class AgobCastleOwnershipConfig {

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("agob_castle_ownership.json");
    /**
     * A limit takes this value when the file is missing, when its key is missing or not an
     * integer, or when the root is not a JSON object.
     */
    private static final Limits DEFAULT_LIMITS = new Limits(1, 1, 1, 1);
    /**
     * Bytes of the file that produced cachedLimits. Both are null together after invalidateCache,
     * and they are only touched from the synchronized load and save.
     */
    private static byte[] cachedContent;
    private static Limits cachedLimits;

    private AgobCastleOwnershipConfig() {
    }

    public static synchronized Limits load() {
        // A missing file is created with the defaults, and any cache left from an earlier read is
        // dropped.
        if (!Files.exists(CONFIG_PATH)) {
            invalidateCache();
            save(DEFAULT_LIMITS);
            return DEFAULT_LIMITS;
        }

        try {
            // The whole file is read on every call, and the byte comparison below lets an
            // unchanged file skip JSON parsing.
            byte[] content = Files.readAllBytes(CONFIG_PATH);
            if (cachedContent != null && cachedLimits != null && Arrays.equals(content, cachedContent)) {
                return cachedLimits;
            }

            // A decoder from newDecoder reports malformed UTF-8 rather than replacing it, so bad
            // bytes end in the catch and return the defaults without rewriting the file.
            try (Reader reader = new InputStreamReader(
                    new ByteArrayInputStream(content),
                    StandardCharsets.UTF_8.newDecoder()
            )) {
                JsonElement rootElement = JsonParser.parseReader(reader);
                // A root that is not an object is overwritten with the defaults. Nothing is
                // cached, so the next call parses the rewritten file.
                if (!rootElement.isJsonObject()) {
                    save(DEFAULT_LIMITS);
                    return DEFAULT_LIMITS;
                }

                JsonObject root = rootElement.getAsJsonObject();
                // A missing or non-object limits entry becomes an empty object, so every limit
                // takes its default.
                JsonObject limitsObject = root.has("limits") && root.get("limits").isJsonObject()
                        ? root.getAsJsonObject("limits")
                        : new JsonObject();

                // Keys are the three tier ids plus player_settlement. Negative values become 0,
                // and unreadable values fall back to 1.
                Limits limits = new Limits(
                        readNonNegativeInt(limitsObject, CastleTier.SETTLEMENT.getId(), DEFAULT_LIMITS.settlement()),
                        readNonNegativeInt(limitsObject, CastleTier.LORDSHIP.getId(), DEFAULT_LIMITS.lordship()),
                        readNonNegativeInt(limitsObject, CastleTier.CAPITAL.getId(), DEFAULT_LIMITS.capital()),
                        readNonNegativeInt(limitsObject, "player_settlement", DEFAULT_LIMITS.playerSettlement())
                );

                // A file that sets a non-default value, or that spells out exactly four keys, is
                // cached as it is. For example, a limits object holding only player_settlement set
                // to 1 parses to (1,1,1,1) with one key, so it is rewritten with all four keys;
                // with player_settlement set to 3 it would be cached untouched.
                if (!limits.equals(DEFAULT_LIMITS) || limitsObject.size() == 4) {
                    updateCache(content, limits);
                    return limits;
                }

                // save clears the cache, so the rewritten file is parsed afresh on the next call
                // and then cached, since it now has four keys.
                save(limits);
                return limits;
            }
        } catch (IOException | JsonParseException exception) {
            GotMod.LOGGER.error("Failed to load {}", CONFIG_PATH, exception);
            return DEFAULT_LIMITS;
        }
    }

    public static synchronized void save(Limits limits) {
        // Negative values are stored as 0, matching the clamp applied when reading, so a saved
        // file reloads to the same limits.
        Limits normalizedLimits = new Limits(
                Math.max(0, limits.settlement()),
                Math.max(0, limits.lordship()),
                Math.max(0, limits.capital()),
                Math.max(0, limits.playerSettlement())
        );

        JsonObject root = new JsonObject();
        JsonObject limitsObject = new JsonObject();
        limitsObject.addProperty(CastleTier.SETTLEMENT.getId(), normalizedLimits.settlement());
        limitsObject.addProperty(CastleTier.LORDSHIP.getId(), normalizedLimits.lordship());
        limitsObject.addProperty(CastleTier.CAPITAL.getId(), normalizedLimits.capital());
        limitsObject.addProperty("player_settlement", normalizedLimits.playerSettlement());
        root.add("limits", limitsObject);

        // The cache is cleared before writing, even if the write then fails, so the next load
        // parses the file again.
        invalidateCache();
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            // TRUNCATE_EXISTING drops the old content, so a shorter new document leaves no
            // trailing bytes from the previous one.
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

    private static void invalidateCache() {
        cachedContent = null;
        cachedLimits = null;
    }

    private static void updateCache(byte[] content, Limits limits) {
        cachedContent = content.clone();
        cachedLimits = limits;
    }

    /**
     * A missing key, or a value that getAsInt rejects (a non-numeric string, an object or an
     * array), returns the fallback. Numbers below zero become 0.
     */
    private static int readNonNegativeInt(JsonObject object, String key, int fallback) {
        if (object == null || !object.has(key)) {
            return fallback;
        }

        try {
            return Math.max(0, object.get(key).getAsInt());
        } catch (RuntimeException exception) {
            return fallback;
        }
    }

    public record Limits(int settlement, int lordship, int capital, int playerSettlement) {
        /**
         * The switch expression has no default, so the compiler requires it to cover every
         * CastleTier constant. playerSettlement is not reachable through this method.
         */
        public int limitForCastleTier(CastleTier tier) {
            return switch (tier) {
                case SETTLEMENT -> settlement;
                case LORDSHIP -> lordship;
                case CAPITAL -> capital;
            };
        }
    }
}
