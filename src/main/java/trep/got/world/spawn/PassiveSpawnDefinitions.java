/*
 * Builds extra passive spawn rows for five mount entity types, a deer type and a direwolf type. It
 * checks them together with the creature entries already declared in each biome's JSON, and only
 * then adds them through Fabric's biome modification API. register first calls createDefinitions,
 * which splits the biome list into high-tier, low-tier and general groups, each with its own mount
 * weights. It then calls validateFinalPools, which reads biome JSON and block tag resources from
 * the classpath and asks MapChunkGenerator for each biome's generated surfaces. Any inconsistency
 * throws IllegalStateException before a single spawn is added.
 */
package trep.got.world.spawn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1959;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

import trep.got.world.biome.GotBiomeKeys;
import trep.got.world.gen.MapChunkGenerator;

/** Mount and regional spawn rows added on top of the biome JSON creature pools, validated before registration. */
public final class PassiveSpawnDefinitions {
    /**
     * Surface whitelists for vanilla creatures that appear in biome JSON; validateFinalPools maps
     * each of these entity ids to one set, and any creature id left unmapped skips the surface
     * check.
     */
    private static final Set<String> FARM_ANIMALS = Set.of(
            "minecraft:sheep", "minecraft:cow", "minecraft:pig", "minecraft:chicken", "minecraft:horse");
    private static final Set<String> GRASS = Set.of("minecraft:grass_block");
    private static final Set<String> GOAT = Set.of(
            "minecraft:grass_block", "minecraft:stone", "minecraft:snow", "minecraft:snow_block",
            "minecraft:packed_ice", "minecraft:gravel");
    private static final Set<String> FOX = Set.of(
            "minecraft:grass_block", "minecraft:snow", "minecraft:snow_block",
            "minecraft:podzol", "minecraft:coarse_dirt");
    private static final Set<String> WOLF = Set.of(
            "minecraft:grass_block", "minecraft:snow", "minecraft:snow_block",
            "minecraft:coarse_dirt", "minecraft:podzol");
    private static final Set<String> RABBIT = Set.of(
            "minecraft:grass_block", "minecraft:snow", "minecraft:snow_block", "minecraft:sand");

    private PassiveSpawnDefinitions() {}

    /**
     * Expects the seven entity types in this fixed order, because they are passed positionally to
     * createDefinitions. Validation finishes before the loop, so an invalid table throws without
     * having added any spawn. Each row becomes one addSpawn call whose selector is exactly that
     * row's biome keys, with weight and group size range taken from the row.
     */
    public static void register(
            class_1299<?> sumpter,
            class_1299<?> rouncey,
            class_1299<?> destrier,
            class_1299<?> donkey,
            class_1299<?> packhorse,
            class_1299<?> deer,
            class_1299<?> direwolf) {
        List<SpawnDefinition> definitions = createDefinitions(
                sumpter, rouncey, destrier, donkey, packhorse, deer, direwolf);
        validateFinalPools(definitions);
        for (SpawnDefinition definition : definitions) {
            BiomeModifications.addSpawn(
                    BiomeSelectors.includeByKey(definition.biomes().toArray(class_5321[]::new)),
                    class_1311.field_6294, definition.entityType(), definition.weight(),
                    definition.minCount(), definition.maxCount());
        }
    }

