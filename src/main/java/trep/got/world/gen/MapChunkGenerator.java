/*
 * Generates terrain, caves, ores, decoration, snow and roads drawn from a map image for a world
 * spanning y −64 to 319, then places castle plans, wild structures, template foliage and wild
 * crops in a later feature step. Each column becomes a ColumnProfile built from its biome style,
 * neighbour-blended terrain settings, three-pass smoothing, coastal shelving and a step limit.
 * method_12088 writes these profiles, then runs decoration, climate and road passes in that order
 * before updating heightmaps. A per-call GenerationCache memoises biome, height and coast lookups.
 * Shared static state is limited to the noise instances, lock-guarded attempt counters and a
 * volatile flag that makes template validation run once.
 */
package trep.got.world.gen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.longs.Long2DoubleOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.IntStream;

import net.minecraft.class_1923;
import net.minecraft.class_1948;
import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2246;
import net.minecraft.class_2320;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2382;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2488;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_2769;
import net.minecraft.class_2791;
import net.minecraft.class_2794;
import net.minecraft.class_2893;
import net.minecraft.class_2902;
import net.minecraft.class_2919;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3233;
import net.minecraft.class_3341;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3532;
import net.minecraft.class_3541;
import net.minecraft.class_3793;
import net.minecraft.class_4543;
import net.minecraft.class_4966;
import net.minecraft.class_5138;
import net.minecraft.class_5321;
import net.minecraft.class_5539;
import net.minecraft.class_5819;
import net.minecraft.class_5820;
import net.minecraft.class_6544;
import net.minecraft.class_6673;
import net.minecraft.class_6748;
import net.minecraft.class_6880;
import net.minecraft.class_6910;
import net.minecraft.class_6916;
import net.minecraft.class_7138;
import net.minecraft.class_7923;
import trep.got.GotMod;
import trep.got.castle.CastleWorldState;
import trep.got.kingdom.Kingdom;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotCastles;
import trep.got.registry.GotKingdoms;
import trep.got.troop.DynamicTroopRegistry;
import trep.got.troop.HireableCampDefinition;
import trep.got.world.biome.GotBiomeKeys;
import trep.got.world.map.MapImage;
import trep.got.world.map.RoadMapHelper;
import trep.got.world.structure.cache.CastlePlanCache;
import trep.got.world.structure.castle.CastleWorldgenPlan;
import trep.got.world.structure.castle.CastleWorldgenStructureApplier;
import trep.got.world.structure.castle.DynamicCastleCoreApplier;
import trep.got.world.structure.castle.DynamicCastleTerrainApplier;
import trep.got.world.structure.castle.DynamicCastleWallApplier;
import trep.got.world.structure.index.CastleChunkIndex;

/**
 * Terrain shape depends only on x, z and the biome source. The noise instances below have fixed
 * seeds and method_12088 never reads a world seed, while the feature-step randomness mixes in
 * region.method_8412().
 */
public class MapChunkGenerator extends class_2794 {

    /**
     * Aggregates structure placement attempts under one key per type, result and reason. Repeated
     * attempts bump count and overwrite the sample fields, so after many attempts the samples
     * describe only the most recent one.
     */
    private static final class CustomStructureLogCounter {
        private final String structureType;
        private final String result;
        private final String reason;
        private int count;
        private int sampleWorldX;
        private int sampleWorldZ;
        private int sampleChunkX;
        private int sampleChunkZ;
        /**
         * Sample text fields start as "n/a". logCustomStructureAttempt writes "n/a" again whenever
         * its origin, template or detail argument is null or blank.
         */
        private String sampleOrigin = "n/a";
        private String sampleTemplate = "n/a";
        private String sampleDetail = "n/a";

        private CustomStructureLogCounter(String structureType, String result, String reason) {
            this.structureType = structureType;
            this.result = result;
            this.reason = reason;
        }
    }

    /**
     * Result of sampleNorthernSurfaceAudit for one style. sampleCount is the 64 by 64 grid, so
     * 4096, and fingerprint hashes every sampled surface id in grid order; the determinism check
     * compares that hash.
     */
    public record NorthernSurfaceAudit(
            int sampleCount,
            int exposedGrassCount,
            int occupiedRegionCount,
            int roadGrassCount,
            long fingerprint
    ) {
    }

    /**
     * When true, method_12110 applies indexed castle plans first and returns early in any chunk
     * where one was applied, so such chunks receive neither a wild structure nor custom foliage.
     */
    private static final boolean CHUNK_NATIVE_CASTLE_SURFACE_ENABLED = true;
    /**
     * Paths of every registered biome key. getStyle only sends a path to styleForBiomePath when it
     * is listed here, so an unlisted path falls back to VOLANTIS instead of reaching that method's
     * exception.
     */
    private static final Set<String> KNOWN_BIOME_PATHS = Set.copyOf(GotBiomeKeys.ALL.stream()
            .map(key -> key.method_29177().method_12832())
            .toList());

