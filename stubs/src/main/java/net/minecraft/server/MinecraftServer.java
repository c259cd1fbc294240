// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.*;

// The server: its worlds (the overworld, without generator, plus each dimension in the data files,
// made by its chunk generator), the joined players, game rules, scoreboard, recipes (read from the
// data files), and a tick counter. tick() runs one server tick over the worlds. An operator has
// permission level 4, any other player 0.
public class MinecraftServer extends class_1255 {
    private static MinecraftServer current;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_1928 gameRules = new class_1928();
    private final class_269 scoreboard = new class_269();
    private final class_1863 recipeManager = new class_1863();
    private final class_3485 structureTemplateManager = new class_3485();
    private final class_3300 resourceManager = class_3300.ofClassPath(class_3264.field_14190);
    private final class_5219 saveProperties = new class_5219(new class_5268(this));
    /**
     * Every world gets seed 0 here, while the game takes the seed from the world's generation
     * settings.
     */
    private final long seed = 0L;
    private int ticks;

    public MinecraftServer() {
        current = this;
        loadBiomes();
        worlds.put(class_1937.OVERWORLD, new class_3218(this, class_1937.OVERWORLD, null, seed));
        loadDimensions();
        recipeManager.load(readJson("recipe"));
        loadTags("item", class_7923.field_41178, class_7924.field_41197);
        loadTags("block", class_7923.field_41175, class_7924.field_41254);
    }

    // The server last made (the stand-in runs one).
    public static MinecraftServer current() { return current; }

    private Map<class_2960, JsonElement> readJson(String directory) {
        Map<class_2960, JsonElement> jsons = new LinkedHashMap<>();
        resourceManager.method_14488(directory, id -> id.method_12832().endsWith(".json")).forEach((id, resource) -> {
            String path = id.method_12832().substring(directory.length() + 1, id.method_12832().length() - ".json".length());
            try (Reader reader = new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8)) {
                jsons.put(class_2960.method_60655(id.method_12836(), path), JsonParser.parseReader(reader));
            } catch (IOException | RuntimeException e) {
                System.err.println("Couldn't read " + id + ": " + e);
            }
        });
        return jsons;
    }

    // Each biome in the data files becomes an entry of the biome registry.
    private void loadBiomes() {
        class_7923.SimpleRegistry<class_1959> biomes = class_7923.getOrCreate(class_7924.field_41236);
        for (class_2960 id : readJson("worldgen/biome").keySet()) {
            class_5321<class_1959> key = class_5321.method_29179(class_7924.field_41236, id);
            if (!biomes.method_35842(key)) biomes.add(key, new class_1959());
        }
    }

    // Each item and block tag in the data files is bound to the registered entries it lists.
    private <T> void loadTags(String directory, class_2378<T> registry, class_5321<class_2378<T>> key) {
        readJson("tags/" + directory).forEach((id, json) -> {
            class_6862<T> tag = class_6862.method_40092(key, id);
            // Each value is bound only when it names a registered entry, while the game also
            // expands "#" references to other tags.
            for (JsonElement value : json.getAsJsonObject().getAsJsonArray("values")) {
                class_2960 entryId = class_2960.method_12829(value.getAsString());
                if (entryId != null && registry.method_10250(entryId)
                        && registry.method_47983(registry.method_10223(entryId)) instanceof class_6880.class_6883<T> entry) {
                    entry.tags().add(tag);
                }
            }
        });
    }

    // Each dimension in the data files becomes a world, with the chunk generator its "generator" names.
    private void loadDimensions() {
        readJson("dimension").forEach((id, json) -> {
            DataResult<class_2794> generator = JsonOps.INSTANCE.getMap(json).flatMap(map -> map.containsKey("generator")
                    ? class_2794.CODEC.parse(JsonOps.INSTANCE, map.get("generator")) : DataResult.error(() -> "Missing field \"generator\""));
            if (generator.error().isPresent()) {
                System.err.println("Couldn't load dimension " + id + ": " + generator.error().get().message());
                return;
            }
            class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, id);
            worlds.put(key, new class_3218(this, key, generator.result().get(), seed));
        });
    }

    public class_3300 getResourceManager() { return resourceManager; }
    public class_1928 getGameRules() { return gameRules; }
    public class_269 getScoreboard() { return scoreboard; }
    public class_1863 getRecipeManager() { return recipeManager; }
    public class_3485 getStructureTemplateManager() { return structureTemplateManager; }
    public int getPermissionLevel(GameProfile profile) { return playerManager.isOperator(profile) ? 4 : 0; }

    public class_3218 method_30002() { return worlds.get(class_1937.OVERWORLD); }  // getOverworld
    public class_3218 method_3847(class_5321<class_1937> arg0) { return worlds.get(arg0); }  // getWorld
    public Iterable<class_3218> method_3738() { return worlds.values(); }  // getWorlds
    public class_3324 method_3760() { return playerManager; }  // getPlayerManager
    public class_5219 method_27728() { return saveProperties; }  // getSaveProperties
    public int method_3780() { return ticks; }  // getTicks

    // A message for a player: printed, as the stand-in has no client connection.
    public void sendToPlayer(class_3222 player, class_2561 message, boolean overlay) {
        System.out.println((overlay ? "[actionbar] " : "[" + player.method_5820() + "] ") + message.getString());
    }

    public void tick() {
        // Only the counter and the worlds advance here; the game's tick also runs queued tasks and
        // autosaves.
        ticks++;
        for (class_3218 world : worlds.values()) world.tick();
    }
}
