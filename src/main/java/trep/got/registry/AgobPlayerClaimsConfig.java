/*
 * Persists player claim entries as a claims array in a JSON file in the Fabric config directory,
 * held in memory as a map keyed by claim id in file order. load turns each array element into an
 * Entry, dropping non-objects and elements without a non-blank claim_id and username. It returns
 * an empty map when the file is missing or cannot be read or parsed. The bytes of the last cached
 * file and an unmodifiable copy of its entries are kept, and each load hands out a fresh mutable
 * copy. save clears that cache and rewrites the whole file from the given map, and create stamps
 * new entries with the current time.
 */
package trep.got.registry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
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
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import trep.got.GotMod;

public final class AgobPlayerClaimsConfig {

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("agob_player_claims.json");
    /**
     * Bytes of the last cached file. cachedEntries holds an unmodifiable copy of what they parsed
     * to, and both are null together.
     */
    private static byte[] cachedContent;
    private static Map<String, Entry> cachedEntries;

    private AgobPlayerClaimsConfig() {
    }

    public static Path getPath() {
        return CONFIG_PATH;
    }

    public static boolean exists() {
        return Files.exists(CONFIG_PATH);
    }

    public static synchronized Map<String, Entry> load() {
        // A missing file yields an empty map, and no file is written.
        if (!Files.exists(CONFIG_PATH)) {
            invalidateCache();
            return new LinkedHashMap<>();
        }

        try {
            byte[] content = Files.readAllBytes(CONFIG_PATH);
            // On a byte-for-byte match the cached entries are copied into a new LinkedHashMap, so
            // callers can change the result without touching the cache.
            if (cachedContent != null && cachedEntries != null && Arrays.equals(content, cachedContent)) {
                return new LinkedHashMap<>(cachedEntries);
            }

            // The cache is cleared up front, so a file that fails to parse or turns out
            // uncacheable leaves no cache behind.
            invalidateCache();
            // A decoder from newDecoder reports malformed UTF-8, so bad bytes end in the catch and
            // return an empty map.
            try (Reader reader = new InputStreamReader(
                    new ByteArrayInputStream(content),
                    StandardCharsets.UTF_8.newDecoder()
            )) {
                JsonElement rootElement = JsonParser.parseReader(reader);
                // A non-object root is cached as an empty result for these bytes, so it is not
                // parsed again until the file changes. The file itself is not rewritten.
                if (!rootElement.isJsonObject()) {
                    updateCache(content, Map.of());
                    return new LinkedHashMap<>();
                }

                JsonObject root = rootElement.getAsJsonObject();
                JsonArray claims = root.has("claims") && root.get("claims").isJsonArray()
                        ? root.getAsJsonArray("claims")
                        : new JsonArray();
                Map<String, Entry> entries = new LinkedHashMap<>();
                boolean cacheable = true;

                // A later element with the same claim id replaces the earlier value but keeps the
                // earlier element's position in the map's insertion order.
                for (JsonElement claimElement : claims) {
                    if (!claimElement.isJsonObject()) {
                        continue;
                    }

                    JsonObject claimObject = claimElement.getAsJsonObject();
                    Entry entry = Entry.fromJson(claimObject);
                    if (entry != null) {
                        entries.put(entry.claimId(), entry);
                        // fromJson gave such an entry the current time as its created_at. The
                        // result is therefore left uncached, and the file is parsed again on every
                        // load, with a fresh timestamp each time, until save writes created_at.
                        if (!claimObject.has("created_at")) {
                            cacheable = false;
                        }
                    }
                }

                if (cacheable) {
                    updateCache(content, entries);
                }

                return new LinkedHashMap<>(entries);
            }
        } catch (IOException | JsonParseException exception) {
            GotMod.LOGGER.error("Failed to load {}", CONFIG_PATH, exception);
            return new LinkedHashMap<>();
        }
    }

    /**
     * Entries are written in the map's iteration order. toJson writes a created_at key for every
     * entry, so the next load of the saved file can be cached.
     */
    public static synchronized void save(Map<String, Entry> entries) {
        JsonObject root = new JsonObject();
        JsonArray claims = new JsonArray();
        for (Entry entry : entries.values()) {
            claims.add(entry.toJson());
        }
        root.add("claims", claims);

        // The cache is cleared before writing, even if the write fails, so the next load parses
        // the file again.
        invalidateCache();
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

    private static void invalidateCache() {
        cachedContent = null;
        cachedEntries = null;
    }

    private static void updateCache(byte[] content, Map<String, Entry> entries) {
        cachedContent = content.clone();
        // The cache owns its own copies of the bytes and the map, so later changes to the caller's
        // array or map cannot alter it.
        cachedEntries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    /**
     * createdAt is Instant.toString of the current moment, an ISO-8601 UTC string.
     */
    public static Entry create(String claimId, String username, int x, int y, int z) {
        return new Entry(Instant.now().toString(), claimId, username, x, y, z);
    }

    public record Entry(String createdAt, String claimId, String username, int x, int y, int z) {
        /**
         * Returns null, which load skips, when claim_id or username is absent or blank. Missing
         * coordinates default to 0, and a missing created_at defaults to the current time.
         */
        private static Entry fromJson(JsonObject object) {
            if (!object.has("claim_id") || !object.has("username")) {
                return null;
            }

            String claimId = object.get("claim_id").getAsString();
            String username = object.get("username").getAsString();
            if (claimId.isBlank() || username.isBlank()) {
                return null;
            }

            return new Entry(
                    object.has("created_at") ? object.get("created_at").getAsString() : Instant.now().toString(),
                    claimId,
                    username,
                    object.has("x") ? object.get("x").getAsInt() : 0,
                    object.has("y") ? object.get("y").getAsInt() : 0,
                    object.has("z") ? object.get("z").getAsInt() : 0
            );
        }

        /**
         * Writes all six fields under the same keys fromJson reads, so a saved entry reloads with
         * the same values.
         */
        private JsonObject toJson() {
            JsonObject object = new JsonObject();
            object.addProperty("created_at", this.createdAt);
            object.addProperty("claim_id", this.claimId);
            object.addProperty("username", this.username);
            object.addProperty("x", this.x);
            object.addProperty("y", this.y);
            object.addProperty("z", this.z);
            return object;
        }
    }
}
