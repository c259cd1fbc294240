package trep.got.world.gen;
import java.util.Set;
import net.minecraft.class_2794;
import net.minecraft.class_3541;
import net.minecraft.class_5819;

public class MapChunkGenerator extends class_2794 {
    private static final class_3541 ORE_NOISE = new class_3541(class_5819.method_43049(44625L));

    /**
     * Tests whether a block lies in the single randomly sized and placed ellipsoid of its grid
     * cell. The result depends only on the arguments, so it gives the same answer for any chunk in
     * any order. Clusters are never checked against neighbouring cells, so a cluster whose radius
     * goes past its cell edge is clipped there.
     */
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
        // Each ellipsoid radius and origin draws from its own XOR-salted rehash of the one cluster
        // seed, so the six values vary independently while the same cell and salt always give the
        // same cluster.
        double radiusX = lerp(minHorizontalRadius, maxHorizontalRadius, unit(mix64(clusterSeed ^ 0x5DEECE66DL)));
        double radiusY = lerp(minVerticalRadius, maxVerticalRadius, unit(mix64(clusterSeed ^ 0xBL)));
        double radiusZ = lerp(minHorizontalRadius, maxHorizontalRadius, unit(mix64(clusterSeed ^ 0xC0FFEE12L)));
        // The origin lies anywhere inside its cell, in [cellX * size, (cellX + 1) * size). For
        // example, cellX = 3, size = 16 and unit = 0.25 give originX = 52.0.
        double originX = (double) cellX * horizontalCellSize + unit(mix64(clusterSeed ^ 0x9E3779B9L)) * horizontalCellSize;
        double originY = (double) cellY * verticalCellSize + unit(mix64(clusterSeed ^ 0x85EBCA6BL)) * verticalCellSize;
        double originZ = (double) cellZ * horizontalCellSize + unit(mix64(clusterSeed ^ 0xC2B2AE35L)) * horizontalCellSize;

        // Block centres are tested (+0.5), and each axis is divided by its own radius, so the test
        // is an axis-aligned ellipsoid. A zero minimum and maximum radius would divide by zero and
        // give an infinite or NaN distance.
        double dx = (worldX + 0.5 - originX) / radiusX;
        double dy = (worldY + 0.5 - originY) / radiusY;
        double dz = (worldZ + 0.5 - originZ) / radiusZ;
        // Points exactly on the ellipsoid surface count as inside.
        return dx * dx + dy * dy + dz * dz <= 1.0;
    }

    /**
     * Hashes cell coordinates and salt into a per-cell seed. Each axis uses a different odd 64-bit
     * multiplier so that swapped coordinates such as (1,2) and (2,1) do not collide. Overflow in
     * the products wraps by Java rules and is harmless here.
     */
    private static long clusterSeed(int cellX, int cellY, int cellZ, long salt) {
        long value = salt;
        value ^= (long) cellX * -7046029254386353131L;
        value ^= (long) cellY * -4658895280553007687L;
        value ^= (long) cellZ * -7723592293110705685L;
        // The final mix64 spreads the XOR of the scaled coordinates over every bit before unit()
        // keeps only the top 53 bits.
        return mix64(value);
    }

    private static double unit(long value) {
        // Multiplies the top 53 bits by 2^-53, giving a double in [0, 1) with every step
        // representable exactly; a value of all ones maps just below 1.0.
        return (value >>> 11) * 1.1102230246251565E-16D;
    }

    private static double lerp(double min, double max, double delta) {
        return min + (max - min) * delta;
    }

    /**
     * A block is ore only if all five samples pass. Cheap, likely rejections come first, so most
     * blocks stop after one or two noise reads. Offsetting x and z by multiples of worldY skews
     * the 2D noise through height, so the blobs vary vertically without a 3D sample.
     */
    private boolean matchesOreBlob(
            int worldX,
            int worldY,
            int worldZ,
            double primaryScale,
            double detailScale,
            double primaryThreshold,
            double detailThreshold
    ) {
        // ORE_NOISE uses a fixed seed, so ore placement here does not change with the world seed.
        double primary = normalizedSample(ORE_NOISE, worldX + worldY * 11, worldZ - worldY * 7, primaryScale);
        // The configured threshold is eased down by 0.035 and floored at 0.0, so a threshold below
        // 0.035 lets every positive sample through this stage.
        if (primary <= Math.max(0.0, primaryThreshold - 0.035)) {
            return false;
        }

        double secondary = normalizedSample(ORE_NOISE, worldX - 83 + worldY * 3, worldZ + 57 - worldY * 5, detailScale);
        if (secondary <= Math.max(0.0, detailThreshold - 0.03)) {
            return false;
        }

        // The last three stages use fixed thresholds and scale multiples of detailScale, so only
        // the first two stages respond to the per-biome threshold arguments.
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

    /**
     * Per-biome noise cutoffs; a higher value means rarer ore. Styles not listed fall back to the
     * default branch.
     */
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

    /**
     * Above Y = 8 and outside deepslate, iron is made rarer by adding 0.10, capped at 0.97. For
     * example, the 0.84 default becomes 0.94, and 0.87 becomes 0.97 because of the cap.
     */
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

    /**
     * Lowers the cutoff by 0.08 but never below 0.72: 0.84 becomes 0.76, and 0.79 becomes 0.72
     * instead of 0.71.
     */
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

    /**
     * Only matters for styles where allowsEmerald is true. THE_VALE_FOOTHILL and DRAGONSTONE_HILLS
     * take the 0.90 default.
     */
    private double emeraldThreshold(BiomeStyle style) {
        return switch (style) {
            case THE_VALE_HILLS -> 0.85;
            case THE_WESTERLANDS_HILLS -> 0.88;
            case THE_STORMLANDS_HILLS -> 0.88;
            case THE_NORTH_HILLS -> 0.88;
            default -> 0.90;
        };
    }

    /**
     * This switch has no default, so it must list every BiomeStyle constant or it will not
     * compile. Adding a style forces a decision here. SEA gives an empty set, meaning no block
     * qualifies. Set.of returns immutable sets and rejects duplicate entries when the switch arm
     * runs.
     */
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
        // Several paths are aliases for one style, for example "targaryen", "tyrosh", "myr" and
        // "pentos". Matching is exact and case-sensitive. A null path throws NullPointerException
        // before any case is tried.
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
            // Fails fast instead of falling back to a default style, so every biome path passed in
            // must be listed here.
            default -> throw new IllegalStateException("No map-generator biome style for agob:" + biomePath);
        };
    }

    private static boolean isAlwaysWinterStyle(BiomeStyle style) {
        return style == BiomeStyle.ALWAYS_WINTER
                || style == BiomeStyle.ALWAYS_WINTER_FOREST
                || style == BiomeStyle.ALWAYS_WINTER_HILLS;
    }

    /**
     * THE_NORTH_WOLFSWOOD counts as North here, even though allowsGold and coalThreshold do not
     * list it.
     */
    private static boolean isNorthStyle(BiomeStyle style) {
        return style == BiomeStyle.THE_NORTH
                || style == BiomeStyle.THE_NORTH_FOREST
                || style == BiomeStyle.THE_NORTH_HILLS
                || style == BiomeStyle.THE_NORTH_WOLFSWOOD;
    }

}