    /**
     * The general list takes every key in GotBiomeKeys.ALL except the sea, the wall, the three
     * Always Winter keys and anything in either tier list. The two tier lists shown share no key,
     * so each remaining biome receives mounts from exactly one of the three addMountDefinitions
     * calls.
     */
    private static List<SpawnDefinition> createDefinitions(
            class_1299<?> sumpter, class_1299<?> rouncey,
            class_1299<?> destrier, class_1299<?> donkey,
            class_1299<?> packhorse, class_1299<?> deer,
            class_1299<?> direwolf) {
        List<class_5321<class_1959>> highTierBiomes = List.of(
                GotBiomeKeys.DORNE, GotBiomeKeys.DORNE_HILLS, GotBiomeKeys.DORNE_OASIS,
                GotBiomeKeys.DORNE_SCRUBLAND, GotBiomeKeys.THE_VALE, GotBiomeKeys.THE_VALE_FOREST,
                GotBiomeKeys.THE_VALE_HILLS, GotBiomeKeys.THE_VALE_FOOTHILL,
                GotBiomeKeys.THE_VALE_VALLEY, GotBiomeKeys.THE_VALE_MEADOW);
        List<class_5321<class_1959>> lowTierBiomes = List.of(
                GotBiomeKeys.THE_NORTH, GotBiomeKeys.THE_NORTH_FOREST,
                GotBiomeKeys.THE_NORTH_HILLS, GotBiomeKeys.THE_NORTH_WOLFSWOOD,
                GotBiomeKeys.THE_RIVERLANDS, GotBiomeKeys.THE_RIVERLANDS_FOREST,
                GotBiomeKeys.THE_RIVERLANDS_HILLS, GotBiomeKeys.THE_RIVERLANDS_MARSH);
        Set<class_5321<class_1959>> specializedBiomes = new HashSet<>(highTierBiomes);
        specializedBiomes.addAll(lowTierBiomes);
        List<class_5321<class_1959>> generalBiomes = GotBiomeKeys.ALL.stream()
                .filter(key -> key != GotBiomeKeys.SEA)
                .filter(key -> key != GotBiomeKeys.THE_WALL)
                .filter(key -> key != GotBiomeKeys.ALWAYS_WINTER)
                .filter(key -> key != GotBiomeKeys.ALWAYS_WINTER_FOREST)
                .filter(key -> key != GotBiomeKeys.ALWAYS_WINTER_HILLS)
                .filter(key -> !specializedBiomes.contains(key))
                .toList();

        List<SpawnDefinition> definitions = new ArrayList<>();
        // Weights are in the order sumpter, rouncey, destrier, donkey, packhorse. In a general
        // biome that is 4, 3, 1, 2, 1, so a sumpter row is four times as likely to be picked as a
        // destrier row. The high tier shifts weight toward rouncey at 5 and destrier at 3, and the
        // low tier favours sumpter at 6.
        addMountDefinitions(definitions, generalBiomes,
                sumpter, rouncey, destrier, donkey, packhorse, 4, 3, 1, 2, 1);
        addMountDefinitions(definitions, highTierBiomes,
                sumpter, rouncey, destrier, donkey, packhorse, 2, 5, 3, 2, 1);
        addMountDefinitions(definitions, lowTierBiomes,
                sumpter, rouncey, destrier, donkey, packhorse, 6, 2, 1, 2, 1);

        definitions.add(new SpawnDefinition("regional deer", List.of(
                GotBiomeKeys.THE_CROWNLANDS, GotBiomeKeys.THE_CROWNLANDS_FOREST,
                GotBiomeKeys.THE_CROWNLANDS_HILLS, GotBiomeKeys.THE_CROWNLANDS_KINGSWOOD,
                GotBiomeKeys.THE_STORMLANDS, GotBiomeKeys.THE_STORMLANDS_FOREST,
                GotBiomeKeys.THE_STORMLANDS_HILLS, GotBiomeKeys.THE_STORMLANDS_RAINWOOD), deer, 5, 2, 4));
        // These four keys also appear in the low-tier mount list; that passes the duplicate check
        // because pairs are keyed by biome together with entity id.
        definitions.add(new SpawnDefinition("North direwolves", List.of(
                GotBiomeKeys.THE_NORTH, GotBiomeKeys.THE_NORTH_FOREST,
                GotBiomeKeys.THE_NORTH_HILLS, GotBiomeKeys.THE_NORTH_WOLFSWOOD), direwolf, 2, 1, 2));
        return List.copyOf(definitions);
    }

    /**
     * Appends five rows that share one biome list and the label mounts, which
     * validateAlwaysWinterMountExclusion relies on. Group sizes are fixed here (sumpter 2 to 4,
     * rouncey 2 to 3, destrier 1 to 2, donkey 1 to 3, packhorse 1 to 2), and only the weights vary
     * per tier.
     */
    private static void addMountDefinitions(
            List<SpawnDefinition> definitions, List<class_5321<class_1959>> biomes,
            class_1299<?> sumpter, class_1299<?> rouncey,
            class_1299<?> destrier, class_1299<?> donkey,
            class_1299<?> packhorse, int sumpterWeight, int rounceyWeight,
            int destrierWeight, int donkeyWeight, int packhorseWeight) {
        definitions.add(new SpawnDefinition("mounts", biomes, sumpter, sumpterWeight, 2, 4));
        definitions.add(new SpawnDefinition("mounts", biomes, rouncey, rounceyWeight, 2, 3));
        definitions.add(new SpawnDefinition("mounts", biomes, destrier, destrierWeight, 1, 2));
        definitions.add(new SpawnDefinition("mounts", biomes, donkey, donkeyWeight, 1, 3));
        definitions.add(new SpawnDefinition("mounts", biomes, packhorse, packhorseWeight, 1, 2));
    }

