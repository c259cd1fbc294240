package trep.got.world.gen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import net.minecraft.class_1923;
import net.minecraft.class_1948;
import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2794;
import net.minecraft.class_2893;
import net.minecraft.class_2919;
import net.minecraft.class_3233;
import net.minecraft.class_3541;
import net.minecraft.class_4543;
import net.minecraft.class_5138;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_5820;
import net.minecraft.class_6673;
import net.minecraft.class_6880;
import net.minecraft.class_7138;
import trep.got.registry.GotBlocks;
import trep.got.world.biome.GotBiomeKeys;
import trep.got.world.structure.cache.CastlePlanCache;
import trep.got.world.structure.castle.CastleWorldgenPlan;
import trep.got.world.structure.castle.CastleWorldgenStructureApplier;
import trep.got.world.structure.castle.DynamicCastleCoreApplier;
import trep.got.world.structure.castle.DynamicCastleTerrainApplier;
import trep.got.world.structure.castle.DynamicCastleWallApplier;
import trep.got.world.structure.index.CastleChunkIndex;

public class MapChunkGenerator extends class_2794 {

    /**
     * Counts how often one structure type, result and reason combination happened, and keeps one
     * sample position and detail for the log.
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
     * Summary of one northern surface audit; the fingerprint lets two runs be compared for exact
     * equality.
     */
    public record NorthernSurfaceAudit(
            int sampleCount,
            int exposedGrassCount,
            int occupiedRegionCount,
            int roadGrassCount,
            long fingerprint
    ) {
    }

    private static final boolean CHUNK_NATIVE_CASTLE_SURFACE_ENABLED = true;
    /**
     * Holds the path part of every known biome key, so biome paths can be checked without reading
     * the registry again.
     */
    private static final Set<String> KNOWN_BIOME_PATHS = Set.copyOf(GotBiomeKeys.ALL.stream()
            .map(key -> key.method_29177().method_12832())
            .toList());