    /**
     * Only the biome source is serialized, under "biome_source". Heights, noise seeds and block
     * choices are constants, so two decoded generators differ only by their biome source.
     */
    public static final MapCodec<MapChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    class_1966.field_24713.fieldOf("biome_source").forGetter(generator -> generator.field_12761))
            .apply(instance, MapChunkGenerator::new));

    /**
     * Bottom of the world and the row that always receives BEDROCK. With WORLD_HEIGHT 384 the top
     * row is −64 + 384 − 1 = 319, which equals TOP_Y, and method_26261 indexes its array by y −
     * MIN_Y.
     */
    private static final int MIN_Y = -64;

    private static final int WORLD_HEIGHT = 384;

    /**
     * Reported sea level. land(), the sea profile and the coastal clamps write the same value 63
     * as a literal, so changing only this constant would not move the water surface.
     */
    private static final int SEA_LEVEL = 63;

    private static final int TOP_Y = 319;

    /**
     * Block-state constants are compared with == throughout, for example column.surfaceBlock ==
     * GRASS, so such a check only matches this very instance. States that may carry other property
     * values are tested with method_27852 instead.
     */
    private static final class_2680 AIR = class_2246.field_10124.method_9564();

    private static final class_2680 BEDROCK = class_2246.field_9987.method_9564();

    private static final class_2680 STONE = class_2246.field_10340.method_9564();

    private static final class_2680 DEEPSLATE = class_2246.field_28888.method_9564();

    private static final class_2680 DIRT = class_2246.field_10566.method_9564();

    private static final class_2680 DIRT_PATH = class_2246.field_10194.method_9564();

    private static final class_2680 COARSE_DIRT = class_2246.field_10253.method_9564();

    private static final class_2680 GRASS = class_2246.field_10219.method_9564();

    private static final class_2680 PODZOL = class_2246.field_10520.method_9564();

    private static final class_2680 SAND = class_2246.field_10102.method_9564();

    private static final class_2680 RED_SAND = class_2246.field_10534.method_9564();

    private static final class_2680 GRAVEL = class_2246.field_10255.method_9564();

    private static final class_2680 CLAY = class_2246.field_10460.method_9564();

    private static final class_2680 WATER = class_2246.field_10382.method_9564();

    private static final class_2680 LAVA = class_2246.field_10164.method_9564();

    private static final class_2680 ICE = class_2246.field_10295.method_9564();

    private static final class_2680 SNOW = class_2246.field_10491.method_9564();

    private static final class_2680 PACKED_ICE = class_2246.field_10225.method_9564();

    private static final class_2680 BLUE_ICE = class_2246.field_10384.method_9564();

    private static final class_2680 GRANITE = class_2246.field_10474.method_9564();

    private static final class_2680 DIORITE = class_2246.field_10508.method_9564();

    private static final class_2680 ANDESITE = class_2246.field_10115.method_9564();

    private static final class_2680 TUFF = class_2246.field_27165.method_9564();

    /**
     * Custom stone states from GotBlocks serve as surface, subsurface and cluster blocks. MARBLE,
     * SILTSTONE and LIMESTONE surfaces also carry the same block into the subsurface.
     */
    private static final class_2680 LIMESTONE = GotBlocks.LIMESTONE.method_9564();

    private static final class_2680 SILTSTONE = GotBlocks.SILTSTONE.method_9564();

    private static final class_2680 ASH_STONE = GotBlocks.ASH_STONE.method_9564();

    private static final class_2680 CHARRED_STONE = GotBlocks.CHARRED_STONE.method_9564();

    private static final class_2680 MARBLE = GotBlocks.MARBLE.method_9564();

    private static final class_2680 MOSSY_MARBLE = GotBlocks.MOSSY_MARBLE.method_9564();

    private static final class_2680 BLUESTONE = GotBlocks.BLUESTONE.method_9564();

    private static final class_2680 VOLCANIC_STONE = GotBlocks.VOLCANIC_STONE.method_9564();

    /**
     * Crop states returned by wildCropState; wildCropSpacing and wildCropChance tell them apart by
     * identity.
     */
    private static final class_2680 WILD_TOMATO = GotBlocks.WILD_TOMATO.method_9564();

    private static final class_2680 WILD_ORANGE = GotBlocks.WILD_ORANGE.method_9564();

    private static final class_2680 WILD_TURNIP = GotBlocks.WILD_TURNIP.method_9564();

    private static final class_2680 WILD_CHAMPIGNON = GotBlocks.WILD_CHAMPIGNON.method_9564();

    private static final class_2680 COBBLESTONE = class_2246.field_10445.method_9564();

    private static final class_2680 BLACKSTONE = class_2246.field_23869.method_9564();

    private static final class_2680 BASALT = class_2246.field_22091.method_9564();

    private static final class_2680 MOSSY_COBBLESTONE = class_2246.field_9989.method_9564();

    /**
     * Every noise instance has a fixed seed and is shared by all generator instances. sample
     * divides coordinates by a scale, so one instance serves many features at different scales and
     * offsets, and changing a seed shifts all of those features together.
     */
    private static final class_3541 BROAD_NOISE = new class_3541(class_5819.method_43049(12648430L));

    /**
     * Ridge noise is used as |value|^1.35 (1.2 on the sea floor), which keeps it in 0 to 1 and
     * flattens small values; for example 0.5 becomes about 0.39.
     */
    private static final class_3541 RIDGE_NOISE = new class_3541(class_5819.method_43049(659918L));

    private static final class_3541 DETAIL_NOISE = new class_3541(class_5819.method_43049(48879L));

    /**
     * Micro noise reaches buildColumnProfile unnormalised, so surface thresholds such as micro >
     * 0.72 compare against the raw value, while the jitter and shoreline code normalise it first.
     */
    private static final class_3541 MICRO_NOISE = new class_3541(class_5819.method_43049(53374L));

    private static final class_3541 DECORATION_NOISE = new class_3541(class_5819.method_43049(20970L));

    private static final class_3541 TREE_NOISE = new class_3541(class_5819.method_43049(32485L));

    /**
     * Four cave noises are sampled in 3D with different coordinate swaps and offsets.
     * spaghettiCaveCarves takes minimums of their absolute values, and noise A also gates whole
     * cave provinces at scale 310.
     */
    private static final class_3541 CAVE_NOISE_A = new class_3541(class_5819.method_43049(829153L));

    private static final class_3541 CAVE_NOISE_B = new class_3541(class_5819.method_43049(829154L));

    private static final class_3541 CAVE_NOISE_C = new class_3541(class_5819.method_43049(829155L));

    private static final class_3541 CAVE_NOISE_D = new class_3541(class_5819.method_43049(829156L));

    /**
     * Ore noise drives all five stages of matchesOreBlob and the stone-to-deepslate dither between
     * y 1 and 8.
     */
    private static final class_3541 ORE_NOISE = new class_3541(class_5819.method_43049(44625L));

    /**
     * Cave room cells are 96 blocks wide. caveNodeX and caveNodeZ place a node 18 plus up to 60
     * blocks into its cell, so nodes sit between 18 and 78, leaving this margin of 18 on each
     * side; those methods write both values as literals.
     */
    private static final int CAVE_CELL_SIZE = 96;

    private static final int CAVE_CELL_MARGIN = 18;

    /**
     * Shaft cells are 192 blocks wide. caveShaftCarves places a shaft centre 32 to 160 blocks into
     * its cell and writes 192 as a literal.
     */
    private static final int CAVE_SHAFT_CELL_SIZE = 192;

    /**
     * Scales of the first spaghetti noise family, 92 across and 38 vertically. The y × 2 passed to
     * sample3d makes the effective vertical scale 19 blocks, which stretches tunnels sideways.
     */
    private static final double CAVE_SPAGHETTI_HORIZONTAL_SCALE = 92.0D;

    private static final double CAVE_SPAGHETTI_VERTICAL_SCALE = 38.0D;

    /**
     * Cell sizes of the stone-variant clusters (32 by 18 by 32) and, below, of the gravel clusters
     * (40 by 16 by 40). stoneVariantCluster and gravelCluster use the same numbers as literals,
     * and each cell holds at most one ellipsoid.
     */
    private static final int STONE_CLUSTER_HORIZONTAL_SIZE = 32;

    private static final int STONE_CLUSTER_VERTICAL_SIZE = 18;

    private static final int GRAVEL_CLUSTER_HORIZONTAL_SIZE = 40;

    private static final int GRAVEL_CLUSTER_VERTICAL_SIZE = 16;

    /**
     * Neighbours four blocks away on each axis. limitSurfaceStepDelta bounds a column's height by
     * the height of each of these neighbours.
     */
    private static final int[][] CARDINAL_FOUR_BLOCK_OFFSETS = new int[][]{{-4, 0}, {4, 0}, {0, -4}, {0, 4}};

    /**
     * Road map image path and colour. RoadMapHolder loads the same path, and the road tests pass
     * the same colour as a literal with a 0.24 tolerance.
     */
    private static final String ROAD_MAP_RESOURCE = "assets/agob/map_road.png";
    private static final int ROAD_COLOR = 0xC8B76C;

    /**
     * Stone at or below y 0 turns fully to deepslate, and stone from y 1 to 8 is dithered.
     * applyStoneDepthTransition uses these bounds as literals.
     */
    private static final int DEEPSLATE_FULL_Y = 0;

    private static final int DEEPSLATE_TRANSITION_TOP_Y = 8;

    /**
     * Limits for natural template placement: at most 2 blocks cut, a resolved floor within 10 of
     * the anchor floor, and sampled relief within 12. The short placeCustomNaturalStructure
     * overload passes these same numbers.
     */
    private static final int NATURAL_STRUCTURE_MAX_CUT_DEPTH = 2;

    private static final int NATURAL_STRUCTURE_MAX_FLOOR_DELTA = 10;

    private static final int NATURAL_STRUCTURE_MAX_TERRAIN_DELTA = 12;

    /**
     * Snowy limits are looser (4, 18, 20); the snowy spruce call passes 18, 20 and 4 directly.
     */
    private static final int SNOWY_STRUCTURE_MAX_CUT_DEPTH = 4;

    private static final int SNOWY_STRUCTURE_MAX_FLOOR_DELTA = 18;

    private static final int SNOWY_STRUCTURE_MAX_TERRAIN_DELTA = 20;

    /**
     * Wild structures get one anchor chunk per 24 by 24 chunk region, chosen at least 3 chunks
     * from the region's edges. isWildStructureAnchorChunk computes this with the literals 24 and
     * 24 − 6.
     */
    private static final int WILD_STRUCTURE_REGION_SPACING_CHUNKS = 24;

    private static final int WILD_STRUCTURE_REGION_BORDER_CHUNKS = 3;

    /**
     * Chunks of clearance around a wild structure's box when isReservedWildStructureArea looks for
     * castle claims; that method subtracts and adds 2 directly.
     */
    private static final int WILD_STRUCTURE_CASTLE_BUFFER_CHUNKS = 2;

    /**
     * Floor and relief limits that tryPlaceWildStructure passes as 7 and 9.
     */
    private static final int WILD_STRUCTURE_MAX_FLOOR_DELTA = 7;

    private static final int WILD_STRUCTURE_MAX_TERRAIN_DELTA = 9;

    /**
     * Sample count after which CachedMotionBlockingSurfaceSampler drops its caches;
     * motionBlockingSurfaceSampler passes 2048 directly.
     */
    private static final int MOTION_BLOCKING_SAMPLE_CACHE_WINDOW = 2048;

    /**
     * Hireable camps use 200 by 200 chunk regions with anchors at least 25 chunks from each edge.
     * hireableCampAnchorChunkCoordinate uses these numbers as literals.
     */
    private static final int HIREABLE_CAMP_REGION_SPACING_CHUNKS = 200;
    private static final int HIREABLE_CAMP_REGION_BORDER_CHUNKS = 25;
    private static final int HIREABLE_CAMP_MAX_FLOOR_DELTA = 8;
    private static final int HIREABLE_CAMP_MAX_TERRAIN_DELTA = 10;

    /**
     * Length of one attempt-counting window; flushCustomStructureAttemptLogs compares against
     * 10_000 directly.
     */
    private static final long CUSTOM_STRUCTURE_LOG_WINDOW_MS = 10000L;

    /**
     * Guards CUSTOM_STRUCTURE_LOG_COUNTS and customStructureLogWindowStartMs. Both are static,
     * shared by every generator instance and plain non-concurrent fields, so every read and write
     * of them must hold this lock.
     */
    private static final Object CUSTOM_STRUCTURE_LOG_LOCK = new Object();

    private static final Map<String, CustomStructureLogCounter> CUSTOM_STRUCTURE_LOG_COUNTS = new HashMap<>();

    /**
     * Start of the current counting window. It is set at class load and reset whenever a flush
     * clears the counters.
     */
    private static long customStructureLogWindowStartMs = System.currentTimeMillis();

    /**
     * Set once all template lists have been checked. It is volatile so that a thread reading true
     * can skip the lock in validateCustomNaturalStructureTemplates.
     */
    private static volatile boolean customNaturalTemplatesValidated = false;

    /**
     * Template paths under namespace "agob"; placeCustomNaturalStructure picks one uniformly with
     * the random it is given.
     */
    private static final List<String> CUSTOM_OAK_TREE_STRUCTURES = List.of(
            "new/oak_tree/oak_tree_1",
            "new/oak_tree/oak_tree_2",
            "new/oak_tree/oak_tree_3",
            "new/oak_tree/oak_tree_4",
            "new/oak_tree/oak_tree_5",
            "new/oak_tree/oak_tree_6",
            "new/oak_tree/oak_tree_7",
            "new/oak_tree/oak_tree_8",
            "new/oak_tree/oak_tree_9",
            "new/oak_tree/oak_tree_10",
            "new/oak_tree/oak_tree_11",
            "new/oak_tree/oak_tree_12",
            "new/oak_tree/oak_tree_13",
            "new/oak_tree/oak_tree_14",
            "new/oak_tree/oak_tree_15",
            "new/oak_tree/oak_tree_16",
            "new/oak_tree/oak_tree_17",
            "new/oak_tree/oak_tree_18",
            "new/oak_tree/oak_tree_19",
            "new/oak_tree/oak_tree_20",
            "new/oak_tree/oak_tree_21",
            "new/oak_tree/oak_tree_22",
            "new/oak_tree/oak_tree_23",
            "new/oak_tree/oak_tree_24",
            "new/oak_tree/oak_tree_25",
            "new/oak_tree/oak_tree_26",
            "new/oak_tree/oak_tree_27",
            "new/oak_tree/oak_tree_28",
            "new/oak_tree/oak_tree_29",
            "new/oak_tree/oak_tree_30",
            "new/oak_tree/oak_tree_31",
            "new/oak_tree/oak_tree_32",
            "new/oak_tree/oak_tree_33",
            "new/oak_tree/oak_tree_34",
            "new/oak_tree/oak_tree_35",
            "new/oak_tree/oak_tree_36",
            "new/oak_tree/oak_tree_37",
            "new/oak_tree/oak_tree_38",
            "new/oak_tree/oak_tree_39",
            "new/oak_tree/oak_tree_40",
            "new/oak_tree/oak_tree_41",
            "new/oak_tree/oak_tree_42",
            "new/oak_tree/oak_tree_43",
            "new/oak_tree/oak_tree_44",
            "new/oak_tree/oak_tree_45",
            "new/oak_tree/oak_tree_46",
            "new/oak_tree/oak_tree_47",
            "new/oak_tree/oak_tree_48",
            "new/oak_tree/oak_tree_49",
            "new/oak_tree/oak_tree_50"
    );

    private static final List<String> CUSTOM_SNOWY_ROCK_STRUCTURES = List.of(
            "new/snowy_rock_1",
            "new/snowy_rock_2",
            "new/snowy_rock_3"
    );

    private static final List<String> CUSTOM_SNOWY_SPRUCE_STRUCTURES = List.of(
            "new/snowy_spruce_tree_1",
            "new/snowy_spruce_tree_2"
    );

    /**
     * Builds the paths nature_pack_1 through nature_pack_44 inclusive, so 44 paths.
     */
    private static final List<String> CUSTOM_NATURE_PACK_STRUCTURES = IntStream.rangeClosed(1, 44)
            .mapToObj(index -> "new/nature_pack/nature_pack_" + index)
            .toList();

    /**
     * Wild templates. All three share the wild_structure type, so jitter, clamping and reservation
     * rules treat them alike.
     */
    private static final List<String> CUSTOM_WILD_STRUCTURES = List.of(
            "wild/wild_camp",
            "wild/wild_tower_1",
            "wild/wild_tower_2"
    );

    /**
     * Passes the biome source to the superclass; the codec reads it back from field_12761.
     */
    public MapChunkGenerator(class_1966 biomeSource) {
        super(biomeSource);
    }

    /**
     * Block ids on which passive mobs may spawn in the given biome; grass styles
     * outside the wall also accept road surfaces.
     */
    public static Set<String> finalPassiveSpawnSubstrates(class_5321<class_1959> biome) {
        // Only the path is read and the namespace is ignored. styleForBiomePath throws for a path
        // it does not map, unlike getStyle, which falls back to VOLANTIS.
        String biomePath = biome.method_29177().method_12832();
        BiomeStyle style = styleForBiomePath(biomePath);
        // Sea columns hold water over the floor, so no substrate is offered.
        if (style == BiomeStyle.SEA) {
            return Set.of();
        }
        // Always-winter columns are covered by placeNorthernSnow, so snow is the only substrate
        // reported, whatever the base surface.
        if (isAlwaysWinterStyle(style)) {
            return Set.of("minecraft:snow");
        }
        // In north styles, columns outside grass clearings receive snow, clearings stay grass, and
        // road columns become dirt path or coarse dirt, so these four ids cover what such columns
        // can end up showing.
        if (isNorthStyle(style)) {
            return Set.of(
                    "minecraft:snow",
                    "minecraft:grass_block",
                    "minecraft:dirt_path",
                    "minecraft:coarse_dirt"
            );
        }

        // Other styles start from the block ids their surfaces can show. Only grass styles get
        // road ids added below, because applyRoadOverlay only rewrites grass columns.
        Set<String> base = basePassiveSpawnSubstrates(style);
        // Example: THE_VALE_VALLEY's {grass_block} becomes {grass_block, dirt_path, coarse_dirt},
        // while DORNE's set has no grass and is returned unchanged.
        boolean naturalPassiveStyle = base.contains("minecraft:grass_block")
                && style != BiomeStyle.WALL;
        if (!naturalPassiveStyle) {
            return base;
        }

        Set<String> withRoads = new HashSet<>(base);
        withRoads.add("minecraft:dirt_path");
        withRoads.add("minecraft:coarse_dirt");
        // Returns an unmodifiable copy, matching the unmodifiable Set.of results of the other
        // branches.
        return Set.copyOf(withRoads);
    }

    /**
     * Runs sampleNorthernSurfaceAudit twice per north style at a style-specific origin and throws
     * on the first failed rule, so it returns only when all four styles pass.
     */
    public static Map<String, NorthernSurfaceAudit> auditNorthernPassiveSpawnSurfaces() {
        Map<String, NorthernSurfaceAudit> audits = new LinkedHashMap<>();
        BiomeStyle[] styles = {
                BiomeStyle.THE_NORTH,
                BiomeStyle.THE_NORTH_FOREST,
                BiomeStyle.THE_NORTH_HILLS,
                BiomeStyle.THE_NORTH_WOLFSWOOD
        };
        for (int styleIndex = 0; styleIndex < styles.length; styleIndex++) {
            BiomeStyle style = styles[styleIndex];
            // Origins step apart per style: index 0 samples from (−1536, 2048) and index 1 from
            // (−649, 1435). Each style is therefore checked over a different 256 by 256 block
            // area.
            int originX = -1536 + styleIndex * 887;
            int originZ = 2048 - styleIndex * 613;
            NorthernSurfaceAudit first = sampleNorthernSurfaceAudit(style, originX, originZ);
            // A second identical call must give the same fingerprint; any state that changed the
            // samples between calls would fail this.
            NorthernSurfaceAudit second = sampleNorthernSurfaceAudit(style, originX, originZ);
            if (first.fingerprint() != second.fingerprint()) {
                throw new IllegalStateException("North passive-spawn surface sampling is not deterministic for " + style);
            }
            // Requires grass on at least one fiftieth of the samples (4096 / 50 = 81 with integer
            // division) and in at least 8 of the 16 grid regions, so clearings must be both
            // present and spread out.
            if (first.exposedGrassCount() < first.sampleCount() / 50
                    || first.occupiedRegionCount() < 8) {
                throw new IllegalStateException("North passive-spawn grass clearings are not spatially distributed for "
                        + style + ": " + first);
            }
            // No sample may keep grass under the road rule.
            if (first.roadGrassCount() != 0) {
                throw new IllegalStateException("Canonical roads retain grass passive-spawn substrate for "
                        + style + ": " + first);
            }
            // Keys are lowercase style names such as "the_north_hills". Map.copyOf returns an
            // unmodifiable map whose iteration order is unspecified, so the LinkedHashMap order is
            // not passed on to callers.
            audits.put(style.name().toLowerCase(Locale.ROOT), first);
        }
        return Map.copyOf(audits);
    }

    /**
     * Returns the codec so the generator can be serialized together with its biome source.
     */
    protected MapCodec<? extends class_2794> method_28506() {
        return CODEC;
    }

    /**
     * Takes a carverStep yet does nothing; caves are cut during the terrain fill by
     * shouldCarveCave instead.
     */
    public void method_12108(class_3233 region, long seed, class_7138 noiseConfig, class_4543 biomeAccess, class_5138 structureAccessor, class_2791 chunk, class_2893.class_2894 carverStep) {
    }

    /**
     * Feature step. Castle plans take the chunk outright; otherwise one wild structure may be
     * placed, and custom foliage and crops run only when no wild structure was placed in the
     * chunk.
     */
    public void method_12110(class_3233 region, class_5138 structureAccessor, class_7138 noiseConfig, class_2791 chunk) {
        boolean placedCastle = CHUNK_NATIVE_CASTLE_SURFACE_ENABLED && applyChunkNativeCastles(region, chunk);
        if (placedCastle) {
            return;
        }
        boolean placedWildStructure = tryPlaceWildStructure(region, chunk);
        if (!placedWildStructure) {
            addCustomFoliage(region, chunk);
        }
    }

    /**
     * Applies every indexed castle plan that touches the chunk and whose layout CastlePlanCache
     * reports as pinned. Returns true if at least one plan was applied, so chunks whose plans are
     * all unpinned still get natural features.
     */
    private boolean applyChunkNativeCastles(class_3233 region, class_2791 chunk) {
        class_1923 chunkPos = region.method_33561();
        List<CastleWorldgenPlan> castlePlans = CastleChunkIndex.plansIntersectingChunk(region.method_8410(), chunkPos);
        if (castlePlans.isEmpty()) {
            return false;
        }

        boolean applied = false;
        for (CastleWorldgenPlan castlePlan : castlePlans) {
            if (!CastlePlanCache.isCurrentLayoutPinned(region.method_8410(), castlePlan)) {
                continue;
            }
            // The appliers run in a fixed order for each plan: terrain, then core when the plan
            // has one, then structures, then walls. Each later applier therefore writes after the
            // earlier ones within this chunk.
            DynamicCastleTerrainApplier.applyChunk(region, chunkPos, castlePlan);
            if (castlePlan.corePlan() != null) {
                DynamicCastleCoreApplier.applyChunk(region, chunkPos, castlePlan.corePlan());
            }
            CastleWorldgenStructureApplier.applyChunk(region, chunkPos, castlePlan);
            DynamicCastleWallApplier.applyChunk(region, chunkPos, castlePlan);
            applied = true;
        }
        return applied;
    }

    /**
     * Seeds the random from the region's seed value and the chunk's start block coordinates, so
     * calls for the same chunk draw the same sequence. It then hands class_1948.method_8661 the
     * biome at the chunk's start column, one row below region.method_31600().
     */
    public void method_12107(class_3233 region) {
        class_1923 chunkPos = region.method_33561();
        class_6880<class_1959> biome = region.method_23753(chunkPos.method_8323().method_33096(region.method_31600() - 1));
        class_2919 random = new class_2919(new class_5820(class_6673.method_39001()));
        random.method_12661(region.method_8412(), chunkPos.method_8326(), chunkPos.method_8328());
        class_1948.method_8661(region, biome, chunkPos, random);
    }

    /**
     * The road image loads on first access to IMAGE, once per class loader, and every generator
     * and sampler shares that image.
     */
    private static final class RoadMapHolder {
        private static final MapImage IMAGE = MapImage.load("assets/agob/map_road.png");
    }

    /**
     * Surface answer for one column: the ground y and state, plus the fluid lying on it, if any.
     */
    public record NaturalSurfaceSample(int groundY, class_2680 groundState, boolean surfaceFluidOccupied,
                                       class_2680 surfaceFluidState, int surfaceFluidTopY) {
        public NaturalSurfaceSample {
            // Null states become AIR. An unoccupied sample is normalised to AIR with its fluid top
            // at groundY, so callers can compare samples field by field.
            groundState = groundState == null ? AIR : groundState;
            surfaceFluidState = surfaceFluidState == null ? AIR : surfaceFluidState;
            if (!surfaceFluidOccupied) {
                surfaceFluidState = AIR;
                surfaceFluidTopY = groundY;
            } else if (surfaceFluidState.method_26227().method_15769() || surfaceFluidTopY <= groundY) {
                throw new IllegalArgumentException("Occupied natural surface fluid requires a fluid block above the ground");
            }
        }
    }

    /**
     * Counters returned by auditMotionBlockingSurfaceSampler after it has checked the cached
     * sampler against uncached estimates.
     */
    public record MotionBlockingSurfaceSamplerAudit(int equivalentSamples, int cacheHits, int cacheResets,
                                                    int maxCachedSamples, int cacheWindow) {
    }

    /**
     * Returns the column's ColumnProfile.motionBlockingY, without the +1 that method_16397 adds.
     */
    @FunctionalInterface
    public interface MotionBlockingSurfaceSampler {
        int sample(int x, int z);
    }

    /**
     * Returns the NaturalSurfaceSample of a column; the implementation returned by
     * naturalSurfaceSampler caches its answers.
     */
    @FunctionalInterface
    public interface NaturalSurfaceSampler {
        NaturalSurfaceSample sample(int x, int z);
    }

    /**
     * Everything the fill needs for one column. Rows from MIN_Y + 1 up to below deepTopY get
     * deepBlock, rows below surfaceY get subsurfaceBlock, rows from surfaceY to terrainTopY get
     * surfaceBlock, and fluidBlock fills surfaceY + 1 to fluidTopY. Every profile built here sets
     * terrainTopY equal to surfaceY. motionBlockingY is 63 for sea and submerged land and the
     * ground y elsewhere, including oasis pools.
     */
    private record ColumnProfile(int surfaceY, int deepTopY, int terrainTopY, class_2680 surfaceBlock,
                                 class_2680 subsurfaceBlock, class_2680 deepBlock, class_2680 fluidBlock,
                                 int fluidTopY, int motionBlockingY, BiomeStyle style) {
    }

    /**
     * Cave inputs computed once per column and reused for every y; a null context means the column
     * gets no caves at all.
     */
    private record CaveColumnContext(
            int caveFloor,
            int caveRoof,
            double caveProvince,
            double styleBias,
            int roomCellX,
            int roomCellZ,
            int shaftCellX,
            int shaftCellZ
    ) {
    }

    /**
     * Fills the chunk in passes over the same 16 by 16 profiles: terrain with caves and ores,
     * decoration on the inner columns, snow, roads, then heightmaps. Each later pass reads blocks
     * the earlier ones wrote, so the order matters.
     */
    @Override
    public CompletableFuture<class_2791> method_12088(class_6748 blender, class_7138 noiseConfig, class_5138 structureAccessor, class_2791 chunk) {
        class_1923 chunkPos = chunk.method_12004();
        class_2338.class_2339 mutable = new class_2338.class_2339();
        // One cache for the whole chunk lets neighbouring columns share biome, raw-height and
        // coast lookups, which the 41-sample smoothing repeats heavily.
        GenerationCache cache = new GenerationCache();
        ColumnProfile[][] columns = new ColumnProfile[16][16];
        // Read once so that all passes use the same image instance.
        MapImage roadMap = RoadMapHolder.IMAGE;

        for (int localX = 0; localX < 16; localX++) {
            int worldX = chunkPos.method_8326() + localX;
            for (int localZ = 0; localZ < 16; localZ++) {
                int worldZ = chunkPos.method_8328() + localZ;
                BiomeStyle style = getStyleAt(worldX, worldZ, cache);
                ColumnProfile column = buildColumnProfile(worldX, worldZ, style, cache);
                // Computed before the y loop so that the cave province and cell indices are
                // sampled once per column.
                CaveColumnContext caveContext = createCaveColumnContext(worldX, worldZ, column);
                columns[localX][localZ] = column;

                for (int y = MIN_Y; y <= column.terrainTopY; y++) {
                    class_2680 state;
                    // Row choice: MIN_Y is bedrock, then the deep, subsurface and surface bands
                    // from the profile. For example, a land profile with top 70 has deep blocks up
                    // to 65, subsurface from 66 to 69 and surface at 70.
                    if (y == MIN_Y) {
                        state = BEDROCK;
                    } else if (y < column.deepTopY) {
                        state = column.deepBlock;
                    } else if (y < column.surfaceY) {
                        state = column.subsurfaceBlock;
                    } else {
                        state = column.surfaceBlock;
                    }

                    // The depth transition runs before carving, so a deepslate row is what the ore
                    // and cluster checks see.
                    state = applyStoneDepthTransition(state, worldX, y, worldZ);

                    // Bedrock is never carved. Carved cells become air, water or lava from
                    // caveFluid. Only uncarved cells get ores, and only where y < surfaceY − 3, so
                    // ores never reach the surface or the three rows beneath it.
                    if (state != BEDROCK && shouldCarveCave(worldX, y, worldZ, caveContext)) {
                        state = caveFluid(worldX, y, worldZ, column);
                    } else if (isOreHost(state) && y < column.surfaceY - 3) {
                        class_2680 ore = oreFor(column.style, worldX, y, worldZ, state);
                        if (ore != null) {
                            state = ore;
                        } else {
                            // Host stone without an ore still gets gravel and stone-variant
                            // clusters, so clusters fill only the host cells where no ore matched.
                            state = applyStoneClusterVariation(column.style, worldX, y, worldZ, state);
                        }
                    } else {
                        state = applyStoneClusterVariation(column.style, worldX, y, worldZ, state);
                    }

                    chunk.method_12010(mutable.method_10103(worldX, y, worldZ), state, false);
                }

                // Fluid fills from just above the ground to fluidTopY. For land at 63 or higher,
                // fluidTopY equals surfaceY, so the loop writes nothing.
                for (int y = column.surfaceY + 1; y <= column.fluidTopY; y++) {
                    chunk.method_12010(mutable.method_10103(worldX, y, worldZ), column.fluidBlock, false);
                }
            }
        }

        // Decoration only starts on local columns 2 to 13, and the tree helpers narrow that
        // further to 3 to 12 or 4 to 11, so canopies stay inside this chunk.
        for (int localX = 2; localX < 14; localX++) {
            int worldX = chunkPos.method_8326() + localX;
            for (int localZ = 2; localZ < 14; localZ++) {
                int worldZ = chunkPos.method_8328() + localZ;
                decorateColumn(chunk, worldX, worldZ, localX, localZ, columns[localX][localZ]);
            }
        }

        // Snow runs after decoration. placeNorthernSnow only writes when the cell above the
        // surface is still air, so a column holding a trunk, boulder or plant there gets no snow
        // layer.
        for (int localX = 0; localX < 16; localX++) {
            int worldX = chunkPos.method_8326() + localX;
            for (int localZ = 0; localZ < 16; localZ++) {
                int worldZ = chunkPos.method_8328() + localZ;
                applySurfaceClimate(chunk, worldX, worldZ, columns[localX][localZ]);
            }
        }

        // Roads run last so they can strip whatever decoration or snow the earlier passes left in
        // the three rows above a road surface.
        for (int localX = 0; localX < 16; localX++) {
            int worldX = chunkPos.method_8326() + localX;
            for (int localZ = 0; localZ < 16; localZ++) {
                int worldZ = chunkPos.method_8328() + localZ;
                applyRoadOverlay(chunk, worldX, worldZ, columns[localX][localZ], roadMap);
            }
        }

        // Recomputes the six listed heightmap types from the blocks now in the chunk.
        class_2902.method_16684(
            chunk,
            Set.of(
                class_2902.class_2903.field_13195,
                class_2902.class_2903.field_13194,
                class_2902.class_2903.field_13200,
                class_2902.class_2903.field_13202,
                class_2902.class_2903.field_13197,
                class_2902.class_2903.field_13203
            )
        );
        // All work runs on the calling thread; the returned future is already complete.
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public int method_12104() {
        return WORLD_HEIGHT;
    }

    @Override
    public int method_16398() {
        return SEA_LEVEL;
    }

    @Override
    public int method_33730() {
        return MIN_Y;
    }

    @Override
    public int method_12100(class_5539 world) {
        // Returns the constant 65 for any world.
        return 65;
    }

    /**
     * Builds one column with a fresh cache. The first two heightmap types report surfaceY + 1 and
     * the rest motionBlockingY + 1; for a sea column with floor 50 that is 51 versus 64.
     * Decoration, snow and roads are not included, so trees do not raise the reported height.
     */
    @Override
    public int method_16397(int x, int z, class_2902.class_2903 heightmap, class_5539 world, class_7138 noiseConfig) {
        GenerationCache cache = new GenerationCache();
        ColumnProfile column = buildColumnProfile(x, z, getStyleAt(x, z, cache), cache);

        return switch (heightmap) {
            case field_13200, field_13195 -> column.surfaceY + 1;
            case field_13202, field_13194, field_13197, field_13203 -> column.motionBlockingY + 1;
        };
    }

    /**
     * Public entry for a single column with a throwaway cache. It returns motionBlockingY itself,
     * one less than method_16397 reports for the matching heightmap types.
     */
    public int estimateMotionBlockingSurfaceY(int x, int z) {
        return estimateMotionBlockingSurfaceY(x, z, new GenerationCache());
    }

    /**
     * Each returned sampler owns its caches, which are bounded to 2048 sampled columns before a
     * reset.
     */
    public MotionBlockingSurfaceSampler motionBlockingSurfaceSampler() {
        return new CachedMotionBlockingSurfaceSampler(2048);
    }

    /**
     * Checks the cached sampler against uncached estimates using a window of 3 and six distinct
     * columns, each sampled twice. Trace: the first three misses fill the window and each repeat
     * is a hit; the fourth miss finds size 3 and resets; the last two refill it. So hits must
     * equal 6, resets must be at least 1 and the peak size must be at most 3.
     */
    public MotionBlockingSurfaceSamplerAudit auditMotionBlockingSurfaceSampler() {
        int auditWindow = 3;
        int[][] coordinates = new int[][]{{0, 0}, {32, 0}, {32, 32}, {-64, 96}, {256, -384}, {-1024, 768}};
        CachedMotionBlockingSurfaceSampler sampler = new CachedMotionBlockingSurfaceSampler(auditWindow);
        for (int[] coordinate : coordinates) {
            int x = coordinate[0];
            int z = coordinate[1];
            // The expected value uses a fresh cache, so any answer that depended on cache contents
            // would mismatch here.
            int expected = estimateMotionBlockingSurfaceY(x, z);
            int actual = sampler.sample(x, z);
            if (actual != expected) {
                throw new IllegalStateException("Bulk motion-blocking surface sampling changed at "
                    + x + "," + z + ": expected " + expected + ", got " + actual);
            }
            if (sampler.sample(x, z) != expected) {
                throw new IllegalStateException("Repeated bulk motion-blocking surface sample changed at "
                    + x + "," + z);
            }
        }

        if (sampler.cacheHits != coordinates.length
            || sampler.cacheResets == 0
            || sampler.maxCachedSamples > auditWindow) {
            throw new IllegalStateException("Bulk motion-blocking sampler did not reuse and bound request-local state: "
                + sampler.audit(coordinates.length));
        }
        return sampler.audit(coordinates.length);
    }

    private int estimateMotionBlockingSurfaceY(int x, int z, GenerationCache cache) {
        ColumnProfile column = buildColumnProfile(x, z, getStyleAt(x, z, cache), cache);
        return column.motionBlockingY;
    }

    /**
     * An inner, non-static class because it calls the outer generator's estimate method.
     * Integer.MIN_VALUE from intCache marks a missing entry; motion-blocking values never take
     * that value, since they come from clamped heights or 63.
     */
    private final class CachedMotionBlockingSurfaceSampler implements MotionBlockingSurfaceSampler {
        private final int cacheWindow;
        private final Long2IntOpenHashMap sampledSurfaces = GenerationCache.intCache();
        private GenerationCache generationCache = new GenerationCache();

        private int cacheHits;
        private int cacheResets;
        private int maxCachedSamples;

        private CachedMotionBlockingSurfaceSampler(int cacheWindow) {
            // The window must be at least 1.
            if (cacheWindow <= 0) {
                throw new IllegalArgumentException("Motion-blocking sample cache window must be positive");
            }
            this.cacheWindow = cacheWindow;
        }

        @Override
        public int sample(int x, int z) {
            // The key packs the exact block x and z, so each column is cached separately.
            long key = columnKey(x, z);
            int cached = sampledSurfaces.get(key);
            if (cached != Integer.MIN_VALUE) {
                cacheHits++;
                return cached;
            }
            // When the window is full, both the answer map and the GenerationCache are replaced,
            // keeping memory bounded. Answers do not change, because every lookup is
            // deterministic.
            if (sampledSurfaces.size() >= cacheWindow) {
                sampledSurfaces.clear();
                generationCache = new GenerationCache();
                cacheResets++;
            }

            int surfaceY = estimateMotionBlockingSurfaceY(x, z, generationCache);
            sampledSurfaces.put(key, surfaceY);
            // Tracks the largest map size seen; the audit requires it to stay within the window.
            maxCachedSamples = Math.max(maxCachedSamples, sampledSurfaces.size());
            return surfaceY;
        }

        private MotionBlockingSurfaceSamplerAudit audit(int equivalentSamples) {
            return new MotionBlockingSurfaceSamplerAudit(
                equivalentSamples,
                cacheHits,
                cacheResets,
                maxCachedSamples,
                cacheWindow
            );
        }
    }

    /**
     * One-off query with a fresh cache and the shared road image.
     */
    public NaturalSurfaceSample sampleNaturalSurface(int x, int z) {
        GenerationCache cache = new GenerationCache();
        return sampleNaturalSurface(x, z, cache, RoadMapHolder.IMAGE);
    }

    /**
     * Returns a sampler that memoises answers per column. Only misses count toward its 2048-sample
     * window, and reaching the window drops both the answer map and the generation cache.
     */
    public NaturalSurfaceSampler naturalSurfaceSampler() {
        return new NaturalSurfaceSampler() {
            private static final int CACHE_SAMPLE_WINDOW = 2048;
            private final MapImage roadMap = RoadMapHolder.IMAGE;
            private final Long2ObjectOpenHashMap<NaturalSurfaceSample> sampledSurfaces = new Long2ObjectOpenHashMap<>();
            private GenerationCache cache = new GenerationCache();
            private int samples;

            @Override
            public NaturalSurfaceSample sample(int x, int z) {
                long key = columnKey(x, z);
                NaturalSurfaceSample cached = sampledSurfaces.get(key);
                if (cached != null) {
                    return cached;
                }
                if (samples >= CACHE_SAMPLE_WINDOW) {
                    cache = new GenerationCache();
                    sampledSurfaces.clear();
                    samples = 0;
                }

                NaturalSurfaceSample resolved = sampleNaturalSurface(x, z, cache, roadMap);
                sampledSurfaces.put(key, resolved);
                samples++;
                return resolved;
            }
        };
    }

    private NaturalSurfaceSample sampleNaturalSurface(
        int x,
        int z,
        GenerationCache cache,
        MapImage roadMap
    ) {
        ColumnProfile column = buildColumnProfile(x, z, getStyleAt(x, z, cache), cache);
        // A column counts as covered by fluid only if its fluid block is not air and the fluid top
        // lies above the ground. The fallback values passed otherwise match what the record would
        // normalise them to.
        boolean surfaceFluidOccupied = column.fluidBlock != AIR && column.fluidTopY > column.surfaceY;
        return new NaturalSurfaceSample(
            column.surfaceY,
            finalNaturalGroundState(column, x, z, roadMap),
            surfaceFluidOccupied,
            surfaceFluidOccupied ? column.fluidBlock : AIR,
            surfaceFluidOccupied ? column.fluidTopY : column.surfaceY
        );
    }

    /**
     * Predicts the block applyRoadOverlay writes at surfaceY. The same four conditions (not sea or
     * wall, no fluid, grass surface, road pixel within tolerance 0.24) lead to roadSurface;
     * anything else keeps the profile's surface. Snow layers and plants above the surface are not
     * considered.
     */
    private class_2680 finalNaturalGroundState(ColumnProfile column, int worldX, int worldZ, MapImage roadMap) {
        if (column.style != BiomeStyle.SEA
            && column.style != BiomeStyle.WALL
            && column.fluidBlock == AIR
            && column.surfaceBlock == GRASS
            && RoadMapHelper.isRoadAtWorldBlock(roadMap, worldX, worldZ, 0xC8B76C, 0.24)) {
            return roadSurface(worldX, worldZ);
        }
        return column.surfaceBlock;
    }

    /**
     * Builds one column's states from MIN_Y upward, using the same rules as the chunk fill and a
     * fresh cache. Decoration, snow and roads are not applied, so a road column shows grass here.
     */
    @Override
    public class_4966 method_26261(int x, int z, class_5539 world, class_7138 noiseConfig) {
        GenerationCache cache = new GenerationCache();
        ColumnProfile column = buildColumnProfile(x, z, getStyleAt(x, z, cache), cache);
        CaveColumnContext caveContext = createCaveColumnContext(x, z, column);
        // Index 0 is y −64 and index 383 is y 319, matching the y − MIN_Y indexing below.
        class_2680[] states = new class_2680[WORLD_HEIGHT];

        for (int i = 0; i < states.length; i++) {
            states[i] = AIR;
        }

        for (int y = MIN_Y; y <= column.terrainTopY; y++) {
            class_2680 state;
            if (y == MIN_Y) {
                state = BEDROCK;
            } else if (y < column.deepTopY) {
                state = column.deepBlock;
            } else if (y < column.surfaceY) {
                state = column.subsurfaceBlock;
            } else {
                state = column.surfaceBlock;
            }

            state = applyStoneDepthTransition(state, x, y, z);

            if (state != BEDROCK && shouldCarveCave(x, y, z, caveContext)) {
                state = caveFluid(x, y, z, column);
            } else if (isOreHost(state) && y < column.surfaceY - 3) {
                class_2680 ore = oreFor(column.style, x, y, z, state);
                if (ore != null) {
                    state = ore;
                } else {
                    state = applyStoneClusterVariation(column.style, x, y, z, state);
                }
            } else {
                state = applyStoneClusterVariation(column.style, x, y, z, state);
            }

            states[y - MIN_Y] = state;
        }

        for (int y = column.surfaceY + 1; y <= column.fluidTopY; y++) {
            states[y - MIN_Y] = column.fluidBlock;
        }

        return new class_4966(MIN_Y, states);
    }

    /**
     * Adds one fixed line of debug text, whatever the position.
     */
    @Override
    public void method_40450(List<String> text, class_7138 noiseConfig, class_2338 pos) {
        text.add("Generator: agob:map_terrain");
    }

    /**
     * Passing a null cache makes every helper recompute its lookups instead of memoising them.
     */
    private ColumnProfile buildColumnProfile(int worldX, int worldZ, BiomeStyle style) {
        return buildColumnProfile(worldX, worldZ, style, null);
    }

    /**
     * Holder class, so the sandstone state is created on first use.
     */
    private static final class SandstoneHolder {
        private static final class_2680 SANDSTONE = class_2246.field_9979.method_9564();
    }

    private ColumnProfile buildColumnProfile(int worldX, int worldZ, BiomeStyle style, GenerationCache cache) {
        sample(BROAD_NOISE, worldX, worldZ, 720.0);
        // Ridges are |noise|^1.35 in 0 to 1 (for example 0.8 gives about 0.74). The surface
        // switches below test them against thresholds such as 0.78.
        double ridges = Math.pow(Math.abs(sample(RIDGE_NOISE, worldX, worldZ, 180.0)), 1.35);
        double micro = sample(MICRO_NOISE, worldX, worldZ, 28.0);
        double coastalness = coastalness(worldX, worldZ, cache);
        // A land column counts as a beach when coastalness exceeds 0.22 or sea lies within 72
        // blocks. Beach columns get sand or gravel surfaces in several styles.
        boolean beach = style != BiomeStyle.SEA && style != BiomeStyle.WALL
            && (coastalness > 0.22 || nearestSeaDistance(worldX, worldZ, cache) < 72.0);
        // The smoothed height goes through the coastal shelf first. Land styles then get the step
        // limit and a floor of 63, so no land column starts below sea level; the marsh style later
        // subtracts one.
        int sampledSmoothedTop = applyCoastalShelf(
            worldX,
            worldZ,
            style,
            sampleSmoothedTop(worldX, worldZ, cache),
            coastalness,
            ridges,
            micro,
            cache
        );
        int smoothedTop = style == BiomeStyle.SEA || style == BiomeStyle.WALL
            ? sampledSmoothedTop
            : Math.max(63, limitSurfaceStepDelta(worldX, worldZ, style, sampledSmoothedTop, cache));

        // Oasis styles may sink a pool. Where the offset detail noise exceeds 0.57, the ground
        // drops 1 + (int)((noise − 0.57) × 5) blocks and water fills back up to the smoothed top;
        // for example, noise 0.8 gives a depth of 2.
        if (isOasisStyle(style)) {
            int top = smoothedTop;
            double poolNoise = normalizedSample(DETAIL_NOISE, worldX + 211, worldZ - 173, 38.0);
            if (poolNoise > 0.57) {
                int waterDepth = 1 + (int) ((poolNoise - 0.57) * 5.0);
                int basinFloor = clampY(top - waterDepth);
                class_2680 basinSurface = style == BiomeStyle.DORNE_OASIS ? GRASS : SAND;
                class_2680 basinSubsurface = style == BiomeStyle.DORNE_OASIS ? DIRT : SandstoneHolder.SANDSTONE;
                // Pool profile: deep stone starts three rows down, and motionBlockingY stays at
                // the basin floor rather than the water top.
                return new ColumnProfile(basinFloor, basinFloor - 3, basinFloor, basinSurface, basinSubsurface, STONE, WATER, top, basinFloor, style);
            }

            if (style == BiomeStyle.DORNE_OASIS) {
                return land(top, GRASS, DIRT, STONE, style);
            }
            // Other oases show grass and dirt only where micro exceeds 0.72, and sand over
            // sandstone elsewhere.
            return land(top, micro > 0.72 ? GRASS : SAND, micro > 0.72 ? DIRT : SandstoneHolder.SANDSTONE, STONE, style);
        }

        return switch (style) {
            case SEA -> {
                // Sea columns take their floor height and material from the distance to land. The
                // subsurface repeats clay, gravel or stone surfaces and is sand under a sand
                // surface.
                int floor = seaFloorHeight(worldX, worldZ, cache);
                class_2680 seabedSurface = seaFloorSurface(worldX, worldZ, cache);
                class_2680 seabedSubsurface = seabedSurface == CLAY ? CLAY
                    : seabedSurface == GRAVEL ? GRAVEL
                    : seabedSurface == STONE ? STONE : SAND;
                // Water fills to 63 and motionBlockingY is 63, so the heightmap estimate of a sea
                // column is the water surface.
                yield new ColumnProfile(
                    floor,
                    floor - 4,
                    floor,
                    seabedSurface,
                    seabedSubsurface,
                    STONE,
                    WATER,
                    63,
                    63,
                    style
                );
            }
            // Wall columns rise with how far inside the wall they are; wallInteriorness only
            // returns 1/3, 2/3 or 1.
            case WALL -> {
                double wallDepth = wallInteriorness(worldX, worldZ, cache);
                // wallRise ramps from depth 0.12 to 0.88 and foothillRise from 0.04 to 0.22, both
                // eased by smoothstep. At depth 1/3, foothillRise is already 1 and wallRise is
                // about 0.19.
                double wallRise = smoothstep(class_3532.method_15350((wallDepth - 0.12) / 0.76, 0.0, 1.0));
                double foothillRise = smoothstep(class_3532.method_15350((wallDepth - 0.04) / 0.18, 0.0, 1.0));
                double crownNoise = sample(DETAIL_NOISE, worldX + 97, worldZ - 53, 110.0) * 5.0
                    + sample(MICRO_NOISE, worldX - 41, worldZ + 73, 34.0) * 3.0;
                // Example with ridges and crown noise at 0: depth 1 gives 96 + 12 + 112 + 0.38 ×
                // 26 ≈ 230, and depth 1/3 gives 96 + 12 + 0.19 × 112 ≈ 130.
                int top = clampY((int) Math.round(
                    96.0
                        + foothillRise * 12.0
                        + wallRise * 112.0
                        + wallRise * ridges * 24.0
                        + Math.max(0.0, wallDepth - 0.62) * 26.0
                        + crownNoise
                ));
                // Because depth takes only three values, the > 0.78 test is true only at depth 1,
                // and shallower wall columns alternate snow and packed ice by micro noise. The
                // subsurface is packed ice from depth 2/3 and ice at 1/3; the deep block is blue
                // ice from 2/3.
                class_2680 surface = wallDepth > 0.78 || normalizedSample(MICRO_NOISE, worldX + 211, worldZ - 101, 18.0) > 0.63
                    ? SNOW : PACKED_ICE;
                class_2680 subsurface = wallDepth > 0.52 ? PACKED_ICE : ICE;
                class_2680 deep = wallDepth > 0.66 ? BLUE_ICE : PACKED_ICE;
                // Wall profiles put deep blocks 28 rows below the top and never hold fluid. All
                // their layers are ice or snow, so no ores or stone clusters form in them.
                yield new ColumnProfile(top, top - 28, top, surface, subsurface, deep, AIR, top, top, style);
            }
            case THE_GIFT -> {
                int top = smoothedTop;
                // THE_GIFT: beach sand first, then podzol on strong ridges, coarse dirt on high
                // micro, and grass otherwise.
                class_2680 surface = beach ? SAND : ridges > 0.68 ? PODZOL : micro > 0.58 ? COARSE_DIRT : GRASS;
                yield land(top, surface, beach ? SAND : DIRT, STONE, style);
            }
            // Always-winter columns are never water-filled. No check is needed, because
            // smoothedTop is already at least 63 for these styles.
            case ALWAYS_WINTER, ALWAYS_WINTER_FOREST, ALWAYS_WINTER_HILLS -> {
                int top = smoothedTop;
                class_2680 surface = style == BiomeStyle.ALWAYS_WINTER_HILLS || ridges > 0.62 ? PACKED_ICE : SNOW;
                yield new ColumnProfile(top, top - 5, top, surface, PACKED_ICE, STONE, AIR, top, top, style);
            }
            // North surfaces come from northernBaseSurface, which the north audit also calls, with
            // beach set to false.
            case THE_NORTH, THE_NORTH_FOREST, THE_NORTH_HILLS, THE_NORTH_WOLFSWOOD -> {
                int top = smoothedTop;
                class_2680 surface = northernBaseSurface(style, beach, ridges, micro);
                yield land(top, surface, beach ? SAND : DIRT, STONE, style);
            }
            // THE_VALE surfaces by sub-style. Limestone and gravel surfaces carry the same block
            // into the subsurface, and beach columns get gravel there.
            case THE_VALE, THE_VALE_FOREST, THE_VALE_HILLS,
                THE_VALE_FOOTHILL, THE_VALE_VALLEY, THE_VALE_MEADOW -> {
                int top = smoothedTop;
                class_2680 surface = switch (style) {
                    case THE_VALE_HILLS -> beach ? GRAVEL : micro > 0.84 ? LIMESTONE : GRASS;
                    case THE_VALE_FOOTHILL -> ridges > 0.70 && micro > 0.72 ? GRAVEL : GRASS;
                    case THE_VALE_VALLEY -> GRASS;
                    case THE_VALE_MEADOW -> micro > 0.70 ? COARSE_DIRT : GRASS;
                    default -> ridges > 0.82 && micro > 0.70 ? LIMESTONE : beach ? GRAVEL : GRASS;
                };
                class_2680 subsurface = surface == GRAVEL || beach
                    ? GRAVEL : surface == LIMESTONE ? LIMESTONE : DIRT;
                yield land(top, surface, subsurface, STONE, style);
            }
            case THE_RIVERLANDS, THE_RIVERLANDS_FOREST, THE_RIVERLANDS_HILLS, THE_RIVERLANDS_MARSH -> {
                // The marsh sits one block lower. It is the only style whose top can fall below 63
                // here (to 62), in which case land() fills water up to 63 over it.
                int top = style == BiomeStyle.THE_RIVERLANDS_MARSH ? smoothedTop - 1 : smoothedTop;
                class_2680 surface = switch (style) {
                    case THE_RIVERLANDS_HILLS -> beach ? SAND : ridges > 0.78 && micro > 0.68 ? SILTSTONE : GRASS;
                    case THE_RIVERLANDS_MARSH -> micro > 0.62 ? CLAY : GRASS;
                    default -> beach ? SAND : GRASS;
                };
                class_2680 subsurface = switch (style) {
                    case THE_RIVERLANDS_MARSH -> surface == CLAY ? CLAY : DIRT;
                    default -> beach ? SAND : surface == SILTSTONE ? SILTSTONE : DIRT;
                };
                yield land(top, surface, subsurface, STONE, style);
            }
            case THE_WESTERLANDS, THE_WESTERLANDS_FOREST, THE_WESTERLANDS_HILLS, THE_WESTERLANDS_GOLDGRASS -> {
                int top = smoothedTop;
                class_2680 surface = switch (style) {
                    case THE_WESTERLANDS_FOREST -> ridges > 0.78 && micro > 0.72 ? MOSSY_MARBLE : GRASS;
                    case THE_WESTERLANDS_HILLS -> ridges > 0.74 && micro > 0.66 ? MARBLE : GRASS;
                    case THE_WESTERLANDS_GOLDGRASS -> micro > 0.58 ? COARSE_DIRT : GRASS;
                    default -> ridges > 0.82 && micro > 0.72 ? MARBLE : GRASS;
                };
                // Marble and mossy marble surfaces continue into the subsurface; everything else
                // sits on dirt.
                class_2680 subsurface = surface == MARBLE || surface == MOSSY_MARBLE ? surface : DIRT;
                yield land(top, surface, subsurface, STONE, style);
            }
            case IRON_ISLANDS, IRON_ISLANDS_FOREST, IRON_ISLANDS_HILLS, IRON_ISLANDS_MOOR -> {
                int top = smoothedTop;
                class_2680 surface = switch (style) {
                    case IRON_ISLANDS_FOREST -> ridges > 0.82 && micro > 0.74 ? SILTSTONE : GRASS;
                    case IRON_ISLANDS_HILLS -> ridges > 0.76 && micro > 0.68 ? LIMESTONE : GRASS;
                    case IRON_ISLANDS_MOOR -> micro > 0.68 ? GRAVEL : micro > 0.58 ? SILTSTONE : GRASS;
                    default -> ridges > 0.82 && micro > 0.70 ? SILTSTONE : beach ? GRAVEL : GRASS;
                };
                // Moor and beach columns sit on gravel; siltstone and limestone surfaces continue
                // downward.
                class_2680 subsurface = style == BiomeStyle.IRON_ISLANDS_MOOR || beach
                    ? GRAVEL : surface == SILTSTONE || surface == LIMESTONE ? surface : DIRT;
                yield land(top, surface, subsurface, STONE, style);
            }
            case THE_REACH, THE_REACH_FOREST, THE_REACH_HILLS, THE_REACH_ORCHARD -> {
                int top = smoothedTop;
                class_2680 surface = switch (style) {
                    case THE_REACH_HILLS -> beach ? SAND : ridges > 0.80 && micro > 0.72 ? LIMESTONE : GRASS;
                    case THE_REACH_ORCHARD -> micro > 0.72 ? COARSE_DIRT : beach ? SAND : GRASS;
                    default -> beach ? SAND : GRASS;
                };
                // THE_REACH columns have sand below beach surfaces, limestone below limestone, and
                // dirt elsewhere.
                yield land(top, surface, beach ? SAND : surface == LIMESTONE ? LIMESTONE : DIRT, STONE, style);
            }
            case THE_STORMLANDS, THE_STORMLANDS_FOREST, THE_STORMLANDS_HILLS, THE_STORMLANDS_RAINWOOD -> {
                int top = smoothedTop;
                class_2680 surface = switch (style) {
                    case THE_STORMLANDS_HILLS -> ridges > 0.78 && micro > 0.70 ? SILTSTONE : GRASS;
                    case THE_STORMLANDS_RAINWOOD -> micro > 0.64 ? COARSE_DIRT : GRASS;
                    default -> ridges > 0.84 && micro > 0.74 ? SILTSTONE : GRASS;
                };
                // THE_STORMLANDS siltstone surfaces sit on siltstone and all others on dirt.
                yield land(top, surface, surface == SILTSTONE ? SILTSTONE : DIRT, STONE, style);
            }
            case THE_CROWNLANDS, THE_CROWNLANDS_FOREST, THE_CROWNLANDS_HILLS, THE_CROWNLANDS_KINGSWOOD -> {
                int top = smoothedTop;
                class_2680 surface = switch (style) {
                    case THE_CROWNLANDS_HILLS -> beach ? SAND : ridges > 0.80 && micro > 0.70 ? LIMESTONE : GRASS;
                    case THE_CROWNLANDS_KINGSWOOD -> micro > 0.66 ? COARSE_DIRT : beach ? SAND : GRASS;
                    default -> beach ? SAND : GRASS;
                };
                yield land(top, surface, beach ? SAND : surface == LIMESTONE ? LIMESTONE : DIRT, STONE, style);
            }
            case DRAGONSTONE, DRAGONSTONE_FOREST, DRAGONSTONE_HILLS -> {
                int top = smoothedTop;
                // Dragonstone patches use micro noise at scale 14: above 0.88 charred stone, above
                // 0.78 ash stone, above 0.62 coarse dirt, else grass. Both stones sit on ash
                // stone.
                double dragonstonePatch = normalizedSample(MICRO_NOISE, worldX - 71, worldZ + 53, 14.0);
                class_2680 surface = dragonstonePatch > 0.88 ? CHARRED_STONE
                    : dragonstonePatch > 0.78 ? ASH_STONE
                    : dragonstonePatch > 0.62 ? COARSE_DIRT
                    : GRASS;
                class_2680 subsurface = surface == CHARRED_STONE || surface == ASH_STONE ? ASH_STONE : DIRT;
                yield land(top, surface, subsurface, STONE, style);
            }
            case DORNE, DORNE_HILLS, DORNE_SCRUBLAND -> {
                int top = smoothedTop;
                class_2680 surface = switch (style) {
                    case DORNE_HILLS -> ridges > 0.82 && micro > 0.76 ? LIMESTONE : SAND;
                    case DORNE_SCRUBLAND -> micro > 0.48 ? COARSE_DIRT : RED_SAND;
                    // Plain DORNE: limestone on the rarest ridge and micro peaks, red sand where
                    // micro exceeds 0.25, and sand otherwise.
                    default -> ridges > 0.86 && micro > 0.78 ? LIMESTONE : micro > 0.25 ? RED_SAND : SAND;
                };
                class_2680 subsurface = switch (style) {
                    case DORNE_HILLS -> surface == LIMESTONE ? LIMESTONE : SandstoneHolder.SANDSTONE;
                    case DORNE_SCRUBLAND -> surface == COARSE_DIRT ? DIRT : RED_SAND;
                    default -> surface == LIMESTONE ? LIMESTONE : surface == RED_SAND ? RED_SAND : SandstoneHolder.SANDSTONE;
                };
                yield land(top, surface, subsurface, STONE, style);
            }
            case BRAAVOS, BRAAVOS_FOREST, BRAAVOS_HILLS -> {
                int top = smoothedTop;
                // BRAAVOS: hills may show bluestone on ridges. Any column with coastalness above
                // 0.5 shows gravel, or bluestone when micro also exceeds 0.84.
                class_2680 surface = style == BiomeStyle.BRAAVOS_HILLS && ridges > 0.72 && micro > 0.64
                    ? BLUESTONE
                    : coastalness > 0.50 && micro > 0.84
                    ? BLUESTONE
                    : coastalness > 0.50
                    ? GRAVEL
                    : GRASS;
                yield land(top, surface, surface == BLUESTONE ? BLUESTONE : coastalness > 0.50 ? GRAVEL : DIRT, STONE, style);
            }
            case SLAVERS_BAY, SLAVERS_BAY_HILLS -> {
                int top = smoothedTop;
                class_2680 surface = style == BiomeStyle.SLAVERS_BAY_HILLS && ridges > 0.82 && micro > 0.76
                    ? SILTSTONE
                    : micro > 0.20 ? RED_SAND : SAND;
                // The SLAVERS_BAY subsurface repeats the surface block, so sand columns are sand
                // throughout their top rows.
                yield land(top, surface, surface == SILTSTONE ? SILTSTONE : surface, STONE, style);
            }
            case STEP_STONES, STEP_STONES_HILLS -> {
                int top = smoothedTop;
                class_2680 surface = style == BiomeStyle.STEP_STONES_HILLS && ridges > 0.82 && micro > 0.74
                    ? VOLCANIC_STONE
                    : SAND;
                // Volcanic stone surfaces continue downward; everything else is sand over sand.
                class_2680 subsurface = surface == VOLCANIC_STONE ? VOLCANIC_STONE : SAND;
                yield land(top, surface, subsurface, STONE, style);
            }
            case DOTHRAKI_SEA, DOTHRAKI_SEA_STEPPE -> {
                int top = smoothedTop;
                class_2680 surface = style == BiomeStyle.DOTHRAKI_SEA_STEPPE && ridges > 0.78 && micro > 0.82
                    ? SILTSTONE
                    : micro > 0.58 ? COARSE_DIRT : GRASS;
                class_2680 subsurface = surface == COARSE_DIRT ? COARSE_DIRT : DIRT;
                // Siltstone surfaces sit on siltstone, coarse dirt on coarse dirt, and grass on
                // dirt.
                yield land(top, surface, surface == SILTSTONE ? SILTSTONE : subsurface, STONE, style);
            }
            case VOLANTIS, VOLANTIS_FOREST, VOLANTIS_HILLS -> {
                int top = smoothedTop;
                class_2680 surface = style == BiomeStyle.VOLANTIS_HILLS && ridges > 0.82 && micro > 0.72
                    ? SILTSTONE
                    : coastalness > 0.55 ? SAND : GRASS;
                class_2680 subsurface = surface == SILTSTONE ? SILTSTONE
                    : coastalness > 0.55 ? SAND : DIRT;
                // VOLANTIS uses CLAY as the deep block, so those columns get no deepslate
                // dithering, ores or stone clusters, all of which require STONE or another ore
                // host.
                yield land(top, surface, subsurface, CLAY, style);
            }
            default -> {
                int top = smoothedTop;
                yield land(top, GRASS, DIRT, STONE, style);
            }
        };
    }

    /**
     * Shared land profile with deep blocks four rows down. A top below 63 becomes a submerged
     * column with water to 63 and motionBlockingY 63; otherwise the column is dry, with its fluid
     * top equal to the ground.
     */
    private ColumnProfile land(int top, class_2680 surface, class_2680 subsurface, class_2680 deep, BiomeStyle style) {
        if (top < 63) {
            return new ColumnProfile(top, top - 4, top, surface, subsurface, deep, WATER, 63, 63, style);
        }
        return new ColumnProfile(top, top - 4, top, surface, subsurface, deep, AIR, top, top, style);
    }

    /**
     * Tries sea decoration, or on land a tree, a boulder or flora, stopping at the first that
     * places something. Wall and road columns get nothing.
     */
    private void decorateColumn(class_2791 chunk, int worldX, int worldZ, int localX, int localZ, ColumnProfile column) {
        int y = column.surfaceY + 1;
        // Skips columns whose first free row is at or above 311, below which the tree helpers' own
        // height limits apply.
        if (y <= MIN_Y || y >= 311) {
            return;
        }

        if (column.style == BiomeStyle.SEA) {
            placeSeaDecoration(chunk, worldX, worldZ, localX, localZ, column);
            return;
        }

        // Wall columns stay undecorated.
        if (column.style == BiomeStyle.WALL) {
            return;
        }

        // Road columns are left bare, since the road pass clears the space above them later.
        if (finalNaturalGroundState(column, worldX, worldZ, RoadMapHolder.IMAGE) != column.surfaceBlock) {
            return;
        }

        // The first row above the ground can already be filled, by water on submerged land or by
        // leaves and boulders written from a neighbouring column earlier in this pass. Such
        // columns get no decoration.
        if (!chunk.method_8320(new class_2338(worldX, y, worldZ)).method_26215()) {
            return;
        }
        // A successful tree ends decoration for this column; boulders and flora are tried only
        // when no tree was placed.
        if (tryPlaceTree(chunk, worldX, worldZ, localX, localZ, column)) {
            return;
        }
        if (tryPlaceBoulder(chunk, worldX, worldZ, localX, localZ, column)) {
            return;
        }
        tryPlaceFlora(chunk, worldX, worldZ, localX, localZ, column);
    }

    /**
     * Per-style tree thresholds and noise scales. NONE uses 1.10 thresholds, above any normalized
     * sample, and callers also compare against NONE by identity to skip styles without trees.
     */
    private record TreePlacementProfile(
        double coverageThreshold,
        double anchorThreshold,
        int spacingRadius,
        double coverageScale,
        double anchorScale
    ) {
        private static final TreePlacementProfile NONE = new TreePlacementProfile(1.10D, 1.10D, 0, 1.0D, 1.0D);
    }

    /**
     * Winter and north columns get snow, except north grass clearings, which are left bare so the
     * grass stays exposed. Other styles are untouched.
     */
    private void applySurfaceClimate(class_2791 chunk, int worldX, int worldZ, ColumnProfile column) {
        int y = column.surfaceY + 1;
        if (y <= MIN_Y || y >= 315) {
            return;
        }

        if (isNorthernGrassClearing(column.style, column.surfaceBlock, worldX, worldZ)) {
            return;
        }

        if (column.style == BiomeStyle.ALWAYS_WINTER
                || column.style == BiomeStyle.ALWAYS_WINTER_FOREST
                || column.style == BiomeStyle.ALWAYS_WINTER_HILLS
                || column.style == BiomeStyle.THE_NORTH
                || column.style == BiomeStyle.THE_NORTH_FOREST
                || column.style == BiomeStyle.THE_NORTH_HILLS
                || column.style == BiomeStyle.THE_NORTH_WOLFSWOOD) {
            placeNorthernSnow(chunk, worldX, worldZ, y, column);
            return;
        }

    }

    private void applyRoadOverlay(class_2791 chunk, int worldX, int worldZ, ColumnProfile column, MapImage roadMap) {
        if (column.style == BiomeStyle.SEA || column.style == BiomeStyle.WALL || column.fluidBlock != AIR) {
            return;
        }

        if (column.surfaceBlock != GRASS) {
            return;
        }

        if (!RoadMapHelper.isRoadAtWorldBlock(roadMap, worldX, worldZ, 0xC8B76C, 0.24)) {
            return;
        }

        // Clear up to three blocks of headroom above the road surface
        int topY = column.surfaceY;
        for (int clearY = topY + 1; clearY <= Math.min(topY + 3, TOP_Y); clearY++) {
            class_2338 clearPos = new class_2338(worldX, clearY, worldZ);
            if (!chunk.method_8320(clearPos).method_26215()) {
                chunk.method_12010(clearPos, AIR, false);
            }
        }

        class_2680 roadSurface = roadSurface(worldX, worldZ);
        chunk.method_12010(new class_2338(worldX, topY, worldZ), roadSurface, false);

        if (topY - 1 > MIN_Y) {
            class_2338 belowPos = new class_2338(worldX, topY - 1, worldZ);
            if (chunk.method_8320(belowPos) != BEDROCK) {
                chunk.method_12010(belowPos, COARSE_DIRT, false);
            }
        }
    }

    private static class_2680 northernBaseSurface(BiomeStyle style, boolean beach, double ridges, double micro) {
        return switch (style) {
            case THE_NORTH, THE_NORTH_FOREST -> beach ? SAND : (ridges > 0.78 ? PODZOL : (micro > 0.74 ? COARSE_DIRT : GRASS));
            case THE_NORTH_HILLS -> ridges > 0.74 ? PODZOL : (micro > 0.72 ? COARSE_DIRT : GRASS);
            case THE_NORTH_WOLFSWOOD -> micro > 0.78 ? PODZOL : (micro > 0.66 ? COARSE_DIRT : GRASS);
            default -> throw new IllegalArgumentException("Not a North biome style: " + style);
        };
    }

    private static boolean isNorthernGrassClearing(BiomeStyle style, class_2680 surface, int worldX, int worldZ) {
        if (!isNorthStyle(style) || surface != GRASS) {
            return false;
        }

        double field = normalizedSample(BROAD_NOISE, worldX - 257, worldZ + 181, 112.0);
        double shape = normalizedSample(DETAIL_NOISE, worldX + 149, worldZ - 223, 38.0);

        double clearingScore = field * 0.72 + shape * 0.28;
        double threshold = switch (style) {
            case THE_NORTH -> 0.61;
            case THE_NORTH_FOREST -> 0.64;
            case THE_NORTH_HILLS -> 0.65;
            case THE_NORTH_WOLFSWOOD -> 0.66;
            default -> 1.0;
        };

        return clearingScore > threshold;
    }

    private static class_2680 roadSurface(int worldX, int worldZ) {
        double surfaceNoise = normalizedSample(DETAIL_NOISE, worldX + 17, worldZ - 41, 6.0);
        return surfaceNoise > 0.75 ? COARSE_DIRT : DIRT_PATH;
    }

    private static NorthernSurfaceAudit sampleNorthernSurfaceAudit(BiomeStyle style, int originX, int originZ) {
        int samplesPerAxis = 64;
        int sampleSpacing = 4;
        boolean[] occupiedRegions = new boolean[16];
        int grassCount = 0;
        int roadGrassCount = 0;
        // FNV-1a style hash over the sampled surface ids
        long fingerprint = 0xcbf29ce484222325L;

        for (int sampleX = 0; sampleX < samplesPerAxis; sampleX++) {
            int worldX = originX + sampleX * sampleSpacing;
            for (int sampleZ = 0; sampleZ < samplesPerAxis; sampleZ++) {
                int worldZ = originZ + sampleZ * sampleSpacing;
                double ridges = Math.pow(Math.abs(sample(RIDGE_NOISE, worldX, worldZ, 180.0)), 1.35);
                double micro = sample(MICRO_NOISE, worldX, worldZ, 28.0);
                class_2680 base = northernBaseSurface(style, false, ridges, micro);
                boolean grass = isNorthernGrassClearing(style, base, worldX, worldZ);
                String finalSurface = grass ? "minecraft:grass_block" : "minecraft:snow";
                String roadFinalSurface = base == GRASS
                        ? (roadSurface(worldX, worldZ) == COARSE_DIRT ? "minecraft:coarse_dirt" : "minecraft:dirt_path")
                        : "minecraft:snow";
                if (grass) {
                    grassCount++;
                    occupiedRegions[(sampleX / 16) * 4 + (sampleZ / 16)] = true;
                }
                if ("minecraft:grass_block".equals(roadFinalSurface)) {
                    roadGrassCount++;
                }
                fingerprint ^= finalSurface.hashCode();
                fingerprint *= 1099511628211L;
                fingerprint ^= roadFinalSurface.hashCode();
                fingerprint *= 1099511628211L;
            }
        }

        int occupiedRegionCount = 0;
        for (boolean occupied : occupiedRegions) {
            if (occupied) {
                occupiedRegionCount++;
            }
        }
        return new NorthernSurfaceAudit(
                samplesPerAxis * samplesPerAxis,
                grassCount,
                occupiedRegionCount,
                roadGrassCount,
                fingerprint
        );
    }

    private boolean tryPlaceTree(class_2791 chunk, int worldX, int worldZ, int localX, int localZ, ColumnProfile column) {
        TreePlacementProfile profile = treePlacementProfile(column.style);
        if (profile == TreePlacementProfile.NONE) {
            return false;
        }

        double coverage = normalizedSample(TREE_NOISE, worldX + 211, worldZ - 173, profile.coverageScale);
        double anchor = treeAnchorScore(worldX, worldZ, profile.anchorScale);
        normalizedSample(TREE_NOISE, worldX, worldZ, 34.0);
        double mix = normalizedSample(TREE_NOISE, worldX + 101, worldZ - 77, 23.0);
        double form = normalizedSample(TREE_NOISE, worldX - 87, worldZ + 55, 29.0);
        int y = column.surfaceY + 1;

        if (coverage < profile.coverageThreshold) {
            return false;
        }

        if (!isTreeAnchor(worldX, worldZ, profile.spacingRadius, profile.anchorScale, anchor)) {
            return false;
        }

        if (anchor < profile.anchorThreshold) {
            return false;
        }

        switch (column.style) {
            case DRAGONSTONE_FOREST:
                return placeRoundTree(chunk, worldX, worldZ, localX, localZ, y,
                        mix > 0.68 ? class_2246.field_10010.method_9564() : class_2246.field_10431.method_9564(),
                        mix > 0.68 ? class_2246.field_10035.method_9564() : class_2246.field_10503.method_9564(), 4);
            case BRAAVOS:
                return placeRoundTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10511.method_9564(), class_2246.field_10539.method_9564(), 4);
            case BRAAVOS_FOREST:
                return mix > 0.55
                        ? placeBroadTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10511.method_9564(), class_2246.field_10539.method_9564(), 4)
                        : placeRoundTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10431.method_9564(), class_2246.field_10503.method_9564(), 4);
            case DORNE_OASIS:
                return mix > 0.5
                        ? placeBroadTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10533.method_9564(), class_2246.field_10098.method_9564(), 4)
                        : placeRoundTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10533.method_9564(), class_2246.field_10098.method_9564(), 4);
            case DORNE_SCRUBLAND:
                return placeBroadTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10533.method_9564(), class_2246.field_10098.method_9564(), 4);
            case DOTHRAKI_SEA, DOTHRAKI_SEA_STEPPE:
                return false;
            case SLAVERS_BAY_OASIS, STEP_STONES_OASIS:
                return mix > 0.5
                        ? placeBroadTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10533.method_9564(), class_2246.field_10098.method_9564(), 4)
                        : placeRoundTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10533.method_9564(), class_2246.field_10098.method_9564(), 4);
            case VOLANTIS:
                return placeRoundTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10533.method_9564(), class_2246.field_10098.method_9564(), 5);
            case VOLANTIS_FOREST:
                return mix > 0.52
                        ? placeBroadTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10533.method_9564(), class_2246.field_10098.method_9564(), 5)
                        : placeRoundTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10533.method_9564(), class_2246.field_10098.method_9564(), 5);
            case THE_STORMLANDS:
                return mix > 0.66
                        ? placeRoundTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10431.method_9564(), class_2246.field_10503.method_9564(), 4)
                        : placeConifer(chunk, worldX, worldZ, localX, localZ, y, 5);
            case THE_STORMLANDS_FOREST:
                return mix > 0.58
                        ? placeConifer(chunk, worldX, worldZ, localX, localZ, y, 6)
                        : placeBroadTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10431.method_9564(), class_2246.field_10503.method_9564(), 5);
            case THE_STORMLANDS_RAINWOOD:
                return mix > 0.44
                        ? placeBroadTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10431.method_9564(), class_2246.field_10503.method_9564(), 6)
                        : placePine(chunk, worldX, worldZ, localX, localZ, y, 6);
            case THE_CROWNLANDS:
                return placeRoundTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10431.method_9564(), class_2246.field_10503.method_9564(), 4);
            case THE_CROWNLANDS_FOREST:
                return mix > 0.62
                        ? placeBroadTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10431.method_9564(), class_2246.field_10503.method_9564(), 4)
                        : placeRoundTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10511.method_9564(), class_2246.field_10539.method_9564(), 4);
            case THE_CROWNLANDS_KINGSWOOD:
                return mix > 0.52
                        ? placeBroadTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10431.method_9564(), class_2246.field_10503.method_9564(), 5)
                        : placeRoundTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10511.method_9564(), class_2246.field_10539.method_9564(), 4);
            case THE_VALE:
            case THE_VALE_VALLEY:
                return form > 0.58
                        ? placeBroadTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10511.method_9564(), class_2246.field_10539.method_9564(), 4)
                        : placeRoundTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10431.method_9564(), class_2246.field_10503.method_9564(), 4);
            case THE_VALE_FOREST:
                return mix > 0.5
                        ? placeBroadTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10511.method_9564(), class_2246.field_10539.method_9564(), 5)
                        : placeRoundTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10431.method_9564(), class_2246.field_10503.method_9564(), 5);
            case THE_VALE_FOOTHILL:
                return mix > 0.52
                        ? placeConifer(chunk, worldX, worldZ, localX, localZ, y, 5)
                        : placeRoundTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10511.method_9564(), class_2246.field_10539.method_9564(), 4);
            case THE_VALE_MEADOW:
                return placeBroadTree(chunk, worldX, worldZ, localX, localZ, y,
                        form > 0.5 ? class_2246.field_10511.method_9564() : class_2246.field_10431.method_9564(),
                        form > 0.5 ? class_2246.field_10539.method_9564() : class_2246.field_10503.method_9564(), 4);
            case THE_RIVERLANDS:
                return placeRoundTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10431.method_9564(), class_2246.field_10503.method_9564(), 4);
            case THE_RIVERLANDS_FOREST:
                return mix > 0.64
                        ? placeBroadTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10431.method_9564(), class_2246.field_10503.method_9564(), 5)
                        : placeRoundTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10511.method_9564(), class_2246.field_10539.method_9564(), 4);
            case THE_RIVERLANDS_MARSH:
                return placeBroadTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10431.method_9564(), class_2246.field_10503.method_9564(), 4);
            case THE_WESTERLANDS:
                return placeRoundTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10431.method_9564(), class_2246.field_10503.method_9564(), 4);
            case THE_WESTERLANDS_FOREST:
                return mix > 0.58
                        ? placeBroadTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10010.method_9564(), class_2246.field_10035.method_9564(), 4)
                        : placeRoundTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10431.method_9564(), class_2246.field_10503.method_9564(), 5);
            case THE_WESTERLANDS_GOLDGRASS:
                return placeBroadTree(chunk, worldX, worldZ, localX, localZ, y,
                        mix > 0.62 ? class_2246.field_10511.method_9564() : class_2246.field_10431.method_9564(),
                        mix > 0.62 ? class_2246.field_10539.method_9564() : class_2246.field_10503.method_9564(), 4);
            case IRON_ISLANDS:
                return placeConifer(chunk, worldX, worldZ, localX, localZ, y, 4);
            case IRON_ISLANDS_FOREST:
                return mix > 0.55
                        ? placePine(chunk, worldX, worldZ, localX, localZ, y, 5)
                        : placeConifer(chunk, worldX, worldZ, localX, localZ, y, 5);
            case IRON_ISLANDS_MOOR:
                return placeConifer(chunk, worldX, worldZ, localX, localZ, y, 4);
            case THE_REACH:
                return mix > 0.64
                        ? placeBroadTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10431.method_9564(), class_2246.field_10503.method_9564(), 4)
                        : placeRoundTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10431.method_9564(), class_2246.field_10503.method_9564(), 5);
            case THE_REACH_FOREST:
                return mix > 0.55
                        ? placeBroadTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10010.method_9564(), class_2246.field_10035.method_9564(), 5)
                        : placeRoundTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10431.method_9564(), class_2246.field_10503.method_9564(), 5);
            case THE_REACH_ORCHARD:
                return mix > 0.48
                        ? placeBroadTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10010.method_9564(), class_2246.field_10035.method_9564(), 4)
                        : placeBroadTree(chunk, worldX, worldZ, localX, localZ, y, class_2246.field_10431.method_9564(), class_2246.field_10503.method_9564(), 4);
            case ALWAYS_WINTER:
                return placeConifer(chunk, worldX, worldZ, localX, localZ, y, 4);
            case ALWAYS_WINTER_FOREST:
                return mix > 0.58
                        ? placePine(chunk, worldX, worldZ, localX, localZ, y, 6)
                        : placeConifer(chunk, worldX, worldZ, localX, localZ, y, 5);
            case THE_NORTH:
            case THE_NORTH_FOREST:
            case THE_NORTH_HILLS:
            case THE_NORTH_WOLFSWOOD:
                return placeNorthSpruceTree(chunk, worldX, worldZ, localX, localZ, y, column.style, mix, form);
            default:
                return false;
        }
    }

    private void addCustomFoliage(class_3233 region, class_2791 chunk) {
        validateCustomNaturalStructureTemplates(region);
        class_1923 chunkPos = region.method_33561();
        class_5819 random = class_5819.method_43049(region.method_8412() ^ chunkPos.method_8324() ^ 0x4F4B54L);

        for (int localX = 0; localX < 16; localX++) {
            int worldX = chunkPos.method_8326() + localX;
            for (int localZ = 0; localZ < 16; localZ++) {
                int worldZ = chunkPos.method_8328() + localZ;
                class_6880<class_1959> biome = getBiomeAt(worldX, worldZ);
                BiomeStyle style = getStyle(biome);
                if (isTemperateStyle(style) || isSnowyStyle(style) || wildCropState(style, worldX, worldZ) != null) {
                    tryPlaceCustomFoliage(region, chunk, chunkPos, worldX, worldZ, style, random);
                }
            }
        }
    }
    private record SurfacePlacement(int floorY, int topY, class_2680 surfaceState, class_2680 foundationState) {}
    private boolean tryPlaceWildStructure(class_3233 region, class_2791 chunk) {
        validateCustomNaturalStructureTemplates(region);

        class_1923 chunkPos = region.method_33561();
        int centerX = chunkPos.method_8326() + 8;
        int centerZ = chunkPos.method_8328() + 8;
        BiomeStyle style = getStyleAt(centerX, centerZ, null);
        if (!isWildStructureStyle(style)) return false;
        if (!isWildStructureAnchorChunk(chunkPos)) {
            logCustomStructureAttempt("wild_structure", "failed", "anchor gate rejected",
                    "chunk=" + chunkPos.field_9181 + "," + chunkPos.field_9180,
                    centerX, centerZ, chunkPos, null, null);
            return false;
        }

        int worldX = chunkPos.method_8326() + wildStructureLocalOffset(chunkPos, true);
        int worldZ = chunkPos.method_8328() + wildStructureLocalOffset(chunkPos, false);
        Optional<SurfacePlacement> optionalSurface = resolveCustomFoliageSurface(region, worldX, worldZ);
        if (optionalSurface.isEmpty()) {
            logCustomStructureAttempt("wild_structure", "failed", "no valid surface",
                    describeSurfaceFailure(region, worldX, worldZ),
                    worldX, worldZ, chunkPos, null, null);
            return false;
        }

        SurfacePlacement surface = optionalSurface.get();
        if (surface.floorY() <= -60 || surface.floorY() >= 303) {
            logCustomStructureAttempt("wild_structure", "failed", "surface outside valid y range",
                    "floorY=" + surface.floorY(),
                    worldX, worldZ, chunkPos, null, null);
            return false;
        }
        if (!isWildStructureSurface(surface.foundationState())) {
            logCustomStructureAttempt("wild_structure", "failed", "invalid foundation surface",
                    String.valueOf(class_7923.field_41175.method_10221(surface.foundationState().method_26204())),
                    worldX, worldZ, chunkPos, null, null);
            return false;
        }

        class_5819 random = class_5819.method_43049(region.method_8412() ^ chunkPos.method_8324() ^ 0x57494C44L);
        return placeCustomNaturalStructure(
                region,
                chunkPos,
                worldX,
                worldZ,
                surface,
                CUSTOM_WILD_STRUCTURES,
                random,
                0,
                0,
                7,
                9,
                0,
                false,
                "wild_structure");
    }

    private void tryPlaceCustomFoliage(class_3233 region, class_2791 chunk, class_1923 chunkPos, int worldX, int worldZ, BiomeStyle style, class_5819 random) {
        if (style == BiomeStyle.SEA || style == BiomeStyle.WALL) return;

        Optional<SurfacePlacement> optionalSurface = resolveCustomFoliageSurface(region, worldX, worldZ);
        if (optionalSurface.isEmpty()) {
            if (isSnowyStyle(style)) {
                logCustomStructureAttempt("snowy_surface", "failed", "no valid surface",
                        describeSurfaceFailure(region, worldX, worldZ),
                        worldX, worldZ, chunkPos, null, null);
            }
            return;
        }
        SurfacePlacement surface = optionalSurface.get();
        if (surface.floorY() <= MIN_Y || surface.floorY() >= 307) {
            if (isSnowyStyle(style)) {
                logCustomStructureAttempt("snowy_surface", "failed", "surface outside valid y range",
                        "floorY=" + surface.floorY() + " topY=" + surface.topY(),
                        worldX, worldZ, chunkPos, null, null);
            }
            return;
        }

        tryPlaceWildCropPatch(region, chunk, chunkPos, worldX, worldZ, style, surface);

        if (isSnowyStyle(style)) {
            TreePlacementProfile treeProfile = treePlacementProfile(style);
            boolean snowyTreeAnchor = treeProfile != TreePlacementProfile.NONE
                    && isSnowyTreeAnchor(worldX, worldZ, style, treeProfile);
            if (snowyTreeAnchor && passesSnowyTreeDensityGate(worldX, worldZ, style)) {
                placeCustomNaturalStructure(
                        region,
                        chunkPos,
                        worldX,
                        worldZ,
                        surface,
                        CUSTOM_SNOWY_SPRUCE_STRUCTURES,
                        random,
                        1,
                        6,
                        18,
                        20,
                        4,
                        false,
                        "snowy_spruce_tree");
            } else if (treeProfile != TreePlacementProfile.NONE) {
                logCustomStructureAttempt("snowy_spruce_tree", "failed", "anchor gate rejected",
                        "style=" + style,
                        worldX, worldZ, chunkPos, null, null);
            }

            if (isSnowyRockAnchor(worldX, worldZ) && passesSnowyRockDensityGate(worldX, worldZ)) {
                placeCustomNaturalStructure(
                        region,
                        chunkPos,
                        worldX,
                        worldZ,
                        surface,
                        CUSTOM_SNOWY_ROCK_STRUCTURES,
                        random,
                        1,
                        4,
                        12,
                        14,
                        3,
                        false,
                        "snowy_rock");
            } else {
                logCustomStructureAttempt("snowy_rock", "failed", "anchor gate rejected",
                        "style=" + style,
                        worldX, worldZ, chunkPos, null, null);
            }
            return;
        }

        if (isTemperateStyle(style)) {
            TreePlacementProfile profile = treePlacementProfile(style);
            if (profile != TreePlacementProfile.NONE && supportsTemperateCustomTreeStructures(style)
                    && isTemperateCustomTreeAnchor(worldX, worldZ, style, profile)) {
                placeCustomNaturalStructure(
                        region,
                        chunkPos,
                        worldX,
                        worldZ,
                        surface,
                        CUSTOM_OAK_TREE_STRUCTURES,
                        random,
                        0,
                        5,
                        false,
                        "oak_tree",
                        profile,
                        0.0D);
            } else if (profile != TreePlacementProfile.NONE && supportsTemperateCustomTreeStructures(style)) {
                logCustomStructureAttempt("oak_tree", "failed", "anchor gate rejected",
                        "style=" + style,
                        worldX, worldZ, chunkPos, null, null);
            }
            if (isNaturePackStyle(style)
                    && isGrassCoveredNaturalSurface(surface.foundationState())) {
                if (isTemperateNaturePackAnchor(worldX, worldZ, style)) {
                    placeCustomNaturalStructure(
                            region,
                            chunkPos,
                            worldX,
                            worldZ,
                            surface,
                            CUSTOM_NATURE_PACK_STRUCTURES,
                            random,
                            0,
                            4,
                            false,
                            "nature_pack",
                            null,
                            0.0D);
                } else {
                    logCustomStructureAttempt("nature_pack", "failed", "anchor gate rejected",
                            "style=" + style,
                            worldX, worldZ, chunkPos, null, null);
                }
            }
        }
    }

    private void tryPlaceWildCropPatch(class_3233 region, class_2791 chunk, class_1923 chunkPos,
                                       int worldX, int worldZ, BiomeStyle style, SurfacePlacement surface) {
        class_2680 crop = wildCropState(style, worldX, worldZ);
        if (crop == null) return;
        if (!isGrassCoveredNaturalSurface(surface.foundationState())) return;

        int spacing = wildCropSpacing(style, crop);
        int cellX = Math.floorDiv(worldX, spacing);
        int cellZ = Math.floorDiv(worldZ, spacing);
        long seed = cellSeed(cellX, cellZ, 0xC20F5EEDL);
        if (unit(seed) > wildCropChance(style, crop)) return;

        // Each cell seeds at most one patch, from a single anchor column inside the cell.
        int anchorX = cellX * spacing + 2 + (int) Math.floor(unit(mix64(seed ^ 0x71A7C40DL)) * Math.max(1, spacing - 4));
        int anchorZ = cellZ * spacing + 2 + (int) Math.floor(unit(mix64(seed ^ 0x041C09E7L)) * Math.max(1, spacing - 4));
        if (worldX != anchorX || worldZ != anchorZ) return;

        int[][] offsets = new int[][]{
                {0, 0}, {2, 1}, {-2, 1}, {1, -2}, {-1, -2}, {3, -1}, {-3, 0}
        };
        int count = 3 + (int) Math.floor(unit(mix64(seed ^ 0x51A55EEDL)) * 4.0D);
        for (int i = 0; i < count && i < offsets.length; i++) {
            int x = worldX + offsets[i][0];
            int z = worldZ + offsets[i][1];
            if (x < chunkPos.method_8326() || x > chunkPos.method_8327()
                    || z < chunkPos.method_8328() || z > chunkPos.method_8329()) continue;

            Optional<SurfacePlacement> patchSurface = i == 0 ? Optional.of(surface)
                    : resolveCustomFoliageSurface(region, x, z);
            if (patchSurface.isEmpty()) continue;
            if (!isGrassCoveredNaturalSurface(patchSurface.get().foundationState())) continue;

            class_2338 pos = new class_2338(x, patchSurface.get().floorY() + 1, z);
            class_2680 cover = chunk.method_8320(pos);
            if (cover.method_26215() || cover.method_27852(class_2246.field_10477)) {
                chunk.method_12010(pos, crop, false);
            }
        }
    }

    private class_2680 wildCropState(BiomeStyle style, int worldX, int worldZ) {
        if (forbidsWildCrops(style)) return null;

        double selector = unit(cellSeed(Math.floorDiv(worldX, 16), Math.floorDiv(worldZ, 16), 0xA6B1C20FL));
        return switch (style) {
            case THE_NORTH, THE_NORTH_FOREST, THE_NORTH_HILLS, THE_NORTH_WOLFSWOOD ->
                    selector < 0.70D ? WILD_TURNIP : WILD_CHAMPIGNON;
            case THE_VALE, THE_VALE_FOREST, THE_VALE_FOOTHILL, THE_VALE_VALLEY, THE_VALE_MEADOW,
                 THE_RIVERLANDS, THE_RIVERLANDS_FOREST, THE_RIVERLANDS_HILLS, THE_RIVERLANDS_MARSH,
                 THE_WESTERLANDS, THE_WESTERLANDS_FOREST, THE_WESTERLANDS_GOLDGRASS ->
                    selector < 0.60D ? WILD_TURNIP : WILD_CHAMPIGNON;
            case IRON_ISLANDS_FOREST, IRON_ISLANDS_MOOR, BRAAVOS,
                 BRAAVOS_FOREST, BRAAVOS_HILLS ->
                    selector < 0.75D ? WILD_CHAMPIGNON : WILD_TURNIP;
            case THE_REACH, THE_REACH_FOREST, THE_REACH_HILLS, THE_REACH_ORCHARD,
                 THE_CROWNLANDS, THE_CROWNLANDS_FOREST, THE_CROWNLANDS_KINGSWOOD ->
                    selector < 0.35D ? WILD_ORANGE : selector < 0.75D ? WILD_TOMATO : WILD_TURNIP;
            case THE_STORMLANDS, THE_STORMLANDS_FOREST, THE_STORMLANDS_RAINWOOD ->
                    selector < 0.55D ? WILD_TOMATO : WILD_TURNIP;
            case DORNE, DORNE_HILLS, DORNE_OASIS, DORNE_SCRUBLAND,  SLAVERS_BAY, SLAVERS_BAY_HILLS,
                 SLAVERS_BAY_OASIS,  STEP_STONES, STEP_STONES_HILLS, STEP_STONES_OASIS,
                 VOLANTIS, VOLANTIS_FOREST, VOLANTIS_HILLS ->
                    selector < 0.45D ? WILD_ORANGE : WILD_TOMATO;
            default -> null;
        };
    }

    private boolean forbidsWildCrops(BiomeStyle style) {
        return style == BiomeStyle.SEA
                || style == BiomeStyle.WALL
                || style == BiomeStyle.THE_GIFT
                || style == BiomeStyle.ALWAYS_WINTER
                || style == BiomeStyle.ALWAYS_WINTER_FOREST
                || style == BiomeStyle.ALWAYS_WINTER_HILLS;
    }

    private int wildCropSpacing(BiomeStyle style, class_2680 crop) {
        if (crop == WILD_ORANGE) return 28;
        if (crop == WILD_CHAMPIGNON) return 18;
        return isSnowyStyle(style) ? 26 : 22;
    }

    private double wildCropChance(BiomeStyle style, class_2680 crop) {
        if (crop == WILD_ORANGE) {
            return style == BiomeStyle.DORNE_OASIS || style == BiomeStyle.SLAVERS_BAY_OASIS
                    || style == BiomeStyle.STEP_STONES_OASIS
                    ? 0.24D : 0.14D;
        }
        if (crop == WILD_CHAMPIGNON) return 0.28D;
        return crop == WILD_TURNIP && isSnowyStyle(style) ? 0.18D : 0.22D;
    }

    private boolean placeCustomNaturalStructure(class_3233 region, class_1923 chunkPos, int worldX, int worldZ,
                                                SurfacePlacement surface, List<String> structures, class_5819 random,
                                                int blendRadius, int supportDepth, int maxFloorDelta,
                                                int maxTerrainDelta, int maxCutDepth,
                                                boolean shapeTerrain, String structureType) {
        return placeCustomNaturalStructure(region, chunkPos, worldX, worldZ, surface, structures, random, blendRadius,
                supportDepth, maxFloorDelta, maxTerrainDelta, maxCutDepth, shapeTerrain, structureType, null, 0.0D);
    }

    private void placeCustomNaturalStructure(class_3233 region, class_1923 chunkPos, int worldX, int worldZ,
                                            SurfacePlacement surface, List<String> structures, class_5819 random,
                                            int blendRadius, int supportDepth, boolean shapeTerrain,
                                            String structureType, TreePlacementProfile profile,
                                            double coverageBias) {
        placeCustomNaturalStructure(region, chunkPos, worldX, worldZ, surface, structures, random, blendRadius,
                supportDepth, 10, 12, 2, shapeTerrain, structureType, profile, coverageBias);
    }

    private record SurfaceSampleStats(int averageY, int minY, int maxY, int samples, List<Integer> heights) {}

    private boolean placeCustomNaturalStructure(
        class_3233 region,
        class_1923 chunkPos,
        int worldX,
        int worldZ,
        SurfacePlacement anchorSurface,
        List<String> candidates,
        class_5819 random,
        int blendRadius,
        int supportDepth,
        int maxFloorDelta,
        int maxTerrainDelta,
        int maxCutDepth,
        boolean shouldCarveTerrain,
        String structureType,
        TreePlacementProfile profile,
        double chanceBonus
    ) {
        if (candidates.isEmpty()) {
            logCustomStructureAttempt(structureType, "failed", "no structure paths configured",
                "", worldX, worldZ, chunkPos, null, null);
            return false;
        }
        if (profile != null) {
            double coverage = normalizedSample(TREE_NOISE, worldX + 211, worldZ - 173, profile.coverageScale());
            double coverageThreshold = Math.max(0.0D, profile.coverageThreshold() - chanceBonus);
            if (coverage < coverageThreshold) {
                logCustomStructureAttempt(structureType, "failed", "coverage below threshold",
                    "coverage=" + coverage + " required=" + coverageThreshold,
                    worldX, worldZ, chunkPos, null, null);
                return false;
            }
        }

        String selectedPath = candidates.get(random.method_43048(candidates.size()));
        class_3499 structureTemplate = region.method_8410().method_14183()
            .method_15094(class_2960.method_60655("agob", selectedPath))
            .orElse(null);
        if (structureTemplate == null) {
            logCustomStructureAttempt(structureType, "failed", "missing template " + selectedPath,
                "", worldX, worldZ, chunkPos, null, selectedPath);
            return false;
        }

        class_2470 rotation = randomNaturalStructureRotation(worldX, worldZ, structureType);
        class_2382 rotatedSize = rotateNaturalStructureSize(structureTemplate.method_15160(), rotation);
        class_3341 localBounds = calculateLocalNaturalStructureBounds(structureTemplate, rotation);
        class_2338 origin = alignNaturalStructureOrigin(chunkPos, worldX, worldZ, anchorSurface.floorY(), localBounds, blendRadius, structureType);
        class_3341 bounds = offsetNaturalStructureBounds(localBounds, origin);
        if (!canPlaceNaturalStructure(chunkPos, bounds, blendRadius)) {
            logCustomStructureAttempt(structureType, "failed", "origin outside current chunk bounds",
                "size=" + structureTemplate.method_15160(), worldX, worldZ, chunkPos, origin, selectedPath);
            return false;
        }
        if (!canPlaceNaturalStructure(region, bounds)) {
            logCustomStructureAttempt(structureType, "failed", "origin outside chunk region bounds",
                "size=" + structureTemplate.method_15160(), worldX, worldZ, chunkPos, origin, selectedPath);
            return false;
        }
        if (("wild_structure".equals(structureType) || "hireable_camp".equals(structureType))
            && isReservedWildStructureArea(region, bounds)) {
            logCustomStructureAttempt(structureType, "failed", "reserved near castle placement",
                describeBlockBox(bounds), worldX, worldZ, chunkPos, origin, selectedPath);
            return false;
        }

        SurfaceSampleStats structureStats = sampleNaturalStructureSurface(region, bounds);
        if (!isValidNaturalStructureFootprint(anchorSurface, structureStats, maxFloorDelta, maxTerrainDelta)) {
            int resolvedFloor = resolveNaturalStructureFloorY(structureStats);
            logCustomStructureAttempt(structureType, "failed",
                "invalid footprint terrainDelta=" + (structureStats.maxY() - structureStats.minY())
                    + " floorDelta=" + Math.abs(resolvedFloor - anchorSurface.floorY()),
                "surfaceFloor=" + anchorSurface.floorY()
                    + " sampledMin=" + structureStats.minY()
                    + " sampledMax=" + structureStats.maxY(),
                worldX, worldZ, chunkPos, origin, selectedPath);
            return false;
        }

        int floorY = resolveNaturalStructureFloorY(structureStats);
        int originFloorY = floorY;
        if ("snowy_rock".equals(structureType)) {
            // Snowy rocks are sunk slightly into the ground.
            originFloorY = Math.max(-62, floorY - 2);
        }
        origin = new class_2338(origin.method_10263(), originFloorY + 1, origin.method_10260());
        bounds = offsetNaturalStructureBounds(localBounds, origin);
        if (!canPlaceNaturalStructure(region, bounds)) {
            logCustomStructureAttempt(structureType, "failed", "final bounds outside chunk region",
                describeBlockBox(bounds), worldX, worldZ, chunkPos, origin, selectedPath);
            return false;
        }

        if (shouldCarveTerrain) {
            prepareNaturalStructurePad(region, chunkPos, origin, rotatedSize, floorY, blendRadius, supportDepth, maxCutDepth);
        }

        class_3492 placement = new class_3492()
            .method_15133(false)
            .method_15131(false)
            .method_27264(false)
            .method_15123(rotation)
            .method_16184(class_3793.field_16721)
            .method_15126(chunkBlockBox(region, chunkPos));

        try {
            if (!structureTemplate.method_15172(region, origin, origin, placement, random, 3)) {
                logCustomStructureAttempt(structureType, "failed", "template.place returned false",
                    "size=" + structureTemplate.method_15160(), worldX, worldZ, chunkPos, origin, selectedPath);
                return false;
            }
        } catch (RuntimeException exception) {
            logCustomStructureAttempt(structureType, "failed", "template.place threw",
                exception.getClass().getSimpleName() + ": " + summarizeExceptionMessage(exception),
                worldX, worldZ, chunkPos, origin, selectedPath);
            return false;
        }
        if ("snowy_spruce_tree".equals(structureType)) {
            replaceSnowySpruceTemplateBlocks(region, bounds);
        }
        if (shouldCarveTerrain) {
            fillNaturalStructureSupports(region, origin, rotatedSize, origin.method_10264(), supportDepth);
        }
        logCustomStructureAttempt(structureType, "success", "placed",
            "size=" + structureTemplate.method_15160(), worldX, worldZ, chunkPos, origin, selectedPath);
        return true;
    }

    private void logCustomStructureAttempt(
        String structureType,
        String result,
        String reason,
        String detail,
        int worldX,
        int worldZ,
        class_1923 chunkPos,
        class_2338 origin,
        String selectedPath
    ) {
        long now = System.currentTimeMillis();
        synchronized (CUSTOM_STRUCTURE_LOG_LOCK) {
            flushCustomStructureAttemptLogs(now, false);
            String key = structureType + "|" + result + "|" + reason;
            CustomStructureLogCounter counter = CUSTOM_STRUCTURE_LOG_COUNTS.computeIfAbsent(
                key,
                unused -> new CustomStructureLogCounter(structureType, result, reason)
            );
            counter.count++;
            counter.sampleWorldX = worldX;
            counter.sampleWorldZ = worldZ;
            counter.sampleChunkX = chunkPos.field_9181;
            counter.sampleChunkZ = chunkPos.field_9180;
            counter.sampleOrigin = origin == null ? "n/a" : origin.method_10263() + "," + origin.method_10264() + "," + origin.method_10260();
            counter.sampleTemplate = selectedPath == null ? "n/a" : selectedPath;
            counter.sampleDetail = detail == null || detail.isBlank() ? "n/a" : detail;
        }
    }

    private void flushCustomStructureAttemptLogs(long now, boolean force) {
        if (!force && now - customStructureLogWindowStartMs < 10_000L) {
            return;
        }
        if (!CUSTOM_STRUCTURE_LOG_COUNTS.isEmpty()) {
            CUSTOM_STRUCTURE_LOG_COUNTS.clear();
        }
        customStructureLogWindowStartMs = now;
    }

    private boolean isTemperateCustomTreeAnchor(int worldX, int worldZ, BiomeStyle style, TreePlacementProfile profile) {
        if (customTreeDensityHeat(worldX, worldZ, style) < customTreeHeatThreshold(style)) {
            return false;
        }
        double scale = profile.anchorScale() * 0.92D;
        double score = treeAnchorScore(worldX, worldZ, scale);
        int radius = Math.max(5, profile.spacingRadius() + customTreeSpacingBonus(style));
        if (!isTreeAnchor(worldX, worldZ, radius, scale, score)) {
            return false;
        }
        double threshold = Math.max(0.0D, profile.anchorThreshold() - customTreeAnchorRelaxation(style));
        return score >= threshold;
    }

    private boolean isSparseFloraAnchor(int worldX, int worldZ, int radius, double scale, double threshold) {
        double score = normalizedSample(DECORATION_NOISE, worldX + 31, worldZ - 47, scale);
        if (score < threshold) {
            return false;
        }
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if ((x != 0 || z != 0) && Math.abs(x) + Math.abs(z) <= radius + 1) {
                    double other = normalizedSample(DECORATION_NOISE, worldX + x + 31, worldZ + z - 47, scale);
                    if (other > score) {
                        return false;
                    }
                    if (other == score && (x < 0 || (x == 0 && z < 0))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean isTemperateNaturePackAnchor(int worldX, int worldZ, BiomeStyle style) {
        double groveScore = normalizedSample(DECORATION_NOISE, worldX + 173, worldZ - 211, 88.0D);
        double detailScore = normalizedSample(DETAIL_NOISE, worldX - 59, worldZ + 101, 31.0D);
        double combinedScore = groveScore * 0.70D + detailScore * 0.30D;
        if (combinedScore < naturePackHeatThreshold(style)) {
            return false;
        }
        double anchorScale = 17.0D;
        double anchorScore = normalizedSample(TREE_NOISE, worldX - 43, worldZ + 67, anchorScale);
        int spacing = naturePackSpacingRadius(style);
        if (!isTreeAnchor(worldX, worldZ, spacing, anchorScale, anchorScore)) {
            return false;
        }
        return anchorScore >= naturePackAnchorThreshold(style);
    }

    private boolean isSnowyTreeAnchor(int worldX, int worldZ, BiomeStyle style, TreePlacementProfile profile) {
        double coverageBonus = snowyTreeCoverageBonus(style);
        double anchorBonus = snowyTreeAnchorBonus(style);
        int spacingBonus = snowyTreeSpacingBonus(style);
        double coverage = normalizedSample(TREE_NOISE, worldX + 211, worldZ - 173, profile.coverageScale() * 0.82D);
        if (coverage < profile.coverageThreshold() + coverageBonus) {
            return false;
        }
        double score = treeAnchorScore(worldX, worldZ, profile.anchorScale() * 0.9D);
        if (!isTreeAnchor(worldX, worldZ, Math.max(4, profile.spacingRadius() + spacingBonus), profile.anchorScale() * 0.9D, score)) {
            return false;
        }
        return score >= profile.anchorThreshold() + anchorBonus;
    }

    private boolean isSnowyRockAnchor(int worldX, int worldZ) {
        double score = normalizedSample(DECORATION_NOISE, worldX + 37, worldZ - 29, 24.0D);
        double treeScore = normalizedSample(TREE_NOISE, worldX - 91, worldZ + 67, 13.0D);
        if (score < 0.82D || treeScore < 0.72D) {
            return false;
        }
        return isTreeAnchor(worldX, worldZ, 7, 13.0D, treeScore);
    }

    private boolean passesSnowyTreeDensityGate(int worldX, int worldZ, BiomeStyle style) {
        return normalizedSample(DECORATION_NOISE, worldX - 143, worldZ + 89, 80.0D) > snowyTreeDensityThreshold(style);
    }

    private boolean passesSnowyRockDensityGate(int worldX, int worldZ) {
        return normalizedSample(DETAIL_NOISE, worldX + 57, worldZ - 131, 72.0D) > 0.76D;
    }

    private boolean isCustomRockAnchor(int worldX, int worldZ) {
        double score = normalizedSample(DECORATION_NOISE, worldX + 37, worldZ - 29, 30.0D);
        double treeScore = normalizedSample(TREE_NOISE, worldX - 91, worldZ + 67, 15.0D);
        if (score < 0.74D || treeScore < 0.62D) {
            return false;
        }
        return isTreeAnchor(worldX, worldZ, 4, 15.0D, treeScore);
    }

    private boolean isValidCustomFoliageSurface(class_2680 state) {
        return state == GRASS
            || state == DIRT
            || state == COARSE_DIRT
            || state == PODZOL
            || state == STONE
            || state == COBBLESTONE
            || state == ANDESITE
            || state == SNOW
            || state == PACKED_ICE
            || state.method_27852(class_2246.field_10477);
    }

    private boolean isGrassCoveredNaturalSurface(class_2680 state) {
        return state == GRASS || state == DIRT || state == COARSE_DIRT || state == PODZOL;
    }

    private boolean isSnowyStyle(BiomeStyle style) {
        return style == BiomeStyle.ALWAYS_WINTER
            || style == BiomeStyle.ALWAYS_WINTER_FOREST
            || style == BiomeStyle.ALWAYS_WINTER_HILLS
            || style == BiomeStyle.THE_NORTH
            || style == BiomeStyle.THE_NORTH_FOREST
            || style == BiomeStyle.THE_NORTH_HILLS
            || style == BiomeStyle.THE_NORTH_WOLFSWOOD;
    }

    private boolean isTemperateStyle(BiomeStyle style) {
        return style != BiomeStyle.ALWAYS_WINTER
            && style != BiomeStyle.ALWAYS_WINTER_FOREST
            && style != BiomeStyle.ALWAYS_WINTER_HILLS
            && style != BiomeStyle.THE_NORTH
            && style != BiomeStyle.THE_NORTH_FOREST
            && style != BiomeStyle.THE_NORTH_HILLS
            && style != BiomeStyle.THE_NORTH_WOLFSWOOD
            && style != BiomeStyle.DORNE
            && style != BiomeStyle.DORNE_HILLS
            && style != BiomeStyle.DORNE_SCRUBLAND
            && style != BiomeStyle.DORNE_OASIS
            && style != BiomeStyle.SLAVERS_BAY
            && style != BiomeStyle.SLAVERS_BAY_HILLS
            && style != BiomeStyle.SLAVERS_BAY_OASIS
            && style != BiomeStyle.STEP_STONES
            && style != BiomeStyle.STEP_STONES_HILLS
            && style != BiomeStyle.STEP_STONES_OASIS
            && style != BiomeStyle.DOTHRAKI_SEA
            && style != BiomeStyle.DOTHRAKI_SEA_STEPPE;
    }

    private boolean supportsTemperateCustomTreeStructures(BiomeStyle style) {
        return isTemperateStyle(style);
    }

    private boolean isWildStructureStyle(BiomeStyle style) {
        return style != BiomeStyle.SEA && style != BiomeStyle.WALL;
    }

    private boolean isNaturePackStyle(BiomeStyle style) {
        return switch (style) {
            case THE_VALE,
                 THE_VALE_FOREST,
                 THE_VALE_FOOTHILL,
                 THE_VALE_VALLEY,
                 THE_VALE_MEADOW,
                 THE_RIVERLANDS,
                 THE_RIVERLANDS_FOREST,
                 THE_RIVERLANDS_MARSH,
                 THE_WESTERLANDS,
                 THE_WESTERLANDS_FOREST,
                 THE_WESTERLANDS_GOLDGRASS,
                 IRON_ISLANDS_FOREST,
                 IRON_ISLANDS_MOOR,
                 THE_REACH,
                 THE_REACH_FOREST,
                 THE_REACH_ORCHARD,
                 THE_STORMLANDS,
                 THE_STORMLANDS_FOREST,
                 THE_STORMLANDS_RAINWOOD,
                 THE_CROWNLANDS,
                 THE_CROWNLANDS_FOREST,
                 THE_CROWNLANDS_KINGSWOOD,
                 BRAAVOS,
                 BRAAVOS_FOREST,
                 DOTHRAKI_SEA,
                 DOTHRAKI_SEA_STEPPE,
                 VOLANTIS,
                 VOLANTIS_FOREST -> true;
            default -> false;
        };
    }

    private class_2338 alignNaturalStructureOrigin(
        class_1923 chunkPos,
        int centerX,
        int centerZ,
        int floorY,
        class_3341 structureBounds,
        int blendRadius,
        String structureType
    ) {
        int structureCenterOffsetX = Math.round((structureBounds.method_35415() + structureBounds.method_35418()) / 2.0F);
        int structureCenterOffsetZ = Math.round((structureBounds.method_35417() + structureBounds.method_35420()) / 2.0F);
        class_2382 structureSize = new class_2382(
            structureBounds.method_35418() - structureBounds.method_35415() + 1,
            structureBounds.method_35419() - structureBounds.method_35416() + 1,
            structureBounds.method_35420() - structureBounds.method_35417() + 1
        );
        int jitterRadius = customNaturalStructureJitterRadius(structureType, structureSize);
        int jitterX = naturalStructureJitter(centerX, centerZ, structureType, true, jitterRadius);
        int jitterZ = naturalStructureJitter(centerX, centerZ, structureType, false, jitterRadius);

        if (!"wild_structure".equals(structureType)) {
            return new class_2338(centerX + jitterX - structureCenterOffsetX, floorY, centerZ + jitterZ - structureCenterOffsetZ);
        }

        // Wild structures are clamped so that they stay inside the current chunk.
        int minX = chunkPos.method_8326() + blendRadius - structureBounds.method_35415();
        int maxX = chunkPos.method_8327() - blendRadius - structureBounds.method_35418();
        int minZ = chunkPos.method_8328() + blendRadius - structureBounds.method_35417();
        int maxZ = chunkPos.method_8329() - blendRadius - structureBounds.method_35420();
        if (maxX < minX || maxZ < minZ) {
            return new class_2338(chunkPos.method_8326(), floorY, chunkPos.method_8328());
        }

        int worldOriginX = class_3532.method_15340(centerX + jitterX - structureCenterOffsetX, minX, maxX);
        int worldOriginZ = class_3532.method_15340(centerZ + jitterZ - structureCenterOffsetZ, minZ, maxZ);
        return new class_2338(worldOriginX, floorY, worldOriginZ);
    }

    private boolean canPlaceNaturalStructure(class_1923 chunkPos, class_3341 structureBounds, int blendRadius) {
        int minX = chunkPos.method_8326() + blendRadius;
        int maxX = chunkPos.method_8327() - blendRadius;
        int minZ = chunkPos.method_8328() + blendRadius;
        int maxZ = chunkPos.method_8329() - blendRadius;
        return structureBounds.method_35415() >= minX
            && structureBounds.method_35418() <= maxX
            && structureBounds.method_35417() >= minZ
            && structureBounds.method_35420() <= maxZ;
    }

    private boolean canPlaceNaturalStructure(class_3233 region, class_3341 structureBounds) {
        return canPlaceNaturalStructure(region.method_33561(), structureBounds, 0)
            && structureBounds.method_35416() < region.method_31600()
            && structureBounds.method_35419() >= region.method_31607();
    }

    private class_3341 calculateNaturalStructureBounds(class_3499 template, class_2338 origin, class_2470 rotation) {
        return template.method_27267(origin, rotation, class_2338.field_10980, class_2415.field_11302);
    }

    private class_3341 calculateLocalNaturalStructureBounds(class_3499 template, class_2470 rotation) {
        return calculateNaturalStructureBounds(template, class_2338.field_10980, rotation);
    }

    private class_3341 offsetNaturalStructureBounds(class_3341 localBounds, class_2338 origin) {
        return new class_3341(
            localBounds.method_35415() + origin.method_10263(),
            localBounds.method_35416() + origin.method_10264(),
            localBounds.method_35417() + origin.method_10260(),
            localBounds.method_35418() + origin.method_10263(),
            localBounds.method_35419() + origin.method_10264(),
            localBounds.method_35420() + origin.method_10260()
        );
    }

	public record PredictedHireableCampSite(String definitionId, String claimName, String kingdomId,
			class_1923 chunkPos, class_2338 teleportPos) {
	}

	private String describeBlockBox(class_3341 bounds) {
		return bounds.method_35415() + "," + bounds.method_35416() + "," + bounds.method_35417() + " -> "
				+ bounds.method_35418() + "," + bounds.method_35419() + "," + bounds.method_35420();
	}

	private String summarizeExceptionMessage(RuntimeException exception) {
		String message = exception.getMessage();
		if (message == null || message.isBlank()) {
			return "no message";
		}
		return message.length() > 160 ? message.substring(0, 160) : message;
	}

	private boolean isWildStructureAnchorChunk(class_1923 chunkPos) {
		int regionX = Math.floorDiv(chunkPos.field_9181, 24);
		int regionZ = Math.floorDiv(chunkPos.field_9180, 24);
		int localX = Math.floorMod(chunkPos.field_9181, 24);
		int localZ = Math.floorMod(chunkPos.field_9180, 24);
		int span = Math.max(1, Math.min(24 - 6, 18));
		double targetNoiseX = normalizedSample(DECORATION_NOISE, regionX * 37 + 211, regionZ * 37 - 79, 1.0D);
		double targetNoiseZ = normalizedSample(DETAIL_NOISE, regionX * 37 - 113, regionZ * 37 + 167, 1.0D);
		int targetX = 3 + Math.min(span - 1, (int) Math.floor(targetNoiseX * span));
		int targetZ = 3 + Math.min(span - 1, (int) Math.floor(targetNoiseZ * span));
		return localX == targetX && localZ == targetZ;
	}

	private int wildStructureLocalOffset(class_1923 chunkPos, boolean xAxis) {
		double noise = normalizedSample(
				xAxis ? DETAIL_NOISE : DECORATION_NOISE,
				(chunkPos.field_9181 * 29) + (xAxis ? 197 : -151),
				(chunkPos.field_9180 * 29) + (xAxis ? -83 : 223),
				1.0D
		);
		return 2 + Math.min(11, (int) Math.floor(noise * 12.0D));
	}

	private boolean isHireableCampAnchorChunk(class_1923 chunkPos) {
		return chunkPos.field_9181 == hireableCampAnchorChunkCoordinate(chunkPos.field_9181, chunkPos.field_9180, true)
				&& chunkPos.field_9180 == hireableCampAnchorChunkCoordinate(chunkPos.field_9181, chunkPos.field_9180, false);
	}

	private int hireableCampLocalOffset(class_1923 chunkPos, boolean xAxis) {
		return hireableCampLocalOffsetFor(chunkPos, xAxis);
	}

	public static List<PredictedHireableCampSite> findNearestHireableCampSites(class_3218 world, class_2338 origin, int limit) {
		if (world == null || origin == null || limit <= 0) {
			return List.of();
		}

		class_1923 centerChunk = new class_1923(origin);
		int centerRegionX = Math.floorDiv(centerChunk.field_9181, 200);
		int centerRegionZ = Math.floorDiv(centerChunk.field_9180, 200);
		List<PredictedHireableCampSite> predictedSites = new ArrayList<>();
		Set<Long> seenChunks = new LinkedHashSet<>();

		for (int radius = 0; radius <= 24 && predictedSites.size() < limit * 2; radius++) {
			collectPredictedHireableCampRing(world, centerRegionX, centerRegionZ, radius, seenChunks, predictedSites);
		}

		return predictedSites.stream()
				.sorted(Comparator.comparingDouble(site -> site.teleportPos().method_10262(origin)))
				.limit(limit)
				.toList();
	}

	private static void collectPredictedHireableCampRing(
			class_3218 world,
			int centerRegionX,
			int centerRegionZ,
			int radius,
			Set<Long> seenChunks,
			List<PredictedHireableCampSite> predictedSites
	) {
		if (radius == 0) {
			addPredictedHireableCamp(world, centerRegionX, centerRegionZ, seenChunks, predictedSites);
			return;
		}

		for (int regionX = centerRegionX - radius; regionX <= centerRegionX + radius; regionX++) {
			addPredictedHireableCamp(world, regionX, centerRegionZ - radius, seenChunks, predictedSites);
			addPredictedHireableCamp(world, regionX, centerRegionZ + radius, seenChunks, predictedSites);
		}

		for (int regionZ = centerRegionZ - radius + 1; regionZ <= centerRegionZ + radius - 1; regionZ++) {
			addPredictedHireableCamp(world, centerRegionX - radius, regionZ, seenChunks, predictedSites);
			addPredictedHireableCamp(world, centerRegionX + radius, regionZ, seenChunks, predictedSites);
		}
	}

	private static void addPredictedHireableCamp(
			class_3218 world,
			int regionX,
			int regionZ,
			Set<Long> seenChunks,
			List<PredictedHireableCampSite> predictedSites
	) {
		int anchorChunkX = hireableCampAnchorChunkCoordinate(regionX * 200, regionZ * 200, true);
		int anchorChunkZ = hireableCampAnchorChunkCoordinate(regionX * 200, regionZ * 200, false);
		class_1923 chunkPos = new class_1923(anchorChunkX, anchorChunkZ);
		if (!seenChunks.add(chunkPos.method_8324())) {
			return;
		}

		int worldX = chunkPos.method_8326() + hireableCampLocalOffsetFor(chunkPos, true);
		int worldZ = chunkPos.method_8328() + hireableCampLocalOffsetFor(chunkPos, false);
		String biomePath = world.method_23753(new class_2338(worldX, world.method_8615(), worldZ))
				.method_40230()
				.map(key -> key.method_29177().method_12832())
				.orElse("");
		Kingdom kingdom = GotKingdoms.byBiomePath(biomePath);
		if (kingdom == null) {
			return;
		}

		List<HireableCampDefinition> eligibleDefinitions = DynamicTroopRegistry.getHireableCampDefinitions().stream()
				.filter(definition -> definition.canSpawnInKingdom(kingdom.getId(), hireableCampSpawnSeed(chunkPos)))
				.toList();
		if (eligibleDefinitions.isEmpty()) {
			return;
		}

		HireableCampDefinition definition = eligibleDefinitions.get(Math.floorMod(chunkPos.field_9181 * 31 + chunkPos.field_9180, eligibleDefinitions.size()));
		class_2338 teleportPos = new class_2338(worldX, Math.max(world.method_8615() + 40, 120), worldZ);
		predictedSites.add(new PredictedHireableCampSite(
				definition.id(),
				definition.claimName(),
				kingdom.getId().toString(),
				chunkPos,
				teleportPos
		));
	}

	private static int hireableCampAnchorChunkCoordinate(int baseChunkX, int baseChunkZ, boolean xAxis) {
		int regionX = Math.floorDiv(baseChunkX, 200);
		int regionZ = Math.floorDiv(baseChunkZ, 200);
		int span = Math.max(1, Math.min(200 - 50, 150));
		double targetNoise = normalizedSample(
				xAxis ? DECORATION_NOISE : DETAIL_NOISE,
				(regionX * 43) + (xAxis ? 149 : -97),
				(regionZ * 43) + (xAxis ? -61 : 191),
				1.0D
		);
		int localTarget = 25 + Math.min(span - 1, (int) Math.floor(targetNoise * span));
		return (xAxis ? regionX : regionZ) * 200 + localTarget;
	}

	private static long hireableCampSpawnSeed(class_1923 chunkPos) {
		return (chunkPos.field_9181 * 73L) + (chunkPos.field_9180 * 37L) + 19L;
	}

	private static int hireableCampLocalOffsetFor(class_1923 chunkPos, boolean xAxis) {
		double noise = normalizedSample(
				xAxis ? DETAIL_NOISE : DECORATION_NOISE,
				(chunkPos.field_9181 * 17) + (xAxis ? 83 : -127),
				(chunkPos.field_9180 * 17) + (xAxis ? -211 : 59),
				1.0D
		);
		return 3 + Math.min(9, (int) Math.floor(noise * 10.0D));
	}

	private boolean isWildStructureSurface(class_2680 state) {
		return state == GRASS
				|| state == DIRT
				|| state == COARSE_DIRT
				|| state == PODZOL
				|| state == STONE
				|| state == COBBLESTONE
				|| state == ANDESITE;
	}

	private int naturalStructureJitter(int worldX, int worldZ, String structureType, boolean xAxis, int radius) {
		if (radius <= 0) {
			return 0;
		}

		int xOffset = xAxis ? 173 : -91;
		int zOffset = xAxis ? -47 : 131;
		double noise = normalizedSample(
				DECORATION_NOISE,
				worldX + xOffset + structureType.hashCode(),
				worldZ + zOffset - structureType.hashCode(),
				11.0D
		);
		return class_3532.method_15340(Math.round((float) ((noise - 0.5D) * radius * 2.0D)), -radius, radius);
	}

	private int customNaturalStructureJitterRadius(String structureType, class_2382 size) {
		int maxSize = Math.max(size.method_10263(), size.method_10260());
		if ("oak_tree".equals(structureType)) {
			return Math.max(2, Math.min(4, 7 - maxSize / 2));
		}
		if ("nature_pack".equals(structureType)) {
			return Math.max(1, Math.min(3, 6 - maxSize / 2));
		}
		if ("snowy_spruce_tree".equals(structureType)) {
			return Math.max(1, Math.min(3, 6 - maxSize / 2));
		}
		if ("wild_structure".equals(structureType)) {
			return Math.max(2, Math.min(5, 8 - maxSize / 2));
		}
		if ("hireable_camp".equals(structureType)) {
			return Math.max(1, Math.min(4, 7 - maxSize / 2));
		}
		return Math.max(1, Math.min(2, 5 - maxSize / 2));
	}

	private class_2470 randomNaturalStructureRotation(int worldX, int worldZ, String structureType) {
		int hash = structureType.hashCode();
		double noise = normalizedSample(DETAIL_NOISE, worldX + hash * 3, worldZ - hash * 5, 9.0D);
		int index = class_3532.method_15340((int) Math.floor(noise * 4.0D), 0, 3);
		return switch (index) {
			case 1 -> class_2470.field_11463;
			case 2 -> class_2470.field_11464;
			case 3 -> class_2470.field_11465;
			default -> class_2470.field_11467;
		};
	}

	private class_2382 rotateNaturalStructureSize(class_2382 size, class_2470 rotation) {
		return switch (rotation) {
			case field_11463, field_11465 -> new class_2382(size.method_10260(), size.method_10264(), size.method_10263());
			default -> size;
		};
	}

	private void validateCustomNaturalStructureTemplates(class_3233 region) {
		if (customNaturalTemplatesValidated) {
			return;
		}

		synchronized (MapChunkGenerator.class) {
			if (customNaturalTemplatesValidated) {
				return;
			}

			validateCustomNaturalStructureTemplates(region, CUSTOM_OAK_TREE_STRUCTURES, "oak_tree");
			validateCustomNaturalStructureTemplates(region, CUSTOM_SNOWY_SPRUCE_STRUCTURES, "snowy_spruce_tree");
			validateCustomNaturalStructureTemplates(region, CUSTOM_SNOWY_ROCK_STRUCTURES, "snowy_rock");
			validateCustomNaturalStructureTemplates(region, CUSTOM_NATURE_PACK_STRUCTURES, "nature_pack");
			validateCustomNaturalStructureTemplates(region, CUSTOM_WILD_STRUCTURES, "wild_structure");
			validateCustomHireableCampTemplates(region);
			customNaturalTemplatesValidated = true;
		}
	}

	private void validateCustomHireableCampTemplates(class_3233 region) {
		for (HireableCampDefinition definition : DynamicTroopRegistry.getHireableCampDefinitions()) {
			if (region.method_8410().method_14183().method_15094(class_2960.method_60655("agob", definition.structurePath())).isEmpty()) {
				GotMod.LOGGER.warn(
						"Missing configured hireable camp template id={} path={}",
						definition.id(),
						definition.structurePath()
				);
			}
		}
	}

	private boolean isReservedWildStructureArea(class_3233 region, class_3341 bounds) {
		CastleWorldState state = CastleWorldState.get(region.method_8410());
		int minChunkX = (bounds.method_35415() >> 4) - 2;
		int maxChunkX = (bounds.method_35418() >> 4) + 2;
		int minChunkZ = (bounds.method_35417() >> 4) - 2;
		int maxChunkZ = (bounds.method_35420() >> 4) + 2;

		for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
			for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
				if (state.findClaimAt(new class_2338((chunkX << 4) + 8, 63, (chunkZ << 4) + 8)) != null) {
					return true;
				}
			}
		}

		int overlayBuffer = GotCastles.getClaimRadiusChunks() + 2;
		return CastleChunkIndex.intersectsChunkWindow(
				region.method_8410(),
				minChunkX - overlayBuffer,
				minChunkZ - overlayBuffer,
				maxChunkX + overlayBuffer,
				maxChunkZ + overlayBuffer
		);
	}

	private void validateCustomNaturalStructureTemplates(class_3233 region, List<String> structures, String structureType) {
		for (String structurePath : structures) {
			if (region.method_8410().method_14183().method_15094(class_2960.method_60655("agob", structurePath)).isEmpty()) {
				GotMod.LOGGER.warn("Missing configured custom natural structure template type={} path={}", structureType, structurePath);
			}
		}
	}

	private SurfaceSampleStats sampleNaturalStructureSurface(class_3233 region, class_2338 origin, class_2382 size) {
		int totalY = 0;
		int samples = 0;
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		List<Integer> heights = new ArrayList<>();

		for (int x = origin.method_10263(); x < origin.method_10263() + size.method_10263(); x += Math.max(1, size.method_10263() / 3)) {
			for (int z = origin.method_10260(); z < origin.method_10260() + size.method_10260(); z += Math.max(1, size.method_10260() / 3)) {
				int y = resolveCustomFoliageSurface(region, x, z)
						.map(SurfacePlacement::floorY)
						.orElse(region.method_8624(class_2902.class_2903.field_13203, x, z) - 1);
				totalY += y;
				samples++;
				minY = Math.min(minY, y);
				maxY = Math.max(maxY, y);
				heights.add(y);
			}
		}

		if (samples == 0) {
			return new SurfaceSampleStats(origin.method_10264(), origin.method_10264(), origin.method_10264(), 0, List.of());
		}

		int averageY = class_3532.method_15340(Math.round((float) totalY / samples), minY, maxY);
		return new SurfaceSampleStats(averageY, minY, maxY, samples, List.copyOf(heights));
	}

	private SurfaceSampleStats sampleNaturalStructureSurface(class_3233 region, class_3341 bounds) {
		int totalY = 0;
		int samples = 0;
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		List<Integer> heights = new ArrayList<>();
		int width = bounds.method_35418() - bounds.method_35415() + 1;
		int depth = bounds.method_35420() - bounds.method_35417() + 1;

		for (int x = bounds.method_35415(); x <= bounds.method_35418(); x += Math.max(1, width / 3)) {
			for (int z = bounds.method_35417(); z <= bounds.method_35420(); z += Math.max(1, depth / 3)) {
				int y = resolveCustomFoliageSurface(region, x, z)
						.map(SurfacePlacement::floorY)
						.orElse(region.method_8624(class_2902.class_2903.field_13203, x, z) - 1);
				totalY += y;
				samples++;
				minY = Math.min(minY, y);
				maxY = Math.max(maxY, y);
				heights.add(y);
			}
		}

		if (samples == 0) {
			return new SurfaceSampleStats(bounds.method_35416(), bounds.method_35416(), bounds.method_35416(), 0, List.of());
		}

		int averageY = class_3532.method_15340(Math.round((float) totalY / samples), minY, maxY);
		return new SurfaceSampleStats(averageY, minY, maxY, samples, List.copyOf(heights));
	}

	private boolean isValidNaturalStructureFootprint(
			SurfacePlacement anchorSurface,
			SurfaceSampleStats sampledSurface,
			int maxFloorDelta,
			int maxTerrainDelta
	) {
		if (sampledSurface.samples() <= 0) {
			return false;
		}
		if (sampledSurface.minY() <= -60) {
			return false;
		}
		if (sampledSurface.maxY() - sampledSurface.minY() > maxTerrainDelta) {
			return false;
		}
		int floorY = resolveNaturalStructureFloorY(sampledSurface);
		return Math.abs(floorY - anchorSurface.floorY()) <= maxFloorDelta;
	}

	private void prepareNaturalStructurePad(
			class_3233 region,
			class_1923 chunkPos,
			class_2338 origin,
			class_2382 size,
			int floorY,
			int blendRadius,
			int supportDepth,
			int maxCutDepth
	) {
		int minX = origin.method_10263();
		int maxX = origin.method_10263() + size.method_10263() - 1;
		int minZ = origin.method_10260();
		int maxZ = origin.method_10260() + size.method_10260() - 1;
		int editMinX = Math.max(minX - blendRadius, chunkPos.method_8326());
		int editMaxX = Math.min(maxX + blendRadius, chunkPos.method_8327());
		int editMinZ = Math.max(minZ - blendRadius, chunkPos.method_8328());
		int editMaxZ = Math.min(maxZ + blendRadius, chunkPos.method_8329());

		for (int x = editMinX; x <= editMaxX; x++) {
			for (int z = editMinZ; z <= editMaxZ; z++) {
				int distance = this.outsideDistance(x, z, minX, maxX, minZ, maxZ);
				if (distance > blendRadius) {
					continue;
				}

				int currentSurfaceY = region.method_8624(class_2902.class_2903.field_13203, x, z) - 1;
				float alpha = distance == 0 ? 1.0F : 1.0F - ((float) distance / (blendRadius + 1));
				int desiredY = Math.round(class_3532.method_48781(alpha, currentSurfaceY, floorY));
				int targetY = Math.max(desiredY, currentSurfaceY - maxCutDepth);
				class_2680 surface = this.naturalSurfaceBlock(region, x, z);
				class_2680 subsurface = surface == SNOW ? DIRT : surface == PACKED_ICE ? PACKED_ICE : DIRT;

				for (int y = Math.max(currentSurfaceY + 6, targetY + 6); y > targetY; y--) {
					this.setRegionBlockState(region, chunkPos, new class_2338(x, y, z), AIR, 2);
				}

				this.setRegionBlockState(region, chunkPos, new class_2338(x, targetY, z), surface, 2);

				for (int depth = 1; depth <= supportDepth; depth++) {
					int y = targetY - depth;
					if (y <= MIN_Y) {
						break;
					}
					this.setRegionBlockState(region, chunkPos, new class_2338(x, y, z), subsurface, 2);
				}
			}
		}
	}

    private int outsideDistance(int x, int z, int minX, int maxX, int minZ, int maxZ) {
        int dx = x < minX ? minX - x : Math.max(0, x - maxX);
        int dz = z < minZ ? minZ - z : Math.max(0, z - maxZ);
        return Math.max(dx, dz);
    }

    private void fillNaturalStructureSupports(class_3233 region, class_2338 origin, class_2382 size, int floorY, int supportDepth) {
        class_1923 chunkPos = region.method_33561();
        for (int x = origin.method_10263(); x < origin.method_10263() + size.method_10263(); x++) {
            for (int z = origin.method_10260(); z < origin.method_10260() + size.method_10260(); z++) {
                class_2680 surface = naturalSurfaceBlock(region, x, z);
                class_2680 fill = surface == SNOW ? DIRT : (surface == PACKED_ICE ? PACKED_ICE : DIRT);
                int y = floorY - 1;
                for (int placed = 0; y > MIN_Y && placed < Math.max(8, supportDepth * 2); placed++, y--) {
                    class_2338 pos = new class_2338(x, y, z);
                    if (!region.method_8320(pos).method_26215()) {
                        break;
                    }
                    setRegionBlockState(region, chunkPos, pos, fill, 2);
                }
            }
        }
    }

    private class_2680 naturalSurfaceBlock(class_3233 region, int x, int z) {
        Optional<SurfacePlacement> optionalSurface = resolveCustomFoliageSurface(region, x, z);
        if (optionalSurface.isPresent()) {
            class_2680 state = optionalSurface.get().surfaceState();
            if (state == SNOW || state == PACKED_ICE || state.method_27852(class_2246.field_10477)) {
                return state;
            }
            if (state == PODZOL) {
                return PODZOL;
            }
            if (state == COARSE_DIRT) {
                return COARSE_DIRT;
            }
            if (state == STONE || state == COBBLESTONE || state == ANDESITE) {
                return state;
            }
        }
        return GRASS;
    }

    private Optional<SurfacePlacement> resolveCustomFoliageSurface(class_3233 region, int worldX, int worldZ) {
        int topY = region.method_8624(class_2902.class_2903.field_13203, worldX, worldZ) - 1;
        if (topY <= MIN_Y) {
            return Optional.empty();
        }

        int searchTop = Math.min(TOP_Y, topY + 3);
        int searchFloor = Math.max(-63, topY - 12);
        Integer topSnowY = null;
        class_2680 topSnowState = null;

        for (int y = searchTop; y >= searchFloor; y--) {
            class_2338 pos = new class_2338(worldX, y, worldZ);
            class_2680 state = region.method_8320(pos);
            if (state.method_26215()) {
                continue;
            }
            if (state.method_27852(class_2246.field_10477)) {
                if (topSnowY == null) {
                    topSnowY = y;
                    topSnowState = state;
                }
                continue;
            }
            if (state == SNOW) {
                if (topSnowY == null) {
                    topSnowY = y;
                    topSnowState = state;
                }
                continue;
            }
            if (!isValidCustomFoliageSurface(state)) {
                continue;
            }
            int topSurfaceY = y;
            class_2680 topSurfaceState = state;
            int coverY = y + 1;
            while (coverY <= Math.min(TOP_Y, y + 4)) {
                class_2680 coverState = region.method_8320(new class_2338(worldX, coverY, worldZ));
                if (coverState.method_27852(class_2246.field_10477) || coverState == SNOW) {
                    topSurfaceY = coverY;
                    topSurfaceState = coverState;
                    topSnowY = coverY;
                    topSnowState = coverState;
                    ++coverY;
                    continue;
                }
                if (!coverState.method_26215()) {
                    topSurfaceY = y;
                    topSurfaceState = state;
                }
                break;
            }
            if (topSnowY != null && topSnowY > topSurfaceY) {
                topSurfaceY = topSnowY;
                topSurfaceState = topSnowState;
            }
            class_2338 topSurfacePos = new class_2338(worldX, topSurfaceY, worldZ);
            if (isReplaceableCustomStructureCover(region.method_8320(topSurfacePos.method_10084()))) {
                return Optional.of(new SurfacePlacement(y, topSurfaceY, topSurfaceState, state));
            }
        }

        return Optional.empty();
    }

    private String describeSurfaceFailure(class_3233 region, int worldX, int worldZ) {
        int topY = region.method_8624(class_2902.class_2903.field_13203, worldX, worldZ) - 1;
        if (topY <= MIN_Y) {
            return "topY=" + topY;
        }

        class_2680 top = region.method_8320(new class_2338(worldX, topY, worldZ));
        class_2680 above = topY + 1 <= TOP_Y ? region.method_8320(new class_2338(worldX, topY + 1, worldZ)) : AIR;
        class_2680 below = topY - 1 > MIN_Y ? region.method_8320(new class_2338(worldX, topY - 1, worldZ)) : AIR;
        class_2680 belowTwo = topY - 2 > MIN_Y ? region.method_8320(new class_2338(worldX, topY - 2, worldZ)) : AIR;
        return "topY=" + topY
            + " top=" + class_7923.field_41175.method_10221(top.method_26204())
            + " above=" + class_7923.field_41175.method_10221(above.method_26204())
            + " below=" + class_7923.field_41175.method_10221(below.method_26204())
            + " below2=" + class_7923.field_41175.method_10221(belowTwo.method_26204());
    }

    private boolean isReplaceableCustomStructureCover(class_2680 state) {
        if (state.method_26215()) {
            return true;
        }
        return state.method_27852(class_2246.field_10477)
            || state == SNOW
            || state.method_27852(class_2246.field_10479)
            || state.method_27852(class_2246.field_10214)
            || state.method_27852(class_2246.field_10112)
            || state.method_27852(class_2246.field_10313)
            || state.method_27852(class_2246.field_10428)
            || state.method_27852(class_2246.field_10111)
            || state.method_26204() instanceof class_2320;
    }

    private void replaceSnowySpruceTemplateBlocks(class_3233 region, class_3341 bounds) {
        class_1923 chunkPos = region.method_33561();
        for (int x = bounds.method_35415(); x <= bounds.method_35418(); x++) {
            for (int y = bounds.method_35416(); y <= bounds.method_35419(); y++) {
                for (int z = bounds.method_35417(); z <= bounds.method_35420(); z++) {
                    class_2338 pos = new class_2338(x, y, z);
                    class_2680 state = region.method_8320(pos);
                    class_2680 replacement = mapSnowySpruceTemplateBlock(state);
                    if (replacement != state) {
                        setRegionBlockState(region, chunkPos, pos, replacement, 2);
                    }
                }
            }
        }
    }

    private class_3341 chunkBlockBox(class_3233 region, class_1923 chunkPos) {
        return new class_3341(
            chunkPos.method_8326(),
            region.method_31607(),
            chunkPos.method_8328(),
            chunkPos.method_8327(),
            region.method_31600(),
            chunkPos.method_8329()
        );
    }

    private boolean canEditRegionChunk(class_3233 region, class_1923 chunkPos, class_2338 pos) {
        return pos.method_10263() >= chunkPos.method_8326()
            && pos.method_10263() <= chunkPos.method_8327()
            && pos.method_10260() >= chunkPos.method_8328()
            && pos.method_10260() <= chunkPos.method_8329()
            && pos.method_10264() >= region.method_31607()
            && pos.method_10264() < region.method_31600();
    }

    private void setRegionBlockState(class_3233 region, class_1923 chunkPos, class_2338 pos, class_2680 state, int flags) {
        if (canEditRegionChunk(region, chunkPos, pos)) {
            region.method_8652(pos, state, flags);
        }
    }

    private class_2680 mapSnowySpruceTemplateBlock(class_2680 state) {
        if (state.method_27852(class_2246.field_10127) || state.method_27852(class_2246.field_10311)) {
            return AIR;
        }
        if (state.method_27852(class_2246.field_10266) || state.method_27852(class_2246.field_9986)
            || state.method_27852(class_2246.field_23867) || state.method_27852(class_2246.field_23866)) {
            return copySharedProperties(state, class_2246.field_9975.method_9564());
        }
        if (state.method_27852(class_2246.field_10390) || state.method_27852(class_2246.field_10478)) {
            return copySharedProperties(state, class_2246.field_10071.method_9564());
        }
        if (state.method_27852(class_2246.field_10159) || state.method_27852(class_2246.field_10497)) {
            return copySharedProperties(state, class_2246.field_10569.method_9564());
        }
        if (state.method_27852(class_2246.field_10364) || state.method_27852(class_2246.field_10311)) {
            return copySharedProperties(state, class_2246.field_10020.method_9564());
        }
        return state;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private class_2680 copySharedProperties(class_2680 source, class_2680 target) {
        class_2680 result = target;
        for (class_2769<?> property : source.method_28501()) {
            if (result.method_28498(property)) {
                result = (class_2680) result.method_11657((class_2769) property, (Comparable) source.method_11654(property));
            }
        }
        return result;
    }

    private int resolveNaturalStructureFloorY(SurfaceSampleStats sampledSurface) {
        List<Integer> heights = new ArrayList<>(sampledSurface.heights());
        if (heights.isEmpty()) {
            return sampledSurface.averageY();
        }
        heights.sort(Integer::compareTo);
        int median = percentile(heights, 0.5);
        int upperQuartile = percentile(heights, 0.75);
        return class_3532.method_15340(Math.round((median + upperQuartile) / 2.0F), median, sampledSurface.maxY());
    }

    private int percentile(List<Integer> sortedValues, double percentile) {
        int index = (int) Math.round((sortedValues.size() - 1) * percentile);
        index = Math.max(0, Math.min(index, sortedValues.size() - 1));
        return sortedValues.get(index);
    }

    private double treeAnchorScore(int worldX, int worldZ, double scale) {
        return normalizedSample(TREE_NOISE, worldX - 59, worldZ + 43, scale);
    }

    private boolean isTreeAnchor(int worldX, int worldZ, int radius, double scale, double score) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                if (Math.abs(dx) + Math.abs(dz) > radius + 1) {
                    continue;
                }
                double other = treeAnchorScore(worldX + dx, worldZ + dz, scale);
                if (other > score) {
                    return false;
                }
                if (other == score && (dx < 0 || (dx == 0 && dz < 0))) {
                    return false;
                }
            }
        }
        return true;
    }

    private TreePlacementProfile treePlacementProfile(BiomeStyle style) {
        return switch (style) {
            case ALWAYS_WINTER, THE_VALE_FOOTHILL, IRON_ISLANDS_FOREST -> new TreePlacementProfile(0.62D, 0.63D, 5, 110.0D, 19.0D);
            case ALWAYS_WINTER_FOREST -> new TreePlacementProfile(0.48D, 0.54D, 4, 96.0D, 18.0D);
            case THE_NORTH -> new TreePlacementProfile(0.50D, 0.55D, 4, 92.0D, 17.0D);
            case THE_NORTH_FOREST, THE_NORTH_WOLFSWOOD -> new TreePlacementProfile(0.36D, 0.48D, 3, 80.0D, 15.0D);
            case THE_NORTH_HILLS -> new TreePlacementProfile(0.56D, 0.58D, 4, 98.0D, 17.0D);
            case THE_VALE, THE_VALE_VALLEY, THE_VALE_MEADOW,
                THE_RIVERLANDS, THE_RIVERLANDS_MARSH,
                THE_WESTERLANDS, THE_WESTERLANDS_GOLDGRASS,
                THE_REACH, THE_STORMLANDS, THE_CROWNLANDS,
                DRAGONSTONE_FOREST,
                DORNE_OASIS, BRAAVOS, SLAVERS_BAY_OASIS, STEP_STONES_OASIS, VOLANTIS -> new TreePlacementProfile(0.74D, 0.69D, 6, 132.0D, 21.0D);
            case THE_VALE_FOREST, THE_RIVERLANDS_FOREST, THE_WESTERLANDS_FOREST, THE_REACH_FOREST,
                THE_STORMLANDS_FOREST, THE_STORMLANDS_RAINWOOD,
                THE_CROWNLANDS_FOREST, THE_CROWNLANDS_KINGSWOOD,
                BRAAVOS_FOREST, VOLANTIS_FOREST -> new TreePlacementProfile(0.52D, 0.58D, 4, 98.0D, 18.0D);
            case THE_WESTERLANDS_HILLS, THE_REACH_HILLS, THE_STORMLANDS_HILLS,
                DORNE_HILLS, BRAAVOS_HILLS -> new TreePlacementProfile(0.84D, 0.76D, 7, 144.0D, 22.0D);
            case IRON_ISLANDS, IRON_ISLANDS_MOOR, THE_CROWNLANDS_HILLS, DORNE_SCRUBLAND -> new TreePlacementProfile(0.78D, 0.72D, 6, 138.0D, 21.0D);
            case THE_REACH_ORCHARD -> new TreePlacementProfile(0.60D, 0.63D, 5, 96.0D, 18.0D);
            default -> TreePlacementProfile.NONE;
        };
    }

    private double snowyTreeCoverageBonus(BiomeStyle style) {
        return switch (style) {
            case THE_NORTH, THE_NORTH_FOREST, THE_NORTH_WOLFSWOOD -> -0.08D;
            case THE_NORTH_HILLS -> -0.05D;
            default -> 0.04D;
        };
    }

    private double snowyTreeAnchorBonus(BiomeStyle style) {
        return switch (style) {
            case THE_NORTH, THE_NORTH_FOREST, THE_NORTH_WOLFSWOOD -> -0.08D;
            case THE_NORTH_HILLS -> -0.06D;
            default -> 0.06D;
        };
    }

    private int snowyTreeSpacingBonus(BiomeStyle style) {
        return switch (style) {
            case THE_NORTH, THE_NORTH_FOREST, THE_NORTH_WOLFSWOOD -> 1;
            case THE_NORTH_HILLS -> 2;
            default -> 3;
        };
    }

    private double snowyTreeDensityThreshold(BiomeStyle style) {
        return switch (style) {
            case THE_NORTH -> 0.52D;
            case THE_NORTH_FOREST -> 0.50D;
            case THE_NORTH_HILLS -> 0.56D;
            case THE_NORTH_WOLFSWOOD -> 0.48D;
            default -> 0.70D;
        };
    }

    private double customTreeDensityHeat(int worldX, int worldZ, BiomeStyle style) {
        double broad = normalizedSample(DECORATION_NOISE, worldX - 143, worldZ + 89, 96.0D);
        double detail = normalizedSample(TREE_NOISE, worldX + 67, worldZ - 121, 44.0D);
        double patch = normalizedSample(DETAIL_NOISE, worldX - 211, worldZ + 173, 28.0D);
        double heat = broad * 0.50D + detail * 0.35D + patch * 0.15D;
        if (style == BiomeStyle.THE_VALE_FOREST
            || style == BiomeStyle.THE_STORMLANDS_RAINWOOD
            || style == BiomeStyle.THE_CROWNLANDS_KINGSWOOD) {
            heat += 0.03D;
        }
        if (style == BiomeStyle.THE_VALE || style == BiomeStyle.THE_VALE_VALLEY || style == BiomeStyle.THE_VALE_MEADOW) {
            heat -= 0.02D;
        }
        if (style == BiomeStyle.THE_WESTERLANDS_HILLS
            || style == BiomeStyle.DORNE_HILLS
            || style == BiomeStyle.BRAAVOS_HILLS) {
            heat -= 0.04D;
        }
        return class_3532.method_15350(heat, 0.0D, 1.0D);
    }

    private double customTreeHeatThreshold(BiomeStyle style) {
        return switch (style) {
            case THE_VALE, THE_VALE_VALLEY, THE_VALE_MEADOW,
                THE_RIVERLANDS, THE_RIVERLANDS_MARSH,
                THE_REACH, THE_STORMLANDS, THE_CROWNLANDS,
                DRAGONSTONE_FOREST,
                DORNE_OASIS, BRAAVOS, SLAVERS_BAY_OASIS, STEP_STONES_OASIS, VOLANTIS -> 0.62D;
            case THE_VALE_FOREST, THE_RIVERLANDS_FOREST, THE_REACH_FOREST,
                THE_STORMLANDS_FOREST, THE_STORMLANDS_RAINWOOD,
                THE_CROWNLANDS_FOREST, THE_CROWNLANDS_KINGSWOOD -> 0.55D;
            case THE_VALE_FOOTHILL, IRON_ISLANDS_FOREST, THE_REACH_ORCHARD,
                BRAAVOS_FOREST, VOLANTIS_FOREST -> 0.58D;
            case THE_WESTERLANDS, THE_WESTERLANDS_FOREST, THE_WESTERLANDS_GOLDGRASS,
                IRON_ISLANDS, IRON_ISLANDS_MOOR,
                THE_CROWNLANDS_HILLS, DORNE_SCRUBLAND -> 0.66D;
            case THE_WESTERLANDS_HILLS, THE_REACH_HILLS, THE_STORMLANDS_HILLS,
                DORNE_HILLS, BRAAVOS_HILLS -> 0.70D;
            default -> 1.0D;
        };
    }

    private double customTreeAnchorRelaxation(BiomeStyle style) {
        return switch (style) {
            case THE_VALE, THE_VALE_VALLEY, THE_VALE_MEADOW,
                THE_RIVERLANDS, THE_RIVERLANDS_MARSH,
                THE_WESTERLANDS, THE_WESTERLANDS_GOLDGRASS,
                THE_REACH, THE_STORMLANDS, THE_CROWNLANDS,
                DRAGONSTONE_FOREST,
                DORNE_OASIS, BRAAVOS, SLAVERS_BAY_OASIS, STEP_STONES_OASIS, VOLANTIS -> 0.06D;
            case THE_VALE_FOREST, THE_RIVERLANDS_FOREST, THE_REACH_FOREST,
                THE_STORMLANDS_FOREST, THE_STORMLANDS_RAINWOOD,
                THE_CROWNLANDS_FOREST, THE_CROWNLANDS_KINGSWOOD -> 0.08D;
            case THE_VALE_FOOTHILL, IRON_ISLANDS_FOREST, THE_REACH_ORCHARD,
                BRAAVOS_FOREST, VOLANTIS_FOREST -> 0.07D;
            default -> 0.05D;
        };
    }

    private int customTreeSpacingBonus(BiomeStyle style) {
        return switch (style) {
            case THE_VALE_FOREST, THE_RIVERLANDS_FOREST, THE_REACH_FOREST, THE_STORMLANDS_FOREST,
                 THE_STORMLANDS_RAINWOOD, THE_CROWNLANDS_FOREST, THE_CROWNLANDS_KINGSWOOD -> 2;
            case THE_VALE_FOOTHILL, IRON_ISLANDS_FOREST, THE_REACH_ORCHARD, BRAAVOS_FOREST, VOLANTIS_FOREST -> 3;
            default -> 2;
        };
    }

    private double naturePackHeatThreshold(BiomeStyle style) {
        return switch (style) {
            case THE_VALE_FOREST, THE_RIVERLANDS_FOREST, THE_REACH_FOREST, THE_STORMLANDS_FOREST,
                 THE_STORMLANDS_RAINWOOD, THE_CROWNLANDS_FOREST, THE_CROWNLANDS_KINGSWOOD -> 0.72;
            case IRON_ISLANDS_FOREST, THE_REACH_ORCHARD, BRAAVOS_FOREST, VOLANTIS_FOREST -> 0.75;
            default -> 0.79;
        };
    }

    private int naturePackSpacingRadius(BiomeStyle style) {
        return switch (style) {
            case THE_VALE_FOREST, THE_RIVERLANDS_FOREST, THE_REACH_FOREST, THE_STORMLANDS_FOREST,
                 THE_STORMLANDS_RAINWOOD, THE_CROWNLANDS_FOREST, THE_CROWNLANDS_KINGSWOOD -> 8;
            case IRON_ISLANDS_FOREST, THE_REACH_ORCHARD, BRAAVOS_FOREST, VOLANTIS_FOREST -> 9;
            default -> 10;
        };
    }

    private double naturePackAnchorThreshold(BiomeStyle style) {
        return switch (style) {
            case THE_VALE_FOREST, THE_RIVERLANDS_FOREST, THE_REACH_FOREST, THE_STORMLANDS_FOREST,
                 THE_STORMLANDS_RAINWOOD, THE_CROWNLANDS_FOREST, THE_CROWNLANDS_KINGSWOOD -> 0.64;
            case IRON_ISLANDS_FOREST, THE_REACH_ORCHARD, BRAAVOS_FOREST, VOLANTIS_FOREST -> 0.66;
            default -> 0.69;
        };
    }

    private boolean tryPlaceBoulder(class_2791 chunk, int worldX, int worldZ, int localX, int localZ, ColumnProfile column) {
        if (!isWithinChunkMargin(chunk, worldX, worldZ, 1)) {
            return false;
        }

        double noise = normalizedSample(DECORATION_NOISE, worldX + 19, worldZ - 11, 22.0D);
        class_2680 boulder = switch (column.style) {
            case ALWAYS_WINTER, ALWAYS_WINTER_HILLS -> PACKED_ICE;
            case THE_NORTH, THE_NORTH_FOREST, THE_NORTH_HILLS, THE_NORTH_WOLFSWOOD -> STONE;
            case THE_VALE, THE_VALE_HILLS, THE_VALE_FOOTHILL,
                 THE_WESTERLANDS, THE_WESTERLANDS_HILLS, THE_WESTERLANDS_GOLDGRASS,
                 THE_STORMLANDS, THE_STORMLANDS_HILLS, THE_STORMLANDS_RAINWOOD,
                 DORNE_HILLS, SLAVERS_BAY_HILLS, STEP_STONES, STEP_STONES_HILLS -> STONE;
            case IRON_ISLANDS, IRON_ISLANDS_HILLS, IRON_ISLANDS_MOOR -> MOSSY_COBBLESTONE;
            case DRAGONSTONE, DRAGONSTONE_HILLS -> BASALT;
            default -> null;
        };
        if (boulder == null) {
            return false;
        }

        double threshold = switch (column.style) {
            case THE_NORTH, THE_NORTH_FOREST, THE_NORTH_HILLS, THE_NORTH_WOLFSWOOD -> 0.95D;
            case IRON_ISLANDS, DRAGONSTONE -> 0.92D;
            default -> 0.965D;
        };
        if (noise <= threshold) {
            return false;
        }

        int baseY = column.surfaceY + 1;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (Math.abs(dx) + Math.abs(dz) <= 2) {
                    setDecorationBlockState(chunk, new class_2338(worldX + dx, baseY, worldZ + dz), boulder);
                }
            }
        }
        return true;
    }

    private void tryPlaceFlora(class_2791 chunk, int worldX, int worldZ, int localX, int localZ, ColumnProfile column) {
        double noise = normalizedSample(DECORATION_NOISE, worldX, worldZ, 13.0D);
        double patch = normalizedSample(TREE_NOISE, worldX + 61, worldZ - 43, 17.0D);
        double accent = normalizedSample(DETAIL_NOISE, worldX - 19, worldZ + 83, 19.0D);
        int y = column.surfaceY + 1;

        switch (column.style) {
            case DORNE, DORNE_HILLS, DORNE_SCRUBLAND,
                 SLAVERS_BAY, SLAVERS_BAY_HILLS, STEP_STONES, STEP_STONES_HILLS -> {
                if (patch > 0.985D && column.style == BiomeStyle.DORNE_SCRUBLAND && isSparseFloraAnchor(worldX, worldZ, 7, 9.0D, 0.82D)) {
                    placeShrub(chunk, worldX, y, worldZ, class_2246.field_10533.method_9564(), class_2246.field_10098.method_9564());
                } else if (noise > 0.965D && isSparseFloraAnchor(worldX, worldZ, 8, 11.0D, 0.86D)) {
                    placeCactus(chunk, worldX, worldZ, y, 2 + (int) (accent * 2.0D));
                } else if (noise > 0.72D && column.style == BiomeStyle.DORNE_SCRUBLAND) {
                    chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10479.method_9564(), false);
                } else if (noise > 0.80D && isSparseFloraAnchor(worldX, worldZ, 5, 7.0D, 0.78D)) {
                    chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10428.method_9564(), false);
                }
            }
            case ALWAYS_WINTER, ALWAYS_WINTER_FOREST, ALWAYS_WINTER_HILLS -> {
                if (noise > 0.95D) {
                    placeShrub(chunk, worldX, y, worldZ, class_2246.field_10037.method_9564(), class_2246.field_9988.method_9564());
                }
            }
            case THE_NORTH, THE_NORTH_FOREST, THE_NORTH_HILLS, THE_NORTH_WOLFSWOOD -> {
                if (noise > 0.94D && column.style == BiomeStyle.THE_NORTH_WOLFSWOOD) {
                    placeShrub(chunk, worldX, y, worldZ, class_2246.field_10037.method_9564(), class_2246.field_9988.method_9564());
                } else if (noise > 0.78D) {
                    chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10112.method_9564(), false);
                }
            }
            case THE_VALE, THE_VALE_FOREST, THE_VALE_VALLEY, THE_VALE_MEADOW,
                 THE_RIVERLANDS, THE_RIVERLANDS_FOREST, THE_RIVERLANDS_MARSH,
                 THE_REACH, THE_REACH_FOREST, THE_REACH_ORCHARD,
                 THE_CROWNLANDS, THE_CROWNLANDS_FOREST, THE_CROWNLANDS_KINGSWOOD,
                 VOLANTIS_FOREST -> {
                if (patch > 0.94D && (column.style == BiomeStyle.THE_REACH_ORCHARD || column.style == BiomeStyle.THE_CROWNLANDS_KINGSWOOD)) {
                    placeShrub(chunk, worldX, y, worldZ, class_2246.field_10431.method_9564(), class_2246.field_10503.method_9564());
                } else if (noise > 0.90D || (column.style == BiomeStyle.THE_VALE_MEADOW && accent > 0.70D)) {
                    chunk.method_12010(new class_2338(worldX, y, worldZ), flowerForStyle(column.style, worldX, worldZ), false);
                } else if (noise > 0.70D) {
                    placeTallPlant(chunk, worldX, y, worldZ, class_2246.field_10214.method_9564());
                } else if (noise > 0.44D) {
                    if (column.style == BiomeStyle.THE_RIVERLANDS_MARSH && accent > 0.56D) {
                        chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10112.method_9564(), false);
                    } else {
                        chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10479.method_9564(), false);
                    }
                }
            }
            case THE_VALE_FOOTHILL, THE_WESTERLANDS, THE_WESTERLANDS_FOREST, THE_WESTERLANDS_GOLDGRASS,
                 IRON_ISLANDS_MOOR, BRAAVOS, BRAAVOS_FOREST, DOTHRAKI_SEA, DOTHRAKI_SEA_STEPPE, VOLANTIS -> {
                if (noise > 0.90D && (column.style == BiomeStyle.THE_WESTERLANDS || column.style == BiomeStyle.THE_WESTERLANDS_FOREST || column.style == BiomeStyle.THE_WESTERLANDS_GOLDGRASS || column.style == BiomeStyle.BRAAVOS || column.style == BiomeStyle.BRAAVOS_FOREST)) {
                    chunk.method_12010(new class_2338(worldX, y, worldZ), flowerForStyle(column.style, worldX, worldZ), false);
                } else if (patch > 0.95D && column.style == BiomeStyle.IRON_ISLANDS_MOOR) {
                    placeShrub(chunk, worldX, y, worldZ, class_2246.field_10037.method_9564(), class_2246.field_9988.method_9564());
                } else if (noise > 0.78D) {
                    placeTallPlant(chunk, worldX, y, worldZ, class_2246.field_10214.method_9564());
                } else if (noise > 0.45D) {
                    if (column.style == BiomeStyle.IRON_ISLANDS_MOOR && accent > 0.58D) {
                        chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10112.method_9564(), false);
                    } else {
                        chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10479.method_9564(), false);
                    }
                }
            }
            case THE_STORMLANDS, THE_STORMLANDS_FOREST, THE_STORMLANDS_HILLS, THE_STORMLANDS_RAINWOOD -> {
                if (patch > 0.93D && column.style == BiomeStyle.THE_STORMLANDS_RAINWOOD) {
                    placeShrub(chunk, worldX, y, worldZ, class_2246.field_10431.method_9564(), class_2246.field_10503.method_9564());
                } else if (noise > 0.82D) {
                    placeTallPlant(chunk, worldX, y, worldZ, class_2246.field_10313.method_9564());
                } else if (noise > 0.58D) {
                    chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10112.method_9564(), false);
                } else if (noise > 0.42D) {
                    chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10479.method_9564(), false);
                }
            }
            case DRAGONSTONE, DRAGONSTONE_FOREST, DRAGONSTONE_HILLS -> {
                if (noise > 0.82D && column.surfaceBlock == GRASS) {
                    chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10479.method_9564(), false);
                } else if (noise > 0.76D && column.surfaceBlock == COARSE_DIRT) {
                    chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10428.method_9564(), false);
                }
            }
            case SLAVERS_BAY_OASIS, DORNE_OASIS, STEP_STONES_OASIS -> {
                if (patch > 0.93D) {
                    placeShrub(chunk, worldX, y, worldZ, class_2246.field_10533.method_9564(), class_2246.field_10098.method_9564());
                } else if (noise > 0.82D) {
                    placeTallPlant(chunk, worldX, y, worldZ, class_2246.field_10214.method_9564());
                } else if (noise > 0.68D && column.style == BiomeStyle.DORNE_OASIS) {
                    chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10479.method_9564(), false);
                } else if (noise > 0.90D && column.style != BiomeStyle.DORNE_OASIS) {
                    chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10428.method_9564(), false);
                } else if (noise > 0.50D) {
                    chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10479.method_9564(), false);
                }
            }
            default -> {
            }
        }
    }

    private void placeSeaDecoration(class_2791 chunk, int worldX, int worldZ, int localX, int localZ, ColumnProfile column) {
        double noise = normalizedSample(DECORATION_NOISE, worldX, worldZ, 15.0D);
        int y = column.surfaceY + 1;
        if (column.surfaceY >= 61 && noise > 0.65D) {
            chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10376.method_9564(), false);
        }
    }

    private boolean placeRoundTree(class_2791 chunk, int worldX, int worldZ, int localX, int localZ, int baseY,
                                   class_2680 log, class_2680 leaves, int trunkHeight) {
        if (localX < 3 || localX > 12 || localZ < 3 || localZ > 12 || baseY >= 311) {
            return false;
        }
        for (int i = 0; i < trunkHeight; i++) {
            setDecorationBlockState(chunk, new class_2338(worldX, baseY + i, worldZ), log);
        }
        int canopyBase = baseY + trunkHeight - 2;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int dy = 0; dy <= 2; dy++) {
                    if (Math.abs(dx) + Math.abs(dz) + dy <= 4) {
                        class_2338 pos = new class_2338(worldX + dx, canopyBase + dy, worldZ + dz);
                        if (getDecorationBlockState(chunk, pos).method_26215()) {
                            setDecorationBlockState(chunk, pos, leaves);
                        }
                    }
                }
            }
        }
        setDecorationBlockState(chunk, new class_2338(worldX, canopyBase + 3, worldZ), leaves);
        return true;
    }

    private boolean placeConifer(class_2791 chunk, int worldX, int worldZ, int localX, int localZ, int baseY, int trunkHeight) {
        if (localX < 3 || localX > 12 || localZ < 3 || localZ > 12 || baseY >= 309) {
            return false;
        }
        for (int i = 0; i < trunkHeight; i++) {
            setDecorationBlockState(chunk, new class_2338(worldX, baseY + i, worldZ), class_2246.field_10037.method_9564());
        }
        int top = baseY + trunkHeight;
        for (int layer = 0; layer < 4; layer++) {
            int radius = layer < 2 ? 1 : layer;
            int y = top - layer;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.abs(dx) + Math.abs(dz) <= radius + 1) {
                        class_2338 pos = new class_2338(worldX + dx, y, worldZ + dz);
                        if (getDecorationBlockState(chunk, pos).method_26215()) {
                            setDecorationBlockState(chunk, pos, class_2246.field_9988.method_9564());
                        }
                    }
                }
            }
        }
        setDecorationBlockState(chunk, new class_2338(worldX, top + 1, worldZ), class_2246.field_9988.method_9564());
        return true;
    }

    private boolean placePine(class_2791 chunk, int worldX, int worldZ, int localX, int localZ, int baseY, int trunkHeight) {
        if (localX < 3 || localX > 12 || localZ < 3 || localZ > 12 || baseY >= 307) {
            return false;
        }
        for (int i = 0; i < trunkHeight; i++) {
            setDecorationBlockState(chunk, new class_2338(worldX, baseY + i, worldZ), class_2246.field_10037.method_9564());
        }
        int top = baseY + trunkHeight;
        for (int layer = 0; layer < 5; layer++) {
            int radius = layer < 2 ? 1 : Math.max(1, 2 - (layer - 2));
            int y = top - layer;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.abs(dx) + Math.abs(dz) <= radius + (layer == 0 ? 0 : 1)) {
                        class_2338 pos = new class_2338(worldX + dx, y, worldZ + dz);
                        if (getDecorationBlockState(chunk, pos).method_26215()) {
                            setDecorationBlockState(chunk, pos, class_2246.field_9988.method_9564());
                        }
                    }
                }
            }
        }
        setDecorationBlockState(chunk, new class_2338(worldX, top + 1, worldZ), class_2246.field_9988.method_9564());
        return true;
    }

    private boolean placeNorthSpruceTree(class_2791 chunk, int worldX, int worldZ, int localX, int localZ, int baseY,
                                         BiomeStyle style, double variantNoise, double heightNoise) {
        int heightBonus = heightNoise > 0.68D ? 1 : 0;
        return switch (style) {
            case THE_NORTH -> variantNoise > 0.96D
                    ? placeRoundTree(chunk, worldX, worldZ, localX, localZ, baseY, class_2246.field_10511.method_9564(), class_2246.field_10539.method_9564(), 4)
                    : variantNoise > 0.58D
                    ? placePine(chunk, worldX, worldZ, localX, localZ, baseY, 6 + heightBonus)
                    : placeConifer(chunk, worldX, worldZ, localX, localZ, baseY, 5 + heightBonus);
            case THE_NORTH_FOREST -> variantNoise > 0.54D
                    ? placePine(chunk, worldX, worldZ, localX, localZ, baseY, 7 + heightBonus)
                    : placeConifer(chunk, worldX, worldZ, localX, localZ, baseY, 6 + heightBonus);
            case THE_NORTH_HILLS -> variantNoise > 0.48D
                    ? placePine(chunk, worldX, worldZ, localX, localZ, baseY, 6 + heightBonus)
                    : placeConifer(chunk, worldX, worldZ, localX, localZ, baseY, 5 + heightBonus);
            case THE_NORTH_WOLFSWOOD -> variantNoise > 0.68D
                    ? placePine(chunk, worldX, worldZ, localX, localZ, baseY, 8 + heightBonus)
                    : variantNoise > 0.22D
                    ? placeConifer(chunk, worldX, worldZ, localX, localZ, baseY, 7 + heightBonus)
                    : placePine(chunk, worldX, worldZ, localX, localZ, baseY, 7);
            default -> placeConifer(chunk, worldX, worldZ, localX, localZ, baseY, 5 + heightBonus);
        };
    }
	private record TerrainSettings(int baseHeight, int broadAmplitude, int ridgeAmplitude, int detailAmplitude, int coastPenalty) {
	}

	private record TerrainBlend(double baseHeight, double broadAmplitude, double ridgeAmplitude, double detailAmplitude, double coastPenalty) {
	}

    private static final class MultiNoiseSamplerHolder {
        private static final class_6910 ZERO = class_6916.method_40480(0.0D);
        private static final class_6544.class_6552 INSTANCE = new class_6544.class_6552(
                ZERO,
                ZERO,
                ZERO,
                ZERO,
                ZERO,
                ZERO,
                List.of()
        );
    }

	private boolean placeBroadTree(class_2791 chunk, int worldX, int worldZ, int localX, int localZ, int baseY, class_2680 log, class_2680 leaves, int trunkHeight) {
		if (localX < 4 || localX > 11 || localZ < 4 || localZ > 11 || baseY >= 310) {
			return false;
		}
		for (int i = 0; i < trunkHeight; i++) {
			setDecorationBlockState(chunk, new class_2338(worldX, baseY + i, worldZ), log);
		}
		int canopyBase = baseY + trunkHeight - 2;
		for (int dy = 0; dy <= 3; dy++) {
			int radius = dy == 3 ? 1 : 2;
			for (int dx = -radius; dx <= radius; dx++) {
				for (int dz = -radius; dz <= radius; dz++) {
					if (Math.abs(dx) + Math.abs(dz) > radius + 1) {
						continue;
					}
					class_2338 pos = new class_2338(worldX + dx, canopyBase + dy, worldZ + dz);
					if (getDecorationBlockState(chunk, pos).method_26215()) {
						setDecorationBlockState(chunk, pos, leaves);
					}
				}
			}
		}
		setDecorationBlockState(chunk, new class_2338(worldX, canopyBase + 4, worldZ), leaves);
		return true;
	}

	private void placeShrub(class_2791 chunk, int x, int y, int z, class_2680 log, class_2680 leaves) {
		if (y >= 317 || !isWithinChunkMargin(chunk, x, z, 1)) {
			return;
		}
		setDecorationBlockState(chunk, new class_2338(x, y, z), log);
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				if (Math.abs(dx) + Math.abs(dz) > 1) {
					continue;
				}
				class_2338 pos = new class_2338(x + dx, y + 1, z + dz);
				if (getDecorationBlockState(chunk, pos).method_26215()) {
					setDecorationBlockState(chunk, pos, leaves);
				}
			}
		}
	}

	private void placeTallPlant(class_2791 chunk, int x, int y, int z, class_2680 plant) {
		if (y >= TOP_Y) {
			return;
		}
		setDecorationBlockState(chunk, new class_2338(x, y, z), plant.method_11657(class_2320.field_10929, class_2756.field_12607));
		setDecorationBlockState(chunk, new class_2338(x, y + 1, z), plant.method_11657(class_2320.field_10929, class_2756.field_12609));
	}

	private void placeCactus(class_2791 chunk, int x, int z, int y, int height) {
		if (!canPlaceCactus(chunk, x, z, y, height)) {
			return;
		}
		for (int i = 0; i < height && y + i <= TOP_Y; i++) {
			chunk.method_12010(new class_2338(x, y + i, z), class_2246.field_10029.method_9564(), false);
		}
	}

	private boolean canPlaceCactus(class_2791 chunk, int x, int z, int y, int height) {
		if (!isWithinChunkMargin(chunk, x, z, 1)) {
			return false;
		}
		class_2680 below = getDecorationBlockState(chunk, new class_2338(x, y - 1, z));
		if (!below.method_27852(class_2246.field_10102) && !below.method_27852(class_2246.field_10534)) {
			return false;
		}
		for (int i = 0; i < height && y + i <= TOP_Y; i++) {
			class_2338 pos = new class_2338(x, y + i, z);
			if (!getDecorationBlockState(chunk, pos).method_26215()) {
				return false;
			}
			for (class_2350 direction : class_2350.class_2353.field_11062) {
				if (!getDecorationBlockState(chunk, pos.method_10093(direction)).method_26215()) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean isWithinChunkMargin(class_2791 chunk, int x, int z, int margin) {
		class_1923 chunkPos = chunk.method_12004();
		return x >= chunkPos.method_8326() + margin
				&& x <= chunkPos.method_8327() - margin
				&& z >= chunkPos.method_8328() + margin
				&& z <= chunkPos.method_8329() - margin;
	}

	private class_2680 getDecorationBlockState(class_2791 chunk, class_2338 pos) {
		if (pos.method_10264() < MIN_Y || pos.method_10264() > TOP_Y || !isWithinChunkMargin(chunk, pos.method_10263(), pos.method_10260(), 0)) {
			return AIR;
		}
		return chunk.method_8320(pos);
	}

	private void setDecorationBlockState(class_2791 chunk, class_2338 pos, class_2680 state) {
		if (pos.method_10264() < MIN_Y || pos.method_10264() > TOP_Y || !isWithinChunkMargin(chunk, pos.method_10263(), pos.method_10260(), 0)) {
			return;
		}
		chunk.method_12010(pos, state, false);
	}

	private void placeNorthernSnow(class_2791 chunk, int worldX, int worldZ, int y, ColumnProfile column) {
		class_2338 basePos = new class_2338(worldX, y, worldZ);
		if (!chunk.method_8320(basePos).method_26215()) {
			return;
		}
		double driftNoise = normalizedSample(DECORATION_NOISE, worldX + 47, worldZ - 29, 11.0);
		double basinNoise = normalizedSample(BROAD_NOISE, worldX - 133, worldZ + 211, 190.0);
		double ridgeNoise = normalizedSample(RIDGE_NOISE, worldX, worldZ, 160.0);
		double snowFieldNoise = normalizedSample(BROAD_NOISE, worldX + 89, worldZ - 157, 78.0);
		double snowPatchNoise = normalizedSample(DECORATION_NOISE, worldX - 173, worldZ + 61, 36.0);
		double snowDetailNoise = normalizedSample(DETAIL_NOISE, worldX + 113, worldZ - 87, 18.0);
		double snowLayerShape = snowFieldNoise * 0.5 + snowPatchNoise * 0.3 + snowDetailNoise * 0.2;
		int snowBlocks = 0;
		int snowLayers;
		switch (column.style) {
			case ALWAYS_WINTER -> {
				snowLayers = 4 + (driftNoise > 0.55 ? 2 : 0) + (basinNoise > 0.7 ? 1 : 0);
				if (basinNoise > 0.72 && ridgeNoise < 0.42) {
					snowBlocks = 1 + (basinNoise > 0.9 ? 1 : 0);
				}
			}
			case ALWAYS_WINTER_HILLS -> snowLayers = 2 + (driftNoise > 0.70 ? 1 : 0);
			case ALWAYS_WINTER_FOREST -> {
				snowLayers = 3 + (driftNoise > 0.62 ? 2 : 0) + (basinNoise > 0.82 ? 1 : 0);
				if (basinNoise > 0.78 && ridgeNoise < 0.38) {
					snowBlocks = 1;
				}
			}
			case THE_NORTH -> {
				snowLayers = 2 + northSnowPatchLayers(snowLayerShape, 0.46, 0.58, 0.70, 0.82) + (driftNoise > 0.72 ? 1 : 0) + (basinNoise > 0.84 ? 1 : 0);
				if (snowFieldNoise > 0.86 && basinNoise > 0.90 && ridgeNoise < 0.42) {
					snowBlocks = 1;
				}
			}
			case THE_NORTH_HILLS -> snowLayers = 1 + northSnowPatchLayers(snowLayerShape, 0.52, 0.66, 0.78, 0.88) + (driftNoise > 0.80 ? 1 : 0);
			case THE_NORTH_WOLFSWOOD -> {
				snowLayers = 2 + northSnowPatchLayers(snowLayerShape, 0.44, 0.56, 0.68, 0.80) + (driftNoise > 0.70 ? 1 : 0) + (basinNoise > 0.84 ? 1 : 0);
				if (snowFieldNoise > 0.84 && basinNoise > 0.88 && ridgeNoise < 0.40) {
					snowBlocks = 1;
				}
			}
			case THE_NORTH_FOREST -> {
				snowLayers = 2 + northSnowPatchLayers(snowLayerShape, 0.48, 0.61, 0.73, 0.84) + (driftNoise > 0.76 ? 1 : 0);
				if (snowFieldNoise > 0.88 && basinNoise > 0.92 && ridgeNoise < 0.36) {
					snowBlocks = 1;
				}
			}
			default -> snowLayers = 1;
		}
		snowLayers = class_3532.method_15340(snowLayers, 1, 8);
		for (int i = 0; i < snowBlocks && y + i <= TOP_Y; i++) {
			chunk.method_12010(new class_2338(worldX, y + i, worldZ), SNOW, false);
		}
		int layerY = y + snowBlocks;
		if (layerY <= TOP_Y) {
			chunk.method_12010(
					new class_2338(worldX, layerY, worldZ),
					class_2246.field_10477.method_9564().method_11657((class_2769) class_2488.field_11518, snowLayers),
					false
			);
		}
	}

	private int northSnowPatchLayers(double layerShape, double threshold1, double threshold2, double threshold3, double threshold4) {
		int extraLayers = 0;
		if (layerShape > threshold1) extraLayers++;
		if (layerShape > threshold2) extraLayers++;
		if (layerShape > threshold3) extraLayers++;
		if (layerShape > threshold4) extraLayers++;
		return extraLayers;
	}

	private class_2680 flowerForStyle(BiomeStyle style, int worldX, int worldZ) {
		double value = normalizedSample(TREE_NOISE, worldX + 91, worldZ - 37, 21.0);
		if (style == BiomeStyle.THE_REACH || style == BiomeStyle.THE_REACH_FOREST || style == BiomeStyle.THE_REACH_ORCHARD) {
			if (value > 0.80) {
				return class_2246.field_10315.method_9564();
			}
			if (value > 0.60) {
				return class_2246.field_10156.method_9564();
			}
			return value > 0.40 ? class_2246.field_10182.method_9564() : class_2246.field_10554.method_9564();
		}
		if (style == BiomeStyle.THE_VALE || style == BiomeStyle.THE_VALE_FOREST || style == BiomeStyle.THE_VALE_VALLEY
				|| style == BiomeStyle.THE_VALE_MEADOW || style == BiomeStyle.BRAAVOS || style == BiomeStyle.BRAAVOS_FOREST) {
			if (value > 0.78) {
				return class_2246.field_10573.method_9564();
			}
			if (value > 0.56) {
				return class_2246.field_10554.method_9564();
			}
			return value > 0.34 ? class_2246.field_10226.method_9564() : class_2246.field_10156.method_9564();
		}
		if (style == BiomeStyle.THE_WESTERLANDS || style == BiomeStyle.THE_WESTERLANDS_FOREST
				|| style == BiomeStyle.THE_WESTERLANDS_GOLDGRASS || style == BiomeStyle.THE_CROWNLANDS
				|| style == BiomeStyle.THE_CROWNLANDS_FOREST || style == BiomeStyle.THE_CROWNLANDS_KINGSWOOD) {
			if (value > 0.72) {
				return class_2246.field_10449.method_9564();
			}
			if (value > 0.50) {
				return class_2246.field_10182.method_9564();
			}
			return class_2246.field_10554.method_9564();
		}
		if (style == BiomeStyle.VOLANTIS_FOREST) {
			if (value > 0.70) {
				return class_2246.field_10048.method_9564();
			}
			return value > 0.45 ? class_2246.field_10270.method_9564() : class_2246.field_10182.method_9564();
		}
		if (value > 0.80) {
			return class_2246.field_9995.method_9564();
		}
		if (value > 0.60) {
			return class_2246.field_10554.method_9564();
		}
		if (value > 0.45) {
			return class_2246.field_10226.method_9564();
		}
		if (value > 0.30) {
			return class_2246.field_10573.method_9564();
		}
		return class_2246.field_10449.method_9564();
	}

	private class_6880<class_1959> getBiomeAt(int worldX, int worldZ) {
		return getBiomeAt(worldX, worldZ, null);
	}

	private class_6880<class_1959> getBiomeAt(int worldX, int worldZ, GenerationCache cache) {
		if (cache == null) {
			return field_12761.method_38109(worldX >> 2, 0, worldZ >> 2, MultiNoiseSamplerHolder.INSTANCE);
		}
		return cache.biomes.computeIfAbsent(columnKey(worldX >> 2, worldZ >> 2),
				key -> field_12761.method_38109(worldX >> 2, 0, worldZ >> 2, MultiNoiseSamplerHolder.INSTANCE));
	}

	private BiomeStyle getStyleAt(int worldX, int worldZ, GenerationCache cache) {
		if (cache == null) {
			return getStyle(getBiomeAt(worldX, worldZ));
		}
		return cache.styles.computeIfAbsent(columnKey(worldX >> 2, worldZ >> 2),
				key -> cache.styleFor(getBiomeAt(worldX, worldZ, cache)));
	}

	private MapBiomeSource mapBiomeSource() {
		return field_12761 instanceof MapBiomeSource mapBiomeSource ? mapBiomeSource : null;
	}

	private TerrainBlend blendTerrain(int worldX, int worldZ) {
		return blendTerrain(worldX, worldZ, null);
	}

	private TerrainBlend blendTerrain(int worldX, int worldZ, GenerationCache cache) {
		if (cache != null) {
			TerrainBlend cached = cache.terrainBlends.get(columnKey(worldX, worldZ));
			if (cached != null) {
				return cached;
			}
		}
		double weightedBase = 0.0;
		double weightedBroad = 0.0;
		double weightedRidge = 0.0;
		double weightedDetail = 0.0;
		double weightedCoastPenalty = 0.0;
		double totalWeight = 0.0;
		for (int dx = -96; dx <= 96; dx += 96) {
			for (int dz = -96; dz <= 96; dz += 96) {
				double distance = Math.sqrt(dx * dx + dz * dz);
				double weight = distance == 0.0 ? 1.8 : 1.0 / (distance / 96.0 + 0.35);
				TerrainSettings settings = terrainSettings(getStyleAt(worldX + dx, worldZ + dz, cache));
				weightedBase += settings.baseHeight * weight;
				weightedBroad += settings.broadAmplitude * weight;
				weightedRidge += settings.ridgeAmplitude * weight;
				weightedDetail += settings.detailAmplitude * weight;
				weightedCoastPenalty += settings.coastPenalty * weight;
				totalWeight += weight;
			}
		}

		TerrainBlend blend = new TerrainBlend(
				weightedBase / totalWeight,
				weightedBroad / totalWeight,
				weightedRidge / totalWeight,
				weightedDetail / totalWeight,
				weightedCoastPenalty / totalWeight
		);
		if (cache != null) {
			cache.terrainBlends.put(columnKey(worldX, worldZ), blend);
		}
		return blend;
	}

	private int sampleSmoothedTop(int worldX, int worldZ) {
		return sampleSmoothedTop(worldX, worldZ, null);
	}

	private int sampleSmoothedTop(int worldX, int worldZ, GenerationCache cache) {
		if (cache != null) {
			int cached = cache.smoothedTops.get(columnKey(worldX, worldZ));
			if (cached != Integer.MIN_VALUE) {
				return cached;
			}
		}
		double sum = 0.0;
		double weightSum = 0.0;
		for (int dx = -24; dx <= 24; dx += 12) {
			for (int dz = -24; dz <= 24; dz += 12) {
				double distance = Math.abs(dx) + Math.abs(dz);
				double weight = switch ((int) distance) {
					case 0 -> 10.0;
					case 12 -> 6.0;
					case 24 -> 3.5;
					case 36 -> 2.0;
					default -> 1.0;
				};
				sum += computeRawTop(worldX + dx, worldZ + dz, cache) * weight;
				weightSum += weight;
			}
		}
		double firstPass = sum / weightSum;

		sum = firstPass * 8.0;
		weightSum = 8.0;
		for (int dx = -6; dx <= 6; dx += 6) {
			for (int dz = -6; dz <= 6; dz += 6) {
				if (dx == 0 && dz == 0) {
					continue;
				}
				double weight = dx != 0 && dz != 0 ? 1.25 : 2.5;
				sum += computeRawTop(worldX + dx, worldZ + dz, cache) * weight;
				weightSum += weight;
			}
		}
		double secondPass = sum / weightSum;

		sum = secondPass * 10.0;
		weightSum = 10.0;
		for (int dx = -8; dx <= 8; dx += 8) {
			for (int dz = -8; dz <= 8; dz += 8) {
				if (dx == 0 && dz == 0) {
					continue;
				}
				double weight = dx != 0 && dz != 0 ? 1.0 : 2.0;
				sum += computeRawTop(worldX + dx, worldZ + dz, cache) * weight;
				weightSum += weight;
			}
		}
		int smoothed = clampY((int) Math.round(sum / weightSum));
		if (cache != null) {
			cache.smoothedTops.put(columnKey(worldX, worldZ), smoothed);
		}
		return smoothed;
	}

	private int computeRawTop(int worldX, int worldZ) {
		return computeRawTop(worldX, worldZ, null);
	}

    private int computeRawTop(int x, int z, GenerationCache cache) {
        if (cache != null) {
            int cached = cache.rawTops.get(columnKey(x, z));
            if (cached != Integer.MIN_VALUE) {
                return cached;
            }
        }
        BiomeStyle style = getStyleAt(x, z, cache);
        int result;

        if (style == BiomeStyle.WALL) {
            double broad = sample(BROAD_NOISE, x, z, 720.0);
            double ridges = Math.pow(Math.abs(sample(RIDGE_NOISE, x, z, 180.0)), 1.35);
            double detail = sample(DETAIL_NOISE, x, z, 74.0);
            result = clampY(118 + (int) Math.round(broad * 10.0 + ridges * 34.0 + detail * 8.0));
        } else {
            TerrainBlend blend = blendTerrain(x, z, cache);
            double broad = sample(BROAD_NOISE, x, z, 720.0);
            double ridges = Math.pow(Math.abs(sample(RIDGE_NOISE, x, z, 180.0)), 1.35);
            double detail = sample(DETAIL_NOISE, x, z, 74.0);
            double coastalness = coastalness(x, z, cache);
            double micro = sample(MICRO_NOISE, x, z, 28.0);
            double slopeWarp = sample(DETAIL_NOISE, x - 413, z + 229, 160.0);
            double valleyDepth = normalizedSample(BROAD_NOISE, x + 177, z - 301, 260.0);

            double detailAdjusted = isDragonstoneStyle(style) ? detail + micro * 0.7 : detail;
            double hillLift = ridges * ridges * blend.ridgeAmplitude * 0.45 + Math.max(0.0, slopeWarp) * blend.detailAmplitude * 0.35;
            double valleyCut = 0.0;
            if (style == BiomeStyle.THE_VALE_VALLEY) {
                valleyCut = 10.0 + valleyDepth * 8.0;
            } else if (isOasisStyle(style)) {
                valleyCut = 5.0 + valleyDepth * 4.0;
            } else if (style == BiomeStyle.THE_VALE_FOOTHILL) {
                valleyCut = valleyDepth * 2.5;
            }
            result = clampY((int) Math.round(blend.baseHeight + broad * blend.broadAmplitude + ridges * blend.ridgeAmplitude
                    + detailAdjusted * blend.detailAmplitude + hillLift - valleyCut - coastalness * blend.coastPenalty));
        }
        if (cache != null) {
            cache.rawTops.put(columnKey(x, z), result);
        }
        return result;
    }

    private double immediateSeaAdjacency(int x, int z) {
        return immediateSeaAdjacency(x, z, null);
    }

    private double immediateSeaAdjacency(int x, int z, GenerationCache cache) {
        if (cache != null) {
            double cached = cache.immediateSeaAdjacency.get(columnKey(x, z));
            if (!Double.isNaN(cached)) {
                return cached;
            }
        }
        MapBiomeSource mapBiomeSource = mapBiomeSource();
        if (mapBiomeSource != null) {
            double adjacency = mapBiomeSource.sampleSeaInfluenceAtBlock(x, z, 28);
            if (cache != null) {
                cache.immediateSeaAdjacency.put(columnKey(x, z), adjacency);
            }
            return adjacency;
        }
        // Fallback: fraction of the eight surrounding samples that are sea
        int seaHits = 0;
        int checks = 0;
        int[] offsets = {-16, 0, 16};
        for (int dx : offsets) {
            for (int dz : offsets) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                checks++;
                if (getStyleAt(x + dx, z + dz, cache) == BiomeStyle.SEA) {
                    seaHits++;
                }
            }
        }
        double adjacency = checks == 0 ? 0.0 : (double) seaHits / (double) checks;
        if (cache != null) {
            cache.immediateSeaAdjacency.put(columnKey(x, z), adjacency);
        }
        return adjacency;
    }

    private double coastalness(int x, int z) {
        return coastalness(x, z, null);
    }

    private double coastalness(int x, int z, GenerationCache cache) {
        if (cache != null) {
            double cached = cache.coastalness.get(columnKey(x, z));
            if (!Double.isNaN(cached)) {
                return cached;
            }
        }
        MapBiomeSource mapBiomeSource = mapBiomeSource();
        if (mapBiomeSource != null) {
            double coastalness = mapBiomeSource.sampleSeaInfluenceAtBlock(x, z, 92);
            if (cache != null) {
                cache.coastalness.put(columnKey(x, z), coastalness);
            }
            return coastalness;
        }
        double seaWeight = 0.0;
        double totalWeight = 0.0;

        for (int dx = -48; dx <= 48; dx += 16) {
            for (int dz = -48; dz <= 48; dz += 16) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                int distance = Math.abs(dx) + Math.abs(dz);
                if (distance > 64) {
                    continue;
                }
                double weight = 1.0 / (1.0 + (double) distance / 16.0);
                totalWeight += weight;
                if (getStyleAt(x + dx, z + dz, cache) == BiomeStyle.SEA) {
                    seaWeight += weight;
                }
            }
        }

        double coastalness = totalWeight <= 0.0 ? 0.0 : seaWeight / totalWeight;
        if (cache != null) {
            cache.coastalness.put(columnKey(x, z), coastalness);
        }
        return coastalness;
    }

    // Packs x into the high 32 bits and z into the low 32 bits
    private static long columnKey(int x, int z) {
        return ((long) x << 32) ^ ((long) z & 0xFFFFFFFFL);
    }

    private static final class GenerationCache {
        private final Long2ObjectOpenHashMap<class_6880<class_1959>> biomes = new Long2ObjectOpenHashMap<>();
        private final Long2ObjectOpenHashMap<BiomeStyle> styles = new Long2ObjectOpenHashMap<>();
        private final Long2ObjectOpenHashMap<TerrainBlend> terrainBlends = new Long2ObjectOpenHashMap<>();
        private final Long2IntOpenHashMap rawTops = intCache();
        private final Long2IntOpenHashMap smoothedTops = intCache();
        private final Long2DoubleOpenHashMap coastalness = doubleCache();
        private final Long2DoubleOpenHashMap immediateSeaAdjacency = doubleCache();
        private final Long2DoubleOpenHashMap nearestSeaDistances = doubleCache();
        private final Long2DoubleOpenHashMap nearestLandDistances = doubleCache();

        private static Long2IntOpenHashMap intCache() {
            Long2IntOpenHashMap cache = new Long2IntOpenHashMap();
            cache.defaultReturnValue(Integer.MIN_VALUE);
            return cache;
        }

        private static Long2DoubleOpenHashMap doubleCache() {
            Long2DoubleOpenHashMap cache = new Long2DoubleOpenHashMap();
            cache.defaultReturnValue(Double.NaN);
            return cache;
        }

        private BiomeStyle styleFor(class_6880<class_1959> biome) {
            return getStyle(biome);
        }
    }

    private int applyCoastalShelf(int x, int z, BiomeStyle style, int top, double coastalness, double ridges, double micro, GenerationCache cache) {
        if (style == BiomeStyle.SEA || style == BiomeStyle.WALL || isOasisStyle(style)) {
            return top;
        }

        double immediateSea = immediateSeaAdjacency(x, z, cache);
        double nearestSea = nearestSeaDistance(x, z, cache);
        double shorelineProximity = Double.isFinite(nearestSea) ? 1.0 - class_3532.method_15350((nearestSea - 8.0) / 72.0, 0.0, 1.0) : 0.0;
        double shelfStrength = Math.max(Math.max(immediateSea * 1.1, coastalness), shorelineProximity);

        if (shelfStrength < 0.10) {
            return top;
        }

        int shorelineTop = applyShorelineSlope(x, z, style, top, ridges, micro, cache);
        int coastalCap = Math.min(coastalSurfaceCap(style, ridges, immediateSea), shorelineTop);
        double clampProgress = class_3532.method_15350((shelfStrength - 0.08) / 0.74, 0.0, 1.0);
        int clamped = (int) Math.round(class_3532.method_16436(clampProgress, top, coastalCap));
        if (shorelineTop < top) {
            clamped = Math.min(clamped, shorelineTop);
        }
        if (hasDirectSeaBorder(x, z, cache)) {
            int minShoreDepth = 63;
            int withVariation = clampY(Math.min(clamped, shorelineTop));
            return Math.max(minShoreDepth, Math.min(top, withVariation));
        }
        return Math.max(63, Math.min(top, clamped));
    }

    private int applyShorelineSlope(int x, int z, BiomeStyle style, int top, double ridges, double micro, GenerationCache cache) {
        double nearestSea = nearestSeaDistance(x, z, cache);
        if (!Double.isFinite(nearestSea)) {
            return top;
        }

        double shorelineNoise = normalizedSample(DETAIL_NOISE, x + 149, z - 83, 18.0);
        double shorelineWidth = 48.0 + shorelineNoise * 52.0 + Math.max(0.0, 0.55 - ridges) * 22.0 + immediateSeaAdjacency(x, z, cache) * 26.0;
        if (nearestSea > shorelineWidth) {
            return top;
        }

        int target = 64;
        if (style == BiomeStyle.THE_NORTH_HILLS
                || style == BiomeStyle.THE_VALE_HILLS
                || style == BiomeStyle.THE_WESTERLANDS_HILLS
                || style == BiomeStyle.THE_STORMLANDS_HILLS
                || style == BiomeStyle.THE_REACH_HILLS
                || style == BiomeStyle.THE_RIVERLANDS_HILLS
                || style == BiomeStyle.IRON_ISLANDS
                || style == BiomeStyle.IRON_ISLANDS_HILLS
                || style == BiomeStyle.DRAGONSTONE
                || style == BiomeStyle.DRAGONSTONE_HILLS
                || style == BiomeStyle.STEP_STONES
                || style == BiomeStyle.STEP_STONES_HILLS) {
            target += 1;
        }
        if (ridges > 0.72) {
            target += 1;
        }
        if (shorelineNoise > 0.72) {
            target += 1;
        }
        if (shorelineNoise < 0.20 && micro < 0.40) {
            target -= 1;
        }

        target = class_3532.method_15340(target, 63, 67);
        double progress = 1.0 - class_3532.method_15350((nearestSea - 2.0) / shorelineWidth, 0.0, 1.0);
        progress = smoothstep(progress);

        int shorelineTop = Math.round(class_3532.method_48781((float) progress, top, target));
        return clampY(Math.min(top, shorelineTop));
    }

    private int coastalSurfaceCap(BiomeStyle style, double ridges, double immediateSea) {
        int base = 64;
        switch (style) {
            case THE_NORTH_HILLS,
                 THE_VALE_HILLS,
                 THE_RIVERLANDS_HILLS,
                 THE_WESTERLANDS_HILLS,
                 THE_REACH_HILLS,
                 THE_STORMLANDS_HILLS,
                 BRAAVOS_HILLS,
                 VOLANTIS_HILLS -> base = 65;
            case IRON_ISLANDS,
                 IRON_ISLANDS_FOREST,
                 IRON_ISLANDS_HILLS,
                 DRAGONSTONE,
                 DRAGONSTONE_FOREST,
                 DRAGONSTONE_HILLS,
                 STEP_STONES,
                 STEP_STONES_HILLS -> base = 66;
            default -> {
            }
        }
        if (ridges > 0.72 && immediateSea < 0.75) {
            base += 1;
        }
        return base;
    }

    private boolean hasDirectSeaBorder(int x, int z) {
        return hasDirectSeaBorder(x, z, null);
    }

    private boolean hasDirectSeaBorder(int x, int z, GenerationCache cache) {
        return nearestSeaDistance(x, z, cache) <= 18.0;
    }

    private double nearestLandDistance(int x, int z, GenerationCache cache) {
        if (cache != null) {
            double cached = cache.nearestLandDistances.get(columnKey(x, z));
            if (!Double.isNaN(cached)) {
                return cached;
            }
        }
        MapBiomeSource mapBiomeSource = mapBiomeSource();
        if (mapBiomeSource != null) {
            double nearestDistance = mapBiomeSource.distanceToLandAtBlock(x, z, 144);
            if (cache != null) {
                cache.nearestLandDistances.put(columnKey(x, z), nearestDistance);
            }
            return nearestDistance;
        }
        double nearestDistance = Double.POSITIVE_INFINITY;
        for (int dx = -48; dx <= 48; dx += 8) {
            for (int dz = -48; dz <= 48; dz += 8) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                double distance = Math.sqrt(dx * dx + dz * dz);
                if (distance > 52.0) {
                    continue;
                }
                if (getStyleAt(x + dx, z + dz, cache) == BiomeStyle.SEA) {
                    continue;
                }
                double jitter = normalizedSample(MICRO_NOISE, x + dx - 193, z + dz + 71, 18.0);
                double effectiveDistance = Math.max(0.0, distance - (jitter - 0.5) * 6.0);
                nearestDistance = Math.min(nearestDistance, effectiveDistance);
            }
        }
        if (cache != null) {
            cache.nearestLandDistances.put(columnKey(x, z), nearestDistance);
        }
        return nearestDistance;
    }

    private int seaFloorHeight(int x, int z, GenerationCache cache) {
        double distanceToLand = nearestLandDistance(x, z, cache);
        double coastalSeaInfluence = 1.0 - class_3532.method_15350((distanceToLand - 4.0) / 96.0, 0.0, 1.0);
        double broad = normalizedSample(BROAD_NOISE, x + 137, z - 283, 260.0);
        double ridges = Math.pow(Math.abs(sample(RIDGE_NOISE, x, z, 180.0)), 1.2);
        double detail = normalizedSample(DETAIL_NOISE, x - 61, z + 97, 54.0);

        int deepFloor = 53 - Math.round((float) (broad * 7.0 + ridges * 4.0 + detail * 2.0));
        int shoreFloor = 62 - Math.round((float) ((1.0 - detail) * 2.0));
        if (detail > 0.72) {
            shoreFloor += 1;
        }
        if (detail < 0.18) {
            shoreFloor -= 1;
        }
        int floor = Math.round(class_3532.method_48781((float) smoothstep(coastalSeaInfluence), deepFloor, shoreFloor));
        return clampY(Math.min(62, Math.max(45, floor)));
    }

    private class_2680 seaFloorSurface(int x, int z, GenerationCache cache) {
        double distanceToLand = nearestLandDistance(x, z, cache);
        double shoreFactor = 1.0 - class_3532.method_15350((distanceToLand - 3.0) / 72.0, 0.0, 1.0);
        double textureNoise = normalizedSample(MICRO_NOISE, x + 71, z - 149, 18.0);
        if (shoreFactor > 0.66) {
            if (textureNoise > 0.80) {
                return CLAY;
            }
            return textureNoise > 0.42 ? SAND : GRAVEL;
        }
        if (shoreFactor > 0.28) {
            return textureNoise > 0.58 ? GRAVEL : SAND;
        }
        return textureNoise > 0.62 ? GRAVEL : STONE;
    }

    private double nearestSeaDistance(int x, int z, GenerationCache cache) {
        if (cache != null) {
            double cached = cache.nearestSeaDistances.get(columnKey(x, z));
            if (!Double.isNaN(cached)) {
                return cached;
            }
        }
        MapBiomeSource mapBiomeSource = mapBiomeSource();
        if (mapBiomeSource != null) {
            double nearestDistance = mapBiomeSource.distanceToSeaAtBlock(x, z, 144);
            if (cache != null) {
                cache.nearestSeaDistances.put(columnKey(x, z), nearestDistance);
            }
            return nearestDistance;
        }
        double nearestDistance = Double.POSITIVE_INFINITY;
        for (int dx = -48; dx <= 48; dx += 8) {
            for (int dz = -48; dz <= 48; dz += 8) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                double distance = Math.sqrt(dx * dx + dz * dz);
                if (distance > 52.0) {
                    continue;
                }
                if (getStyleAt(x + dx, z + dz, cache) == BiomeStyle.SEA) {
                    double jitter = normalizedSample(MICRO_NOISE, x + dx + 113, z + dz - 257, 18.0);
                    double effectiveDistance = Math.max(0.0, distance - (jitter - 0.5) * 6.0);
                    nearestDistance = Math.min(nearestDistance, effectiveDistance);
                }
            }
        }
        if (cache != null) {
            cache.nearestSeaDistances.put(columnKey(x, z), nearestDistance);
        }
        return nearestDistance;
    }

    private int limitSurfaceStepDelta(int x, int z, BiomeStyle style, int top, GenerationCache cache) {
        double localCoastalness = coastalness(x, z, cache);
        double localNearestSea = nearestSeaDistance(x, z, cache);
        boolean coastalColumn = localCoastalness > 0.08 || localNearestSea < 104.0;
        int maxStepDelta = coastalColumn ? 4 : 1;
        int minAllowed = Integer.MIN_VALUE;
        int maxAllowed = Integer.MAX_VALUE;

        for (int[] offset : CARDINAL_FOUR_BLOCK_OFFSETS) {
            int neighborX = x + offset[0];
            int neighborZ = z + offset[1];
            BiomeStyle neighborStyle = getStyleAt(neighborX, neighborZ, cache);
            int neighborTop;
            if (neighborStyle == BiomeStyle.SEA) {
                if (coastalColumn) {
                    continue;
                }
                neighborTop = 64;
            } else if (neighborStyle == BiomeStyle.WALL) {
                continue;
            } else {
                double neighborCoastalness = coastalness(neighborX, neighborZ, cache);
                double neighborRidges = Math.pow(Math.abs(sample(RIDGE_NOISE, neighborX, neighborZ, 180.0)), 1.35);
                neighborTop = applyCoastalShelf(
                        neighborX,
                        neighborZ,
                        neighborStyle,
                        sampleSmoothedTop(neighborX, neighborZ, cache),
                        neighborCoastalness,
                        neighborRidges,
                        sample(MICRO_NOISE, neighborX, neighborZ, 28.0),
                        cache
                );
            }
            minAllowed = Math.max(minAllowed, neighborTop - maxStepDelta);
            maxAllowed = Math.min(maxAllowed, neighborTop + maxStepDelta);
        }

        if (minAllowed > maxAllowed) {
            int target = Math.max(63, (minAllowed + maxAllowed) / 2);
            return clampY(target);
        }
        return clampY(class_3532.method_15340(top, minAllowed, maxAllowed));
    }

    private CaveColumnContext createCaveColumnContext(int worldX, int worldZ, ColumnProfile column) {
        if (column.style == BiomeStyle.SEA || column.style == BiomeStyle.WALL) {
            return null;
        }

        int caveRoof = column.surfaceY - 7;
        int caveFloor = -54;
        if (caveRoof < caveFloor) {
            return null;
        }

        double styleBias = caveStyleBias(column.style);
        double caveProvince = normalizedSample(CAVE_NOISE_A, worldX + 733, worldZ - 911, 310.0);
        if (caveProvince < caveProvinceThreshold(styleBias)) {
            return null;
        }

        return new CaveColumnContext(
                caveFloor,
                caveRoof,
                caveProvince,
                styleBias,
                Math.floorDiv(worldX, 96),
                Math.floorDiv(worldZ, 96),
                Math.floorDiv(worldX, 192),
                Math.floorDiv(worldZ, 192));
    }

    private boolean shouldCarveCave(int worldX, int y, int worldZ, CaveColumnContext context) {
        if (context == null || y < context.caveFloor() || y > context.caveRoof()) {
            return false;
        }

        return caveFieldCarves(worldX, y, worldZ, context)
                || caveRoomCarves(worldX, y, worldZ, context)
                || caveShaftCarves(worldX, y, worldZ, context)
                || cavePocketCarves(worldX, y, worldZ, context);
    }

    private class_2680 caveFluid(int worldX, int y, int worldZ, ColumnProfile column) {
        if ((column.style == BiomeStyle.SEA || isOasisStyle(column.style)) && y <= 61) {
            double fillNoise = normalizedSample(CAVE_NOISE_B, worldX + 31, worldZ - 31 + y * 3, 26.0);
            if (fillNoise > 0.74) {
                return WATER;
            }
        }

        if (y <= -48) {
            double lavaNoise = normalizedSample(CAVE_NOISE_D, worldX + 511, worldZ - 271 + y * 3, 34.0);
            if (lavaNoise > 0.22) {
                return LAVA;
            }
        }

        return AIR;
    }

    private boolean caveFieldCarves(int worldX, int y, int worldZ, CaveColumnContext context) {
        double relativeDepth = (double) (y - context.caveFloor()) / Math.max(1, context.caveRoof() - context.caveFloor());
        double midBand = class_3532.method_15350(1.0 - Math.abs(relativeDepth - 0.48) * 1.55, 0.0, 1.0);
        double lowBand = class_3532.method_15350(1.0 - Math.abs(relativeDepth - 0.68) * 1.8, 0.0, 1.0);
        double upperBand = class_3532.method_15350(1.0 - Math.abs(relativeDepth - 0.28) * 2.0, 0.0, 1.0);

        return spaghettiCaveCarves(worldX, y, worldZ, midBand, lowBand, upperBand, context.styleBias(), context.caveProvince());
    }

    private boolean spaghettiCaveCarves(
            int worldX,
            int y,
            int worldZ,
            double midBand,
            double lowBand,
            double upperBand,
            double styleBias,
            double caveProvince) {
        double tunnelSize = 0.028 + midBand * 0.018 + lowBand * 0.012 + Math.max(0.0, styleBias) * 0.004 + (caveProvince - 0.5) * 0.006;
        double familyA = Math.min(
                Math.abs(sample3d(CAVE_NOISE_A, worldX + 31, y * 2 - 700, worldZ - 97, 92.0, 38.0)),
                Math.abs(sample3d(CAVE_NOISE_B, worldX - 401, y * 2 + 113, worldZ + 233, 92.0, 42.0)));
        double familyB = Math.min(
                Math.abs(sample3d(CAVE_NOISE_C, worldZ + 283, y * 2 - 173, worldX - 587, 86.0, 38.0)),
                Math.abs(sample3d(CAVE_NOISE_D, worldZ - 191, y * 2 + 509, worldX + 337, 118.0, 48.0)));
        double familyC = Math.min(
                Math.abs(sample3d(CAVE_NOISE_A, worldX + worldZ / 2 + 719, y * 2 + 313, worldZ - worldX / 3 - 421, 104.0, 44.0)),
                Math.abs(sample3d(CAVE_NOISE_C, worldX - worldZ / 2 - 149, y * 2 - 211, worldZ + worldX / 3 + 641, 112.0, 46.0)));
        // Tunnels form where the absolute noise values of several families are close to zero.
        double intersection = Math.min(familyA, Math.min(familyB, familyC));
        double roughness = normalizedSample3d(CAVE_NOISE_D, worldX + 17, y * 3 - 29, worldZ - 41, 26.0, 18.0);
        double cutoff = tunnelSize * (0.78 + roughness * 0.28);

        if (intersection < cutoff) {
            return true;
        }

        double upperCutoff = 0.022 + upperBand * 0.018 + Math.max(0.0, styleBias) * 0.003;
        return upperBand > 0.18
                && Math.min(familyA, familyB) < upperCutoff
                && normalizedSample3d(CAVE_NOISE_B, worldX - 83, y * 4 + 157, worldZ + 71, 44.0, 22.0) > 0.58;
    }

    private boolean caveRoomCarves(int worldX, int y, int worldZ, CaveColumnContext context) {
        int cellX = context.roomCellX();
        int cellZ = context.roomCellZ();
        double styleBias = context.styleBias();

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int cx = cellX + dx;
                int cz = cellZ + dz;
                long seed = cellSeed(cx, cz, 2976664222L);
                if (caveUnit(seed) < 0.74) {
                    continue;
                }

                double centerX = caveNodeX(cx, cz);
                double centerY = class_3532.method_15350(caveNodeY(cx, cz) + (caveUnit(seed + 41L) - 0.5) * 22.0, context.caveFloor() + 8.0, Math.min(context.caveRoof() - 5.0, 74.0));
                double centerZ = caveNodeZ(cx, cz);
                double radiusX = 6.0 + caveUnit(seed + 11L) * 10.0 + Math.max(0.0, styleBias) * 1.2;
                double radiusY = 3.5 + caveUnit(seed + 23L) * 4.5 + Math.max(0.0, styleBias) * 0.45;
                double radiusZ = 6.0 + caveUnit(seed + 31L) * 10.0 + Math.max(0.0, styleBias) * 1.2;
                double x = (worldX + 0.5 - centerX) / radiusX;
                double yy = (y + 0.5 - centerY) / radiusY;
                double z = (worldZ + 0.5 - centerZ) / radiusZ;
                double roughness = normalizedSample3d(CAVE_NOISE_D, worldX + 101, y * 3 - 197, worldZ - 73, 24.0, 18.0);

                if (x * x + yy * yy + z * z < 0.58 + roughness * 0.22) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean caveShaftCarves(int worldX, int y, int worldZ, CaveColumnContext context) {
        int cellX = context.shaftCellX();
        int cellZ = context.shaftCellZ();

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int sxCell = cellX + dx;
                int szCell = cellZ + dz;
                long seed = cellSeed(sxCell, szCell, 369911L);
                if (caveUnit(seed) < 0.88) {
                    continue;
                }

                double centerX = sxCell * 192.0 + 32.0 + caveUnit(seed + 17L) * 128.0;
                double centerZ = szCell * 192.0 + 32.0 + caveUnit(seed + 29L) * 128.0;
                double radius = 1.8 + caveUnit(seed + 41L) * 2.4 + context.styleBias() * 0.35;
                double dxPos = worldX + 0.5 - centerX;
                double dzPos = worldZ + 0.5 - centerZ;
                double roughness = normalizedSample(CAVE_NOISE_D, worldX + y * 3, worldZ - y * 4, 13.0);
                double warpedRadius = radius * (0.78 + roughness * 0.4);
                if (dxPos * dxPos + dzPos * dzPos > warpedRadius * warpedRadius) {
                    continue;
                }

                int shaftTop = Math.min(context.caveRoof(), 42 + (int) Math.round(caveUnit(seed + 53L) * 22.0));
                int shaftBottom = Math.max(context.caveFloor(), -51 + (int) Math.round(caveUnit(seed + 67L) * 18.0));
                if (y >= shaftBottom && y <= shaftTop) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean cavePocketCarves(int worldX, int y, int worldZ, CaveColumnContext context) {
        double relativeDepth = (double) (y - context.caveFloor()) / Math.max(1, context.caveRoof() - context.caveFloor());
        double lowerBand = 1.0 - Math.abs(relativeDepth - 0.72) * 2.1;
        if (lowerBand <= 0.1) {
            return false;
        }

        double pocket = normalizedSample(CAVE_NOISE_B, worldX - 121 + y * 3, worldZ + 87 - y * 4, 58.0);
        double core = normalizedSample(CAVE_NOISE_C, worldX + y * 7, worldZ - y * 5, 24.0);
        double threshold = 0.94 - lowerBand * 0.06 - (context.caveProvince() - 0.5) * 0.04 - context.styleBias() * 0.18;
        return pocket > threshold && core > 0.76;
    }

    private double caveNodeX(int cellX, int cellZ) {
        return cellX * 96.0 + 18.0 + caveUnit(cellSeed(cellX, cellZ, 659937L)) * 60.0;
    }

    private double caveNodeZ(int cellX, int cellZ) {
        return cellZ * 96.0 + 18.0 + caveUnit(cellSeed(cellX, cellZ, 659938L)) * 60.0;
    }

    private double caveNodeY(int cellX, int cellZ) {
        double roll = caveUnit(cellSeed(cellX, cellZ, 659939L));
        double levelNoise = normalizedSample(CAVE_NOISE_C, cellX * 31 + 13, cellZ * 31 - 17, 24.0);
        double y = -48.0 + roll * 96.0 + (levelNoise - 0.5) * 18.0;
        return class_3532.method_15350(y, -50.0, 72.0);
    }

    private double caveStyleBias(BiomeStyle style) {
        return switch (style) {
            case ALWAYS_WINTER_FOREST, THE_NORTH_FOREST, THE_NORTH_WOLFSWOOD,
                 THE_VALE_FOREST, THE_VALE_FOOTHILL, THE_RIVERLANDS_FOREST,
                 THE_WESTERLANDS_FOREST, THE_WESTERLANDS_GOLDGRASS,
                 IRON_ISLANDS_FOREST, IRON_ISLANDS_MOOR, THE_REACH_FOREST,
                 THE_REACH_ORCHARD, THE_STORMLANDS_FOREST, THE_STORMLANDS_RAINWOOD,
                 THE_CROWNLANDS_FOREST, THE_CROWNLANDS_KINGSWOOD, DRAGONSTONE_FOREST,
                 DORNE_SCRUBLAND, BRAAVOS_FOREST, DOTHRAKI_SEA_STEPPE, VOLANTIS_FOREST -> 0.42;
            case ALWAYS_WINTER_HILLS, THE_NORTH_HILLS, THE_VALE_HILLS,
                 THE_RIVERLANDS_HILLS, THE_WESTERLANDS_HILLS, IRON_ISLANDS_HILLS,
                 THE_REACH_HILLS, THE_STORMLANDS_HILLS, THE_CROWNLANDS_HILLS,
                 DRAGONSTONE_HILLS, DORNE_HILLS, BRAAVOS_HILLS, SLAVERS_BAY_HILLS,
                 STEP_STONES_HILLS, VOLANTIS_HILLS -> 1.05;
            case THE_VALE_VALLEY, THE_VALE_MEADOW, THE_RIVERLANDS_MARSH,
                 DORNE_OASIS, SLAVERS_BAY_OASIS, STEP_STONES_OASIS -> -0.55;
            default -> 0.0;
        };
    }

    private double caveProvinceThreshold(double styleBias) {
        double bias = Math.max(0.0, styleBias);
        return class_3532.method_15350(0.26 - bias * 0.055, 0.2, 0.3);
    }

    private static long cellSeed(int cellX, int cellZ, long salt) {
        long value = salt;
        value ^= cellX * 0x9E3779B97F4A7C15L;
        value ^= cellZ * 0xC2B2AE3D27D4EB4FL;
        return mix64(value);
    }

    // 64-bit hash finalizer that spreads the input bits over the whole value.
    private static long mix64(long value) {
        value ^= value >>> 33;
        value *= 0xFF51AFD7ED558CCDL;
        value ^= value >>> 33;
        value *= 0xC4CEB9FE1A85EC53L;
        value ^= value >>> 33;
        return value;
    }

    // Maps the upper 53 bits of the seed to a value in [0, 1).
    private static double caveUnit(long seed) {
        return (seed >>> 11) * 1.1102230246251565E-16;
    }

    private boolean isOreHost(class_2680 state) {
        return state == STONE || state == DEEPSLATE || state == BLACKSTONE || state == BASALT;
    }

    private class_2680 oreFor(BiomeStyle style, int worldX, int y, int worldZ, class_2680 hostState) {
        boolean deepslate = hostState == DEEPSLATE;

        if (isDragonstoneStyle(style)) {
            if (matchesOreBlob(worldX, y, worldZ, 24.0, 11.0, 0.90, 0.80)) {
                return class_2246.field_10540.method_9564();
            }
            return null;
        }

        if (y < 26) {
            if (allowsGold(style) && matchesOreBlob(worldX - 61, y, worldZ + 23, 28.0, 12.0, goldThreshold(style), 0.72)) {
                return deepslate ? GotBlocks.DEEPSLATE_SILVER_ORE.method_9564() : GotBlocks.SILVER_ORE.method_9564();
            }
            if (deepslate && allowsGold(style) && matchesOreBlob(worldX + 37, y, worldZ - 17, 28.0, 12.0, goldThreshold(style), 0.72)) {
                return class_2246.field_29026.method_9564();
            }
            if (deepslate && matchesOreBlob(worldX - 73, y, worldZ + 51, 24.0, 10.0, 0.95, 0.77)) {
                return class_2246.field_29029.method_9564();
            }
            if (matchesOreBlob(worldX + 19, y, worldZ + 91, 26.0, 11.0, boostedCopperThreshold(style), 0.68)) {
                return deepslate ? class_2246.field_29221.method_9564() : class_2246.field_27120.method_9564();
            }
            if (deepslate && allowsEmerald(style) && matchesOreBlob(worldX - 157, y, worldZ + 133, 22.0, 10.0, emeraldThreshold(style), 0.74)) {
                return class_2246.field_29220.method_9564();
            }
        }

        if (y >= 18 && y <= 44 && matchesOreBlob(worldX - 29, y, worldZ + 41, 30.0, 13.0, ironThreshold(style, deepslate, y), 0.62)) {
            return deepslate ? class_2246.field_29027.method_9564() : class_2246.field_10212.method_9564();
        }
        if (y >= 24 && y <= 72 && matchesOreBlob(worldX + 83, y, worldZ - 27, 32.0, 14.0, copperThreshold(style), 0.64)) {
            return deepslate ? class_2246.field_29221.method_9564() : class_2246.field_27120.method_9564();
        }
        if (y >= 12 && y <= 96 && matchesOreBlob(worldX - 113, y, worldZ - 63, 34.0, 15.0, coalThreshold(style), 0.58)) {
            return deepslate ? class_2246.field_29219.method_9564() : class_2246.field_10418.method_9564();
        }
        if (y >= 20 && y <= 38 && matchesOreBlob(worldX + 131, y, worldZ + 77, 26.0, 11.0, 0.93, 0.66)) {
            return deepslate ? class_2246.field_29028.method_9564() : class_2246.field_10090.method_9564();
        }

        return null;
    }

    private class_2680 applyStoneDepthTransition(class_2680 state, int worldX, int y, int worldZ) {
        if (state != STONE) {
            return state;
        }

        if (y <= 0) {
            return class_2246.field_28888.method_9564();
        }

        if (y > 8) {
            return state;
        }

        // Between y = 1 and y = 8 stone gradually gives way to deepslate.
        double progress = (8 - y) / 8.0;
        double blend = normalizedSample(ORE_NOISE, worldX + 37, worldZ - 19 + y * 3, 9.0);
        return blend < progress ? DEEPSLATE : state;
    }

    private class_2680 applyStoneClusterVariation(BiomeStyle style, int worldX, int y, int worldZ, class_2680 state) {
        if (state != STONE || y <= 8) {
            return state;
        }

        class_2680 gravel = gravelCluster(style, worldX, y, worldZ);
        if (gravel != null) {
            return gravel;
        }

        class_2680 variant = stoneVariantCluster(worldX, y, worldZ);
        return variant != null ? variant : state;
    }

    private class_2680 gravelCluster(BiomeStyle style, int worldX, int y, int worldZ) {
        int cellX = Math.floorDiv(worldX, 40);
        int cellY = Math.floorDiv(y, 16);
        int cellZ = Math.floorDiv(worldZ, 40);
        long seed = clusterSeed(cellX, cellY, cellZ, 6596577L);
        if (unit(seed) > 0.26 + gravelClusterBias(style)) {
            return null;
        }

        return insideCluster(worldX, y, worldZ, cellX, cellY, cellZ, 40, 16, seed, 5.0, 13.0, 2.5, 5.5) ? GRAVEL : null;
    }

    private double gravelClusterBias(BiomeStyle style) {
        return switch (style) {
            case THE_VALE, THE_VALE_HILLS, THE_VALE_FOOTHILL,
                 IRON_ISLANDS, IRON_ISLANDS_HILLS, IRON_ISLANDS_MOOR,
                 BRAAVOS, BRAAVOS_HILLS, STEP_STONES, STEP_STONES_HILLS -> 0.055;
            case DRAGONSTONE, DRAGONSTONE_HILLS, DORNE, DORNE_HILLS,
                 SLAVERS_BAY, SLAVERS_BAY_HILLS -> 0.025;
            default -> 0.0;
        };
    }

    private class_2680 stoneVariantCluster(int worldX, int y, int worldZ) {
        int cellX = Math.floorDiv(worldX, 32);
        int cellY = Math.floorDiv(y, 18);
        int cellZ = Math.floorDiv(worldZ, 32);
        long seed = clusterSeed(cellX, cellY, cellZ, 356382L);
        if (unit(seed) > 0.78) {
            return null;
        }

        if (!insideCluster(worldX, y, worldZ, cellX, cellY, cellZ, 32, 18, seed, 7.0, 15.0, 3.5, 7.5)) {
            return null;
        }

        double selector = unit(mix64(seed ^ 0x2B7A5D3L));
        if (selector < 0.16) {
            return GRANITE;
        }
        if (selector < 0.32) {
            return DIORITE;
        }
        if (selector < 0.48) {
            return ANDESITE;
        }
        if (selector < 0.58) {
            return LIMESTONE;
        }
        if (selector < 0.68) {
            return SILTSTONE;
        }
        if (selector < 0.78) {
            return ASH_STONE;
        }
        if (selector < 0.88) {
            return MARBLE;
        }
        if (selector < 0.97) {
            return BLUESTONE;
        }
        return TUFF;
    }

    private static boolean insideCluster(
            int worldX,
            int worldY,
            int worldZ,
            int cellX,
            int cellY,
            int cellZ,
            int horizontalCellSize,
            int verticalCellSize,
            long clusterSeed,
            double minHorizontalRadius,
            double maxHorizontalRadius,
            double minVerticalRadius,
            double maxVerticalRadius
    ) {
        double radiusX = lerp(minHorizontalRadius, maxHorizontalRadius, unit(mix64(clusterSeed ^ 0x5DEECE66DL)));
        double radiusY = lerp(minVerticalRadius, maxVerticalRadius, unit(mix64(clusterSeed ^ 0xBL)));
        double radiusZ = lerp(minHorizontalRadius, maxHorizontalRadius, unit(mix64(clusterSeed ^ 0xC0FFEE12L)));
        double originX = (double) cellX * horizontalCellSize + unit(mix64(clusterSeed ^ 0x9E3779B9L)) * horizontalCellSize;
        double originY = (double) cellY * verticalCellSize + unit(mix64(clusterSeed ^ 0x85EBCA6BL)) * verticalCellSize;
        double originZ = (double) cellZ * horizontalCellSize + unit(mix64(clusterSeed ^ 0xC2B2AE35L)) * horizontalCellSize;

        double dx = (worldX + 0.5 - originX) / radiusX;
        double dy = (worldY + 0.5 - originY) / radiusY;
        double dz = (worldZ + 0.5 - originZ) / radiusZ;
        return dx * dx + dy * dy + dz * dz <= 1.0;
    }

    private static long clusterSeed(int cellX, int cellY, int cellZ, long salt) {
        long value = salt;
        value ^= (long) cellX * -7046029254386353131L;
        value ^= (long) cellY * -4658895280553007687L;
        value ^= (long) cellZ * -7723592293110705685L;
        return mix64(value);
    }

    private static double unit(long value) {
        return (value >>> 11) * 1.1102230246251565E-16D;
    }

    private static double lerp(double min, double max, double delta) {
        return min + (max - min) * delta;
    }

    private boolean matchesOreBlob(
            int worldX,
            int worldY,
            int worldZ,
            double primaryScale,
            double detailScale,
            double primaryThreshold,
            double detailThreshold
    ) {
        double primary = normalizedSample(ORE_NOISE, worldX + worldY * 11, worldZ - worldY * 7, primaryScale);
        if (primary <= Math.max(0.0, primaryThreshold - 0.035)) {
            return false;
        }

        double secondary = normalizedSample(ORE_NOISE, worldX - 83 + worldY * 3, worldZ + 57 - worldY * 5, detailScale);
        if (secondary <= Math.max(0.0, detailThreshold - 0.03)) {
            return false;
        }

        double tertiary = normalizedSample(ORE_NOISE, worldX + 17 - worldY * 2, worldZ - 29 + worldY * 4, detailScale * 1.65);
        if (tertiary <= 0.54) {
            return false;
        }

        double quaternary = normalizedSample(ORE_NOISE, worldX - 41 + worldY, worldZ + 73 - worldY * 2, detailScale * 0.80);
        if (quaternary <= 0.71) {
            return false;
        }

        double quinary = normalizedSample(ORE_NOISE, worldX + 103 - worldY * 3, worldZ - 151 + worldY, detailScale * 0.55);
        return quinary > 0.62;
    }

    private boolean allowsGold(BiomeStyle style) {
        return switch (style) {
            case THE_NORTH,
                    THE_NORTH_HILLS,
                    THE_NORTH_FOREST,
                    ALWAYS_WINTER,
                    ALWAYS_WINTER_FOREST,
                    ALWAYS_WINTER_HILLS -> false;
            default -> true;
        };
    }

    private double coalThreshold(BiomeStyle style) {
        return switch (style) {
            case THE_WESTERLANDS -> 0.88;
            case THE_WESTERLANDS_HILLS -> 0.88;
            case THE_WESTERLANDS_FOREST -> 0.88;
            case THE_STORMLANDS -> 0.76;
            case THE_STORMLANDS_HILLS -> 0.76;
            case THE_STORMLANDS_FOREST -> 0.76;
            case THE_NORTH, THE_NORTH_HILLS, THE_NORTH_FOREST -> 0.79;
            case ALWAYS_WINTER, ALWAYS_WINTER_HILLS, ALWAYS_WINTER_FOREST -> 0.79;
            case DORNE, DORNE_HILLS, DORNE_OASIS -> 0.87;
            case SLAVERS_BAY, SLAVERS_BAY_HILLS, SLAVERS_BAY_OASIS -> 0.87;
            case STEP_STONES, STEP_STONES_HILLS, STEP_STONES_OASIS -> 0.87;
            case IRON_ISLANDS, IRON_ISLANDS_HILLS, IRON_ISLANDS_FOREST -> 0.79;
            default -> 0.83;
        };
    }

    private double ironThreshold(BiomeStyle style) {
        return switch (style) {
            case THE_WESTERLANDS, THE_WESTERLANDS_HILLS, THE_WESTERLANDS_FOREST -> 0.81;
            case THE_VALE_HILLS -> 0.81;
            case THE_STORMLANDS_HILLS -> 0.81;
            case DORNE, DORNE_HILLS, SLAVERS_BAY, SLAVERS_BAY_HILLS -> 0.87;
            default -> 0.84;
        };
    }

    private double ironThreshold(BiomeStyle style, boolean deepslate, int worldY) {
        double threshold = ironThreshold(style);
        if (deepslate || worldY <= 8) {
            return threshold;
        }
        return Math.min(0.97, threshold + 0.10);
    }

    private double copperThreshold(BiomeStyle style) {
        return switch (style) {
            case THE_NORTH, THE_NORTH_HILLS, THE_NORTH_FOREST -> 0.88;
            case ALWAYS_WINTER, ALWAYS_WINTER_HILLS, ALWAYS_WINTER_FOREST -> 0.88;
            case DORNE, DORNE_HILLS, DORNE_OASIS -> 0.79;
            case SLAVERS_BAY, SLAVERS_BAY_HILLS, SLAVERS_BAY_OASIS -> 0.79;
            case VOLANTIS, VOLANTIS_HILLS, VOLANTIS_FOREST -> 0.79;
            default -> 0.84;
        };
    }

    private double boostedCopperThreshold(BiomeStyle style) {
        return Math.max(0.72, copperThreshold(style) - 0.08);
    }

    private double goldThreshold(BiomeStyle style) {
        return switch (style) {
            case THE_WESTERLANDS -> 0.82;
            case THE_WESTERLANDS_HILLS -> 0.82;
            case THE_WESTERLANDS_FOREST -> 0.82;
            case THE_STORMLANDS -> 0.91;
            case THE_STORMLANDS_HILLS -> 0.91;
            case THE_STORMLANDS_FOREST -> 0.91;
            case DORNE, DORNE_HILLS, DORNE_OASIS -> 0.86;
            case SLAVERS_BAY, SLAVERS_BAY_HILLS, SLAVERS_BAY_OASIS -> 0.86;
            default -> 0.89;
        };
    }

    private boolean allowsEmerald(BiomeStyle style) {
        return switch (style) {
            case THE_VALE_HILLS, THE_VALE_FOOTHILL -> true;
            case THE_WESTERLANDS_HILLS -> true;
            case THE_STORMLANDS_HILLS -> true;
            case THE_NORTH_HILLS -> true;
            case DRAGONSTONE_HILLS -> true;
            default -> false;
        };
    }

    private double emeraldThreshold(BiomeStyle style) {
        return switch (style) {
            case THE_VALE_HILLS -> 0.85;
            case THE_WESTERLANDS_HILLS -> 0.88;
            case THE_STORMLANDS_HILLS -> 0.88;
            case THE_NORTH_HILLS -> 0.88;
            default -> 0.90;
        };
    }

    private static Set<String> basePassiveSpawnSubstrates(BiomeStyle style) {
        return switch (style) {
            case SEA -> Set.of();
            case WALL -> Set.of("minecraft:snow_block", "minecraft:packed_ice");
            case THE_GIFT -> Set.of("minecraft:grass_block", "minecraft:coarse_dirt", "minecraft:podzol", "minecraft:sand");
            case ALWAYS_WINTER, ALWAYS_WINTER_FOREST -> Set.of("minecraft:snow_block", "minecraft:packed_ice");
            case ALWAYS_WINTER_HILLS -> Set.of("minecraft:packed_ice");
            case THE_NORTH, THE_NORTH_FOREST -> Set.of("minecraft:grass_block", "minecraft:coarse_dirt", "minecraft:podzol", "minecraft:sand");
            case THE_NORTH_HILLS -> Set.of("minecraft:grass_block", "minecraft:coarse_dirt", "minecraft:podzol");
            case THE_NORTH_WOLFSWOOD -> Set.of("minecraft:grass_block", "minecraft:coarse_dirt", "minecraft:podzol");
            case THE_VALE, THE_VALE_FOREST -> Set.of("minecraft:grass_block", "minecraft:gravel", "agob:limestone");
            case THE_VALE_HILLS -> Set.of("minecraft:grass_block", "minecraft:gravel", "agob:limestone");
            case THE_VALE_FOOTHILL -> Set.of("minecraft:grass_block", "minecraft:gravel");
            case THE_VALE_VALLEY -> Set.of("minecraft:grass_block");
            case THE_VALE_MEADOW -> Set.of("minecraft:grass_block", "minecraft:coarse_dirt");
            case THE_RIVERLANDS, THE_RIVERLANDS_FOREST -> Set.of("minecraft:grass_block", "minecraft:sand");
            case THE_RIVERLANDS_HILLS -> Set.of("minecraft:grass_block", "minecraft:sand", "agob:siltstone");
            case THE_RIVERLANDS_MARSH -> Set.of("minecraft:grass_block", "minecraft:clay");
            case THE_WESTERLANDS, THE_WESTERLANDS_HILLS -> Set.of("minecraft:grass_block", "agob:marble");
            case THE_WESTERLANDS_FOREST -> Set.of("minecraft:grass_block", "agob:mossy_marble");
            case THE_WESTERLANDS_GOLDGRASS -> Set.of("minecraft:grass_block", "minecraft:coarse_dirt");
            case IRON_ISLANDS -> Set.of("minecraft:grass_block", "minecraft:gravel", "agob:siltstone");
            case IRON_ISLANDS_FOREST -> Set.of("minecraft:grass_block", "agob:siltstone");
            case IRON_ISLANDS_HILLS -> Set.of("minecraft:grass_block", "agob:limestone");
            case IRON_ISLANDS_MOOR -> Set.of("minecraft:grass_block", "minecraft:gravel", "agob:siltstone");
            case THE_REACH, THE_REACH_FOREST -> Set.of("minecraft:grass_block", "minecraft:sand");
            case THE_REACH_HILLS -> Set.of("minecraft:grass_block", "minecraft:sand", "agob:limestone");
            case THE_REACH_ORCHARD -> Set.of("minecraft:grass_block", "minecraft:coarse_dirt", "minecraft:sand");
            case THE_STORMLANDS, THE_STORMLANDS_FOREST -> Set.of("minecraft:grass_block", "agob:siltstone");
            case THE_STORMLANDS_HILLS -> Set.of("minecraft:grass_block", "agob:siltstone");
            case THE_STORMLANDS_RAINWOOD -> Set.of("minecraft:grass_block", "minecraft:coarse_dirt");
            case THE_CROWNLANDS, THE_CROWNLANDS_FOREST -> Set.of("minecraft:grass_block", "minecraft:sand");
            case THE_CROWNLANDS_HILLS -> Set.of("minecraft:grass_block", "minecraft:sand", "agob:limestone");
            case THE_CROWNLANDS_KINGSWOOD -> Set.of("minecraft:grass_block", "minecraft:coarse_dirt", "minecraft:sand");
            case DRAGONSTONE -> Set.of("minecraft:grass_block", "minecraft:coarse_dirt", "agob:ash_stone", "agob:charred_stone");
            case DRAGONSTONE_FOREST -> Set.of("minecraft:grass_block", "minecraft:coarse_dirt", "agob:ash_stone", "agob:charred_stone");
            case DRAGONSTONE_HILLS -> Set.of("minecraft:grass_block", "minecraft:coarse_dirt", "agob:ash_stone", "agob:charred_stone");
            case DORNE -> Set.of("minecraft:sand", "minecraft:red_sand", "agob:limestone");
            case DORNE_HILLS -> Set.of("minecraft:sand", "agob:limestone");
            case DORNE_OASIS -> Set.of("minecraft:grass_block");
            case DORNE_SCRUBLAND -> Set.of("minecraft:coarse_dirt", "minecraft:red_sand");
            case BRAAVOS, BRAAVOS_FOREST -> Set.of("minecraft:grass_block", "minecraft:gravel", "agob:bluestone");
            case BRAAVOS_HILLS -> Set.of("minecraft:grass_block", "minecraft:gravel", "agob:bluestone");
            case SLAVERS_BAY -> Set.of("minecraft:sand", "minecraft:red_sand");
            case SLAVERS_BAY_HILLS -> Set.of("minecraft:sand", "minecraft:red_sand", "agob:siltstone");
            case SLAVERS_BAY_OASIS -> Set.of("minecraft:grass_block", "minecraft:sand");
            case STEP_STONES -> Set.of("minecraft:sand");
            case STEP_STONES_HILLS -> Set.of("minecraft:sand", "agob:volcanic_stone");
            case STEP_STONES_OASIS -> Set.of("minecraft:grass_block", "minecraft:sand");
            case DOTHRAKI_SEA -> Set.of("minecraft:grass_block", "minecraft:coarse_dirt");
            case DOTHRAKI_SEA_STEPPE -> Set.of("minecraft:grass_block", "minecraft:coarse_dirt", "agob:siltstone");
            case VOLANTIS, VOLANTIS_FOREST -> Set.of("minecraft:grass_block", "minecraft:sand");
            case VOLANTIS_HILLS -> Set.of("minecraft:grass_block", "minecraft:sand", "agob:siltstone");
        };
    }

    // Maps a biome id path to its generator style; unknown paths are an error.
    private static BiomeStyle styleForBiomePath(String biomePath) {
        return switch (biomePath) {
            case "sea" -> BiomeStyle.SEA;
            case "the_wall" -> BiomeStyle.WALL;
            case "the_gift" -> BiomeStyle.THE_GIFT;
            case "always_winter" -> BiomeStyle.ALWAYS_WINTER;
            case "always_winter_forest" -> BiomeStyle.ALWAYS_WINTER_FOREST;
            case "always_winter_hills" -> BiomeStyle.ALWAYS_WINTER_HILLS;
            case "the_north" -> BiomeStyle.THE_NORTH;
            case "the_north_forest" -> BiomeStyle.THE_NORTH_FOREST;
            case "the_north_hills" -> BiomeStyle.THE_NORTH_HILLS;
            case "the_north_wolfswood" -> BiomeStyle.THE_NORTH_WOLFSWOOD;
            case "the_vale" -> BiomeStyle.THE_VALE;
            case "the_vale_forest" -> BiomeStyle.THE_VALE_FOREST;
            case "the_vale_hills" -> BiomeStyle.THE_VALE_HILLS;
            case "the_vale_foothill" -> BiomeStyle.THE_VALE_FOOTHILL;
            case "the_vale_valley" -> BiomeStyle.THE_VALE_VALLEY;
            case "the_vale_meadow" -> BiomeStyle.THE_VALE_MEADOW;
            case "the_riverlands" -> BiomeStyle.THE_RIVERLANDS;
            case "the_riverlands_forest" -> BiomeStyle.THE_RIVERLANDS_FOREST;
            case "the_riverlands_hills" -> BiomeStyle.THE_RIVERLANDS_HILLS;
            case "the_riverlands_marsh" -> BiomeStyle.THE_RIVERLANDS_MARSH;
            case "the_westerlands" -> BiomeStyle.THE_WESTERLANDS;
            case "the_westerlands_forest" -> BiomeStyle.THE_WESTERLANDS_FOREST;
            case "the_westerlands_hills" -> BiomeStyle.THE_WESTERLANDS_HILLS;
            case "the_westerlands_goldgrass" -> BiomeStyle.THE_WESTERLANDS_GOLDGRASS;
            case "iron_islands" -> BiomeStyle.IRON_ISLANDS;
            case "iron_islands_forest" -> BiomeStyle.IRON_ISLANDS_FOREST;
            case "iron_islands_hills" -> BiomeStyle.IRON_ISLANDS_HILLS;
            case "iron_islands_moor" -> BiomeStyle.IRON_ISLANDS_MOOR;
            case "the_reach" -> BiomeStyle.THE_REACH;
            case "the_reach_forest" -> BiomeStyle.THE_REACH_FOREST;
            case "the_reach_hills" -> BiomeStyle.THE_REACH_HILLS;
            case "the_reach_orchard" -> BiomeStyle.THE_REACH_ORCHARD;
            case "the_stormlands" -> BiomeStyle.THE_STORMLANDS;
            case "the_stormlands_forest" -> BiomeStyle.THE_STORMLANDS_FOREST;
            case "the_stormlands_hills" -> BiomeStyle.THE_STORMLANDS_HILLS;
            case "the_stormlands_rainwood" -> BiomeStyle.THE_STORMLANDS_RAINWOOD;
            case "the_crownlands" -> BiomeStyle.THE_CROWNLANDS;
            case "the_crownlands_forest" -> BiomeStyle.THE_CROWNLANDS_FOREST;
            case "the_crownlands_hills" -> BiomeStyle.THE_CROWNLANDS_HILLS;
            case "the_crownlands_kingswood" -> BiomeStyle.THE_CROWNLANDS_KINGSWOOD;
            case "dragonstone", "targaryen" -> BiomeStyle.DRAGONSTONE;
            case "dragonstone_forest" -> BiomeStyle.DRAGONSTONE_FOREST;
            case "dragonstone_hills" -> BiomeStyle.DRAGONSTONE_HILLS;
            case "dorne" -> BiomeStyle.DORNE;
            case "dorne_hills" -> BiomeStyle.DORNE_HILLS;
            case "dorne_oasis" -> BiomeStyle.DORNE_OASIS;
            case "dorne_scrubland" -> BiomeStyle.DORNE_SCRUBLAND;
            case "braavos" -> BiomeStyle.BRAAVOS;
            case "braavos_forest" -> BiomeStyle.BRAAVOS_FOREST;
            case "braavos_hills" -> BiomeStyle.BRAAVOS_HILLS;
            case "slavers_bay" -> BiomeStyle.SLAVERS_BAY;
            case "slavers_bay_hills" -> BiomeStyle.SLAVERS_BAY_HILLS;
            case "slavers_bay_oasis" -> BiomeStyle.SLAVERS_BAY_OASIS;
            case "step_stones", "tyrosh", "myr" -> BiomeStyle.STEP_STONES;
            case "step_stones_hills" -> BiomeStyle.STEP_STONES_HILLS;
            case "step_stones_oasis" -> BiomeStyle.STEP_STONES_OASIS;
            case "dothraki_sea" -> BiomeStyle.DOTHRAKI_SEA;
            case "dothraki_sea_steppe" -> BiomeStyle.DOTHRAKI_SEA_STEPPE;
            case "volantis", "pentos" -> BiomeStyle.VOLANTIS;
            case "volantis_forest" -> BiomeStyle.VOLANTIS_FOREST;
            case "volantis_hills" -> BiomeStyle.VOLANTIS_HILLS;
            default -> throw new IllegalStateException("No map-generator biome style for agob:" + biomePath);
        };
    }

    private static boolean isAlwaysWinterStyle(BiomeStyle style) {
        return style == BiomeStyle.ALWAYS_WINTER
                || style == BiomeStyle.ALWAYS_WINTER_FOREST
                || style == BiomeStyle.ALWAYS_WINTER_HILLS;
    }

    private static boolean isNorthStyle(BiomeStyle style) {
        return style == BiomeStyle.THE_NORTH
                || style == BiomeStyle.THE_NORTH_FOREST
                || style == BiomeStyle.THE_NORTH_HILLS
                || style == BiomeStyle.THE_NORTH_WOLFSWOOD;
    }

    // Biomes outside the "agob" namespace or not in the known list fall back to VOLANTIS.
    private static BiomeStyle getStyle(class_6880<class_1959> biome) {
        return biome.method_40230()
                .map(key -> "agob".equals(key.method_29177().method_12836())
                        && KNOWN_BIOME_PATHS.contains(key.method_29177().method_12832())
                        ? styleForBiomePath(key.method_29177().method_12832())
                        : BiomeStyle.VOLANTIS)
                .orElse(BiomeStyle.VOLANTIS);
    }

    private double wallInteriorness(int worldX, int worldZ, GenerationCache cache) {
        int maxDistance = 48;
        int step = 16;
        int nearest = maxDistance;

        for (int distance = step; distance <= maxDistance; distance += step) {
            if (getStyleAt(worldX - distance, worldZ, cache) != BiomeStyle.WALL
                    || getStyleAt(worldX + distance, worldZ, cache) != BiomeStyle.WALL
                    || getStyleAt(worldX, worldZ - distance, cache) != BiomeStyle.WALL
                    || getStyleAt(worldX, worldZ + distance, cache) != BiomeStyle.WALL) {
                nearest = distance;
                break;
            }
        }

        return class_3532.method_15350((double) nearest / maxDistance, 0.0D, 1.0D);
    }

    private static TerrainSettings terrainSettings(BiomeStyle style) {
        return switch (style) {
            case SEA -> new TerrainSettings(42, 8, -10, 4, -10);
            case WALL -> new TerrainSettings(118, 10, 34, 8, 0);
            case THE_GIFT -> new TerrainSettings(74, 10, 12, 5, 10);
            case ALWAYS_WINTER -> new TerrainSettings(86, 12, 22, 7, 6);
            case ALWAYS_WINTER_FOREST -> new TerrainSettings(84, 10, 16, 5, 6);
            case ALWAYS_WINTER_HILLS -> new TerrainSettings(94, 14, 28, 7, 6);
            case THE_NORTH -> new TerrainSettings(74, 10, 12, 5, 10);
            case THE_NORTH_FOREST -> new TerrainSettings(74, 8, 8, 4, 8);
            case THE_NORTH_HILLS -> new TerrainSettings(86, 14, 26, 7, 10);
            case THE_NORTH_WOLFSWOOD -> new TerrainSettings(76, 9, 10, 4, 8);
            case THE_VALE -> new TerrainSettings(90, 18, 30, 7, 16);
            case THE_VALE_FOREST -> new TerrainSettings(86, 12, 16, 5, 14);
            case THE_VALE_HILLS -> new TerrainSettings(103, 22, 38, 10, 16);
            case THE_VALE_FOOTHILL -> new TerrainSettings(82, 11, 14, 4, 10);
            case THE_VALE_VALLEY -> new TerrainSettings(70, 5, 4, 3, 7);
            case THE_VALE_MEADOW -> new TerrainSettings(73, 6, 5, 3, 6);
            case THE_RIVERLANDS -> new TerrainSettings(69, 8, 6, 4, 10);
            case THE_RIVERLANDS_FOREST -> new TerrainSettings(70, 7, 5, 3, 8);
            case THE_RIVERLANDS_HILLS -> new TerrainSettings(77, 11, 16, 5, 10);
            case THE_RIVERLANDS_MARSH -> new TerrainSettings(67, 5, 3, 2, 8);
            case THE_WESTERLANDS -> new TerrainSettings(84, 14, 22, 6, 12);
            case THE_WESTERLANDS_FOREST -> new TerrainSettings(79, 11, 10, 4, 10);
            case THE_WESTERLANDS_HILLS -> new TerrainSettings(96, 18, 36, 8, 12);
            case THE_WESTERLANDS_GOLDGRASS -> new TerrainSettings(80, 10, 12, 4, 10);
            case IRON_ISLANDS -> new TerrainSettings(74, 10, 26, 6, 18);
            case IRON_ISLANDS_FOREST -> new TerrainSettings(73, 8, 18, 4, 16);
            case IRON_ISLANDS_HILLS -> new TerrainSettings(81, 12, 30, 7, 18);
            case IRON_ISLANDS_MOOR -> new TerrainSettings(75, 9, 20, 5, 18);
            case THE_REACH -> new TerrainSettings(71, 7, 5, 4, 8);
            case THE_REACH_FOREST -> new TerrainSettings(72, 6, 4, 3, 6);
            case THE_REACH_HILLS -> new TerrainSettings(79, 10, 14, 5, 8);
            case THE_REACH_ORCHARD -> new TerrainSettings(72, 6, 4, 3, 6);
            case THE_STORMLANDS -> new TerrainSettings(81, 12, 20, 6, 10);
            case THE_STORMLANDS_FOREST -> new TerrainSettings(78, 10, 12, 5, 8);
            case THE_STORMLANDS_HILLS -> new TerrainSettings(94, 16, 34, 8, 10);
            case THE_STORMLANDS_RAINWOOD -> new TerrainSettings(79, 9, 10, 5, 8);
            case THE_CROWNLANDS -> new TerrainSettings(75, 9, 10, 4, 10);
            case THE_CROWNLANDS_FOREST -> new TerrainSettings(76, 8, 8, 4, 8);
            case THE_CROWNLANDS_HILLS -> new TerrainSettings(85, 12, 22, 6, 10);
            case THE_CROWNLANDS_KINGSWOOD -> new TerrainSettings(77, 8, 8, 4, 8);
            case DRAGONSTONE -> new TerrainSettings(86, 14, 24, 7, 16);
            case DRAGONSTONE_FOREST -> new TerrainSettings(82, 10, 12, 5, 14);
            case DRAGONSTONE_HILLS -> new TerrainSettings(98, 16, 34, 9, 16);
            case DORNE -> new TerrainSettings(71, 8, 16, 5, 6);
            case DORNE_HILLS -> new TerrainSettings(86, 12, 30, 7, 6);
            case DORNE_OASIS -> new TerrainSettings(65, 4, 2, 2, 2);
            case DORNE_SCRUBLAND -> new TerrainSettings(72, 6, 10, 4, 5);
            case BRAAVOS -> new TerrainSettings(66, 5, 4, 3, 4);
            case BRAAVOS_FOREST -> new TerrainSettings(67, 5, 3, 3, 3);
            case BRAAVOS_HILLS -> new TerrainSettings(73, 8, 12, 5, 4);
            case SLAVERS_BAY -> new TerrainSettings(70, 8, 12, 4, 6);
            case SLAVERS_BAY_HILLS -> new TerrainSettings(84, 11, 24, 6, 6);
            case SLAVERS_BAY_OASIS -> new TerrainSettings(66, 4, 3, 2, 2);
            case STEP_STONES -> new TerrainSettings(67, 7, 18, 5, 22);
            case STEP_STONES_HILLS -> new TerrainSettings(80, 10, 28, 6, 20);
            case STEP_STONES_OASIS -> new TerrainSettings(64, 3, 3, 2, 4);
            case DOTHRAKI_SEA -> new TerrainSettings(74, 9, 4, 4, 0);
            case DOTHRAKI_SEA_STEPPE -> new TerrainSettings(83, 6, 5, 2, 0);
            case VOLANTIS -> new TerrainSettings(72, 7, 5, 4, 5);
            case VOLANTIS_FOREST -> new TerrainSettings(73, 6, 4, 3, 4);
            case VOLANTIS_HILLS -> new TerrainSettings(79, 9, 14, 5, 5);
        };
    }

    private static boolean isDragonstoneStyle(BiomeStyle style) {
        return style == BiomeStyle.DRAGONSTONE
                || style == BiomeStyle.DRAGONSTONE_FOREST
                || style == BiomeStyle.DRAGONSTONE_HILLS;
    }

    private static boolean isOasisStyle(BiomeStyle style) {
        return style == BiomeStyle.DORNE_OASIS
                || style == BiomeStyle.SLAVERS_BAY_OASIS
                || style == BiomeStyle.STEP_STONES_OASIS;
    }

    private static int clampY(int y) {
        return class_3532.method_15340(y, -60, 315);
    }

    private static double sample(class_3541 sampler, int x, int z, double scale) {
        return sampler.method_15433((double)x / scale, (double)z / scale);
    }

    private static double normalizedSample(class_3541 sampler, int x, int z, double scale) {
        return class_3532.method_15350((sample(sampler, x, z, scale) + 1.0D) * 0.5D, 0.0D, 1.0D);
    }

    private static double sample3d(class_3541 sampler, int x, int y, int z, double horizontalScale, double verticalScale) {
        return sampler.method_22416((double)x / horizontalScale, (double)y / verticalScale, (double)z / horizontalScale);
    }

    private static double normalizedSample3d(class_3541 sampler, int x, int y, int z, double horizontalScale, double verticalScale) {
        return class_3532.method_15350((sample3d(sampler, x, y, z, horizontalScale, verticalScale) + 1.0D) * 0.5D, 0.0D, 1.0D);
    }

    private static double smoothstep(double value) {
        double clamped = class_3532.method_15350(value, 0.0D, 1.0D);
        return clamped * clamped * (3.0D - 2.0D * clamped);
    }

    private enum BiomeStyle {
        SEA,
        WALL,
        THE_GIFT,
        ALWAYS_WINTER,
        ALWAYS_WINTER_FOREST,
        ALWAYS_WINTER_HILLS,
        THE_NORTH,
        THE_NORTH_FOREST,
        THE_NORTH_HILLS,
        THE_NORTH_WOLFSWOOD,
        THE_VALE,
        THE_VALE_FOREST,
        THE_VALE_HILLS,
        THE_VALE_FOOTHILL,
        THE_VALE_VALLEY,
        THE_VALE_MEADOW,
        THE_RIVERLANDS,
        THE_RIVERLANDS_FOREST,
        THE_RIVERLANDS_HILLS,
        THE_RIVERLANDS_MARSH,
        THE_WESTERLANDS,
        THE_WESTERLANDS_FOREST,
        THE_WESTERLANDS_HILLS,
        THE_WESTERLANDS_GOLDGRASS,
        IRON_ISLANDS,
        IRON_ISLANDS_FOREST,
        IRON_ISLANDS_HILLS,
        IRON_ISLANDS_MOOR,
        THE_REACH,
        THE_REACH_FOREST,
        THE_REACH_HILLS,
        THE_REACH_ORCHARD,
        THE_STORMLANDS,
        THE_STORMLANDS_FOREST,
        THE_STORMLANDS_HILLS,
        THE_STORMLANDS_RAINWOOD,
        THE_CROWNLANDS,
        THE_CROWNLANDS_FOREST,
        THE_CROWNLANDS_HILLS,
        THE_CROWNLANDS_KINGSWOOD,
        DRAGONSTONE,
        DRAGONSTONE_FOREST,
        DRAGONSTONE_HILLS,
        DORNE,
        DORNE_HILLS,
        DORNE_OASIS,
        DORNE_SCRUBLAND,
        BRAAVOS,
        BRAAVOS_FOREST,
        BRAAVOS_HILLS,
        SLAVERS_BAY,
        SLAVERS_BAY_HILLS,
        SLAVERS_BAY_OASIS,
        STEP_STONES,
        STEP_STONES_HILLS,
        STEP_STONES_OASIS,
        DOTHRAKI_SEA,
        DOTHRAKI_SEA_STEPPE,
        VOLANTIS,
        VOLANTIS_FOREST,
        VOLANTIS_HILLS
    }
}