    /**
     * Order matters: the matrix and Always Winter checks run first. After that, all biome JSON
     * pairs are registered before any Java row, so a collision message names biome JSON as the
     * earlier source. Every biome resource is read again here after being read once in the matrix
     * check.
     */
    private static void validateFinalPools(List<SpawnDefinition> definitions) {
        validateGeneratorSurfaceMatrix(definitions);
        validateAlwaysWinterMountExclusion(definitions);
        // Maps each biome and entity id pair to the first source that claimed it.
        Map<SpawnPair, String> owners = new LinkedHashMap<>();
        Map<String, Set<String>> spawnSurfaces = new HashMap<>();
        Set<String> mountSurfaces = readBlockTag("mounts_spawnable_on");
        Set<String> deerSurfaces = readBlockTag("deer_spawnable_on");
        Set<String> direwolfSurfaces = readBlockTag("direwolves_spawnable_on");
        // All five farm animals share the single grass set.
        for (String farmAnimal : FARM_ANIMALS) {
            spawnSurfaces.put(farmAnimal, GRASS);
        }
        spawnSurfaces.put("minecraft:goat", GOAT);
        spawnSurfaces.put("minecraft:fox", FOX);
        spawnSurfaces.put("minecraft:wolf", WOLF);
        spawnSurfaces.put("minecraft:rabbit", RABBIT);

        for (class_5321<class_1959> biome : GotBiomeKeys.ALL) {
            for (String entityId : readBiomeCreatures(biome)) {
                registerPair(owners, new SpawnPair(biome, entityId), "biome JSON");
                validateSurfaceCompatibility(biome, entityId, spawnSurfaces.get(entityId));
            }
        }
        for (SpawnDefinition definition : definitions) {
            class_2960 entityId = class_7923.field_41177.method_10221(definition.entityType());
            String entityIdString = entityId.toString();
            // Java rows pick their surface set by registry id: agob:deer and agob:direwolf get
            // their own tags, and every other entity, including all five mounts, is checked
            // against the mounts tag. These sets are read from the same tag file paths that back
            // the tags in PassiveSpawnRules.
            Set<String> allowedSurfaces = "agob:deer".equals(entityIdString) ? deerSurfaces
                    : "agob:direwolf".equals(entityIdString) ? direwolfSurfaces : mountSurfaces;
            // Rejects a weight of zero or less, a minimum below 1, or a maximum under the minimum;
            // a minimum equal to the maximum, such as 1 to 1, is accepted.
            if (definition.weight() <= 0 || definition.minCount() <= 0
                    || definition.maxCount() < definition.minCount()) {
                throw new IllegalStateException("Invalid passive spawn counts for " + entityIdString
                        + " in " + definition.source());
            }
            // Each biome of the row is registered separately, so a row listing a biome twice, or
            // two rows giving the same entity the same biome, throws.
            for (class_5321<class_1959> biome : definition.biomes()) {
                registerPair(owners, new SpawnPair(biome, entityIdString), "Java " + definition.source());
                validateSurfaceCompatibility(biome, entityIdString, allowedSurfaces);
            }
        }
    }

    /**
     * Returns the type strings of the creature array under spawners in the biome's JSON resource,
     * located from the biome key. A missing file throws. A file with no spawners object or no
     * creature array yields an empty list, which the matrix check treats as a biome without
     * creature declarations.
     */
    private static List<String> readBiomeCreatures(class_5321<class_1959> biome) {
        String path = "data/agob/worldgen/biome/" + biome.method_29177().method_12832() + ".json";
        try (InputStream stream = PassiveSpawnDefinitions.class.getClassLoader().getResourceAsStream(path)) {
            if (stream == null) {
                throw new IllegalStateException("Missing AGoB biome spawn source " + path);
            }
            try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                JsonObject spawners = root.has("spawners") ? root.getAsJsonObject("spawners") : null;
                JsonArray creatures = spawners != null && spawners.has("creature")
                        ? spawners.getAsJsonArray("creature") : null;
                if (creatures == null) {
                    return List.of();
                }
                List<String> entityIds = new ArrayList<>();
                for (JsonElement creature : creatures) {
                    entityIds.add(creature.getAsJsonObject().get("type").getAsString());
                }
                return List.copyOf(entityIds);
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to validate AGoB biome spawn source " + path, exception);
        }
    }

    /**
     * Reads a block tag file as a flat set of block ids. Entries must be plain strings; objects
     * and tag references starting with # throw, because the surface checks compare only literal
     * ids against generator substrates. An empty list also throws, since it would make every
     * surface check for that tag fail.
     */
    private static Set<String> readBlockTag(String tagPath) {
        String path = "data/agob/tags/block/" + tagPath + ".json";
        try (InputStream stream = PassiveSpawnDefinitions.class.getClassLoader().getResourceAsStream(path)) {
            if (stream == null) {
                throw new IllegalStateException("Missing AGoB passive spawn surface tag " + path);
            }
            try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                JsonArray values = root.getAsJsonArray("values");
                Set<String> blockIds = new LinkedHashSet<>();
                for (JsonElement value : values) {
                    if (!value.isJsonPrimitive() || value.getAsString().startsWith("#")) {
                        throw new IllegalStateException(
                                "Passive spawn surface tags must contain direct block IDs: " + path);
                    }
                    blockIds.add(value.getAsString());
                }
                if (blockIds.isEmpty()) {
                    throw new IllegalStateException("Passive spawn surface tag is empty: " + path);
                }
                return Set.copyOf(blockIds);
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to validate AGoB passive spawn surface tag " + path, exception);
        }
    }