    /**
     * Only the biome source is saved; every other setting is a fixed constant in this class, so
     * two generators with the same source give the same terrain.
     */
    public static final MapCodec<MapChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    class_1966.field_24713.fieldOf("biome_source").forGetter(generator -> generator.field_12761))
            .apply(instance, MapChunkGenerator::new));

    private static final int MIN_Y = -64;

    private static final int WORLD_HEIGHT = 384;

    private static final int SEA_LEVEL = 63;

    private static final int TOP_Y = 319;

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

    private static final class_2680 LIMESTONE = GotBlocks.LIMESTONE.method_9564();

    private static final class_2680 SILTSTONE = GotBlocks.SILTSTONE.method_9564();

    private static final class_2680 ASH_STONE = GotBlocks.ASH_STONE.method_9564();

    private static final class_2680 CHARRED_STONE = GotBlocks.CHARRED_STONE.method_9564();

    private static final class_2680 MARBLE = GotBlocks.MARBLE.method_9564();

    private static final class_2680 MOSSY_MARBLE = GotBlocks.MOSSY_MARBLE.method_9564();

    private static final class_2680 BLUESTONE = GotBlocks.BLUESTONE.method_9564();

    private static final class_2680 VOLCANIC_STONE = GotBlocks.VOLCANIC_STONE.method_9564();

    private static final class_2680 WILD_TOMATO = GotBlocks.WILD_TOMATO.method_9564();

    private static final class_2680 WILD_ORANGE = GotBlocks.WILD_ORANGE.method_9564();

    private static final class_2680 WILD_TURNIP = GotBlocks.WILD_TURNIP.method_9564();

    private static final class_2680 WILD_CHAMPIGNON = GotBlocks.WILD_CHAMPIGNON.method_9564();

    private static final class_2680 COBBLESTONE = class_2246.field_10445.method_9564();

    private static final class_2680 BLACKSTONE = class_2246.field_23869.method_9564();

    private static final class_2680 BASALT = class_2246.field_22091.method_9564();

    private static final class_2680 MOSSY_COBBLESTONE = class_2246.field_9989.method_9564();

    /**
     * Each noise has a fixed seed and does not use the world seed, so terrain shape comes out the
     * same in every world.
     */
    private static final class_3541 BROAD_NOISE = new class_3541(class_5819.method_43049(12648430L));

    private static final class_3541 RIDGE_NOISE = new class_3541(class_5819.method_43049(659918L));

    private static final class_3541 DETAIL_NOISE = new class_3541(class_5819.method_43049(48879L));

    private static final class_3541 MICRO_NOISE = new class_3541(class_5819.method_43049(53374L));

    private static final class_3541 DECORATION_NOISE = new class_3541(class_5819.method_43049(20970L));

    private static final class_3541 TREE_NOISE = new class_3541(class_5819.method_43049(32485L));

    private static final class_3541 CAVE_NOISE_A = new class_3541(class_5819.method_43049(829153L));

    private static final class_3541 CAVE_NOISE_B = new class_3541(class_5819.method_43049(829154L));

    private static final class_3541 CAVE_NOISE_C = new class_3541(class_5819.method_43049(829155L));

    private static final class_3541 CAVE_NOISE_D = new class_3541(class_5819.method_43049(829156L));

    private static final class_3541 ORE_NOISE = new class_3541(class_5819.method_43049(44625L));

    private static final int CAVE_CELL_SIZE = 96;

    private static final int CAVE_CELL_MARGIN = 18;

    private static final int CAVE_SHAFT_CELL_SIZE = 192;

    private static final double CAVE_SPAGHETTI_HORIZONTAL_SCALE = 92.0D;

    private static final double CAVE_SPAGHETTI_VERTICAL_SCALE = 38.0D;

    private static final int STONE_CLUSTER_HORIZONTAL_SIZE = 32;

    private static final int STONE_CLUSTER_VERTICAL_SIZE = 18;

    private static final int GRAVEL_CLUSTER_HORIZONTAL_SIZE = 40;

    private static final int GRAVEL_CLUSTER_VERTICAL_SIZE = 16;

    /**
     * Offsets are four blocks to the west, east, north and south of a column.
     */
    private static final int[][] CARDINAL_FOUR_BLOCK_OFFSETS = new int[][]{{-4, 0}, {4, 0}, {0, -4}, {0, 4}};

    private static final String ROAD_MAP_RESOURCE = "assets/agob/map_road.png";
    private static final int ROAD_COLOR = 0xC8B76C;

    private static final int DEEPSLATE_FULL_Y = 0;

    private static final int DEEPSLATE_TRANSITION_TOP_Y = 8;

    private static final int NATURAL_STRUCTURE_MAX_CUT_DEPTH = 2;

    private static final int NATURAL_STRUCTURE_MAX_FLOOR_DELTA = 10;

    private static final int NATURAL_STRUCTURE_MAX_TERRAIN_DELTA = 12;

    private static final int SNOWY_STRUCTURE_MAX_CUT_DEPTH = 4;

    private static final int SNOWY_STRUCTURE_MAX_FLOOR_DELTA = 18;

    private static final int SNOWY_STRUCTURE_MAX_TERRAIN_DELTA = 20;

    private static final int WILD_STRUCTURE_REGION_SPACING_CHUNKS = 24;

    private static final int WILD_STRUCTURE_REGION_BORDER_CHUNKS = 3;

    private static final int WILD_STRUCTURE_CASTLE_BUFFER_CHUNKS = 2;

    private static final int WILD_STRUCTURE_MAX_FLOOR_DELTA = 7;

    private static final int WILD_STRUCTURE_MAX_TERRAIN_DELTA = 9;

    /**
     * Window size for the cached motion-blocking height samples.
     */
    private static final int MOTION_BLOCKING_SAMPLE_CACHE_WINDOW = 2048;

    private static final int HIREABLE_CAMP_REGION_SPACING_CHUNKS = 200;
    private static final int HIREABLE_CAMP_REGION_BORDER_CHUNKS = 25;
    private static final int HIREABLE_CAMP_MAX_FLOOR_DELTA = 8;
    private static final int HIREABLE_CAMP_MAX_TERRAIN_DELTA = 10;

    /**
     * Structure log counts are gathered over a window of ten seconds before a new window starts.
     */
    private static final long CUSTOM_STRUCTURE_LOG_WINDOW_MS = 10000L;

    /**
     * Lock for the shared log counter map and window start, since chunks can be generated on more
     * than one thread.
     */
    private static final Object CUSTOM_STRUCTURE_LOG_LOCK = new Object();

    private static final Map<String, CustomStructureLogCounter> CUSTOM_STRUCTURE_LOG_COUNTS = new HashMap<>();

    private static long customStructureLogWindowStartMs = System.currentTimeMillis();

    /**
     * The flag is volatile so that once one thread sets it, other threads see it.
     */
    private static volatile boolean customNaturalTemplatesValidated = false;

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
     * Builds the names nature_pack_1 through nature_pack_44; rangeClosed includes both ends.
     */
    private static final List<String> CUSTOM_NATURE_PACK_STRUCTURES = IntStream.rangeClosed(1, 44)
            .mapToObj(index -> "new/nature_pack/nature_pack_" + index)
            .toList();

    private static final List<String> CUSTOM_WILD_STRUCTURES = List.of(
            "wild/wild_camp",
            "wild/wild_tower_1",
            "wild/wild_tower_2"
    );

    public MapChunkGenerator(class_1966 biomeSource) {
        super(biomeSource);
    }

    /**
     * Block ids on which passive mobs may spawn in the given biome; grass styles
     * outside the wall also accept road surfaces.
     */
    public static Set<String> finalPassiveSpawnSubstrates(class_5321<class_1959> biome) {
        String biomePath = biome.method_29177().method_12832();
        BiomeStyle style = styleForBiomePath(biomePath);
        // Sea biomes allow no passive spawn blocks, so the empty set turns off passive spawning
        // there.
        if (style == BiomeStyle.SEA) {
            return Set.of();
        }
        // Always-winter styles accept only snow, so the extra road blocks given to grass styles
        // below do not apply to them.
        if (isAlwaysWinterStyle(style)) {
            return Set.of("minecraft:snow");
        }
        // North styles take a fixed set that already includes grass and road blocks, without using
        // the base substrates for the style.
        if (isNorthStyle(style)) {
            return Set.of(
                    "minecraft:snow",
                    "minecraft:grass_block",
                    "minecraft:dirt_path",
                    "minecraft:coarse_dirt"
            );
        }

        Set<String> base = basePassiveSpawnSubstrates(style);
        // Road blocks are added only for grass styles other than WALL, so wall biomes keep exactly
        // their base substrates.
        boolean naturalPassiveStyle = base.contains("minecraft:grass_block")
                && style != BiomeStyle.WALL;
        if (!naturalPassiveStyle) {
            return base;
        }

        Set<String> withRoads = new HashSet<>(base);
        withRoads.add("minecraft:dirt_path");
        withRoads.add("minecraft:coarse_dirt");
        // The copy is unmodifiable, which matches the Set.of results returned by the other
        // branches.
        return Set.copyOf(withRoads);
    }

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
            // Each style is sampled at its own origin so the four audits cover different ground;
            // for styleIndex 2 the origin is (-1536 + 1774, 2048 - 1226) = (238, 822).
            int originX = -1536 + styleIndex * 887;
            int originZ = 2048 - styleIndex * 613;
            NorthernSurfaceAudit first = sampleNorthernSurfaceAudit(style, originX, originZ);
            // The same origin is sampled twice and only the fingerprints are compared, so any
            // hidden state or randomness in surface sampling shows up as a mismatch.
            NorthernSurfaceAudit second = sampleNorthernSurfaceAudit(style, originX, originZ);
            if (first.fingerprint() != second.fingerprint()) {
                throw new IllegalStateException("North passive-spawn surface sampling is not deterministic for " + style);
            }
            // At least one sample in fifty must show exposed grass, for example 20 of 1000, and
            // the grass must fall in at least eight separate regions, so clearings cannot all sit
            // in one patch.
            if (first.exposedGrassCount() < first.sampleCount() / 50
                    || first.occupiedRegionCount() < 8) {
                throw new IllegalStateException("North passive-spawn grass clearings are not spatially distributed for "
                        + style + ": " + first);
            }
            // Any road position that still has grass fails the audit, because road surfaces must
            // not count as grass for passive spawning.
            if (first.roadGrassCount() != 0) {
                throw new IllegalStateException("Canonical roads retain grass passive-spawn substrate for "
                        + style + ": " + first);
            }
            // Keys are lower-case style names built with Locale.ROOT, so the result does not
            // depend on the default locale.
            audits.put(style.name().toLowerCase(Locale.ROOT), first);
        }
        // The LinkedHashMap keeps the insertion order while the loop runs, but the returned copy
        // is unmodifiable and does not promise any iteration order.
        return Map.copyOf(audits);
    }

    protected MapCodec<? extends class_2794> method_28506() {
        return CODEC;
    }

    /**
     * Left empty, so no carvers run on chunks from this generator.
     */
    public void method_12108(class_3233 region, long seed, class_7138 noiseConfig, class_4543 biomeAccess, class_5138 structureAccessor, class_2791 chunk, class_2893.class_2894 carverStep) {
    }

    public void method_12110(class_3233 region, class_5138 structureAccessor, class_7138 noiseConfig, class_2791 chunk) {
        // When a pinned castle plan touches this chunk, the castle owns the surface and the method
        // returns early, so no wild structure or foliage is added here.
        boolean placedCastle = CHUNK_NATIVE_CASTLE_SURFACE_ENABLED && applyChunkNativeCastles(region, chunk);
        if (placedCastle) {
            return;
        }
        // Foliage is added only when no wild structure was placed, so trees and plants are never
        // laid over a wild structure in the same chunk.
        boolean placedWildStructure = tryPlaceWildStructure(region, chunk);
        if (!placedWildStructure) {
            addCustomFoliage(region, chunk);
        }
    }

    private boolean applyChunkNativeCastles(class_3233 region, class_2791 chunk) {
        class_1923 chunkPos = region.method_33561();
        // Only plans that intersect this chunk are returned, and an empty list means no castle
        // work at all.
        List<CastleWorldgenPlan> castlePlans = CastleChunkIndex.plansIntersectingChunk(region.method_8410(), chunkPos);
        if (castlePlans.isEmpty()) {
            return false;
        }

        boolean applied = false;
        for (CastleWorldgenPlan castlePlan : castlePlans) {
            // Plans whose layout is not pinned for this world are skipped, so a castle is only
            // built from a fixed layout and not one that might still change.
            if (!CastlePlanCache.isCurrentLayoutPinned(region.method_8410(), castlePlan)) {
                continue;
            }
            // The order is terrain first, then core, then structures, then walls, so each later
            // step writes over the ground and pieces laid down by the earlier ones.
            DynamicCastleTerrainApplier.applyChunk(region, chunkPos, castlePlan);
            // A plan may have no core plan, and the core step is skipped in that case.
            if (castlePlan.corePlan() != null) {
                DynamicCastleCoreApplier.applyChunk(region, chunkPos, castlePlan.corePlan());
            }
            CastleWorldgenStructureApplier.applyChunk(region, chunkPos, castlePlan);
            DynamicCastleWallApplier.applyChunk(region, chunkPos, castlePlan);
            // The result is true if at least one plan was applied, even when other plans in the
            // list were skipped.
            applied = true;
        }
        return applied;
    }

    public void method_12107(class_3233 region) {
        class_1923 chunkPos = region.method_33561();
        // Biome lookup is done one block below the region's top value at the chunk's start column,
        // so the spawn biome is taken from the top of the chunk.
        class_6880<class_1959> biome = region.method_23753(chunkPos.method_8323().method_33096(region.method_31600() - 1));
        // Each chunk gets a fresh random, and setting it from the world seed and the chunk's block
        // coordinates gives every chunk its own repeatable mob spawns.
        class_2919 random = new class_2919(new class_5820(class_6673.method_39001()));
        random.method_12661(region.method_8412(), chunkPos.method_8326(), chunkPos.method_8328());
        class_1948.method_8661(region, biome, chunkPos, random);
    }
}