    /**
     * putIfAbsent returns the source already stored, so the first claimant keeps the pair and the
     * second triggers an error naming both.
     */
    private static void registerPair(Map<SpawnPair, String> owners, SpawnPair pair, String source) {
        String previousSource = owners.putIfAbsent(pair, source);
        if (previousSource != null) {
            throw new IllegalStateException("Duplicate passive spawn " + pair.entityId()
                    + " in " + pair.biome().method_29177() + " from " + previousSource + " and " + source);
        }
    }

    /**
     * Passes when at least one substrate the generator reports for the biome is in the allowed
     * set. For example, if a biome reported only sand, a wolf there would fail while a rabbit
     * would pass. A null set means no rule exists for that entity, and the check is skipped.
     */
    private static void validateSurfaceCompatibility(
            class_5321<class_1959> biome, String entityId, Set<String> allowedSurfaces) {
        if (allowedSurfaces == null) {
            return;
        }
        Set<String> generatedSurfaces = MapChunkGenerator.finalPassiveSpawnSubstrates(biome);
        if (generatedSurfaces.stream().noneMatch(allowedSurfaces::contains)) {
            throw new IllegalStateException("Passive spawn " + entityId
                    + " has no compatible generated surface in " + biome.method_29177());
        }
    }

    /**
     * Checks the generator's side of the contract. The biome list must have exactly 65 entries
     * with no repeated id, and every biome that will hold creatures, either from its JSON or from
     * a Java row, must report a non-empty substrate set. It ends with the generator's own northern
     * surface audit.
     */
    private static void validateGeneratorSurfaceMatrix(List<SpawnDefinition> definitions) {
        if (GotBiomeKeys.ALL.size() != 65) {
            throw new IllegalStateException("Passive spawn surface matrix expected 65 AGoB biomes, found "
                    + GotBiomeKeys.ALL.size());
        }
        Set<class_5321<class_1959>> biomesWithCreatures = new HashSet<>();
        for (class_5321<class_1959> biome : GotBiomeKeys.ALL) {
            if (!readBiomeCreatures(biome).isEmpty()) {
                biomesWithCreatures.add(biome);
            }
        }
        // Java rows count as creature declarations too, so a biome with an empty JSON pool but a
        // mount row still needs substrates.
        for (SpawnDefinition definition : definitions) {
            biomesWithCreatures.addAll(definition.biomes());
        }
        Set<class_2960> biomeIds = new HashSet<>();
        for (class_5321<class_1959> biome : GotBiomeKeys.ALL) {
            if (!biomeIds.add(biome.method_29177())) {
                throw new IllegalStateException("Duplicate AGoB biome in passive spawn surface matrix: " + biome.method_29177());
            }
            // A biome with no substrates is accepted only when nothing spawns in it.
            if (MapChunkGenerator.finalPassiveSpawnSubstrates(biome).isEmpty()
                    && biomesWithCreatures.contains(biome)) {
                throw new IllegalStateException(
                        "Empty final passive spawn substrate contract for biome with CREATURE declarations: "
                                + biome.method_29177());
            }
        }
        MapChunkGenerator.auditNorthernPassiveSpawnSurfaces();
    }

    /**
     * Only rows labelled mounts are inspected, so deer or direwolf rows may name Always Winter
     * biomes. createDefinitions already filters these keys out of the general list, so this throws
     * only if a tier list itself gains one of them.
     */
    private static void validateAlwaysWinterMountExclusion(List<SpawnDefinition> definitions) {
        Set<class_5321<class_1959>> alwaysWinter = Set.of(GotBiomeKeys.ALWAYS_WINTER,
                GotBiomeKeys.ALWAYS_WINTER_FOREST, GotBiomeKeys.ALWAYS_WINTER_HILLS);
        for (SpawnDefinition definition : definitions) {
            if ("mounts".equals(definition.source())
                    && definition.biomes().stream().anyMatch(alwaysWinter::contains)) {
                throw new IllegalStateException("Always Winter mount exclusion is an intentional balance rule");
            }
        }
    }

    /**
     * One weighted row. source labels error messages and marks mount rows, biomes are the keys the
     * Fabric selector includes, and the counts are checked in validateFinalPools.
     */
    private record SpawnDefinition(
            String source, List<class_5321<class_1959>> biomes,
            class_1299<?> entityType, int weight, int minCount, int maxCount) {}

    /**
     * Key for duplicate detection; the entity is stored as a registry id string so that biome JSON
     * types and Java entity types compare alike.
     */
    private record SpawnPair(class_5321<class_1959> biome, String entityId) {}
}
