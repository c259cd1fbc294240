package trep.got.world.gen;

import it.unimi.dsi.fastutil.longs.Long2DoubleOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_3532;
import net.minecraft.class_3541;
import net.minecraft.class_5819;
import net.minecraft.class_6880;
import trep.got.world.map.MapImage;

public class MapChunkGenerator extends class_2794 {
    private static final class_2680 STONE = class_2246.field_10340.method_9564();
    private static final class_2680 SAND = class_2246.field_10102.method_9564();
    private static final class_2680 GRAVEL = class_2246.field_10255.method_9564();
    private static final class_2680 CLAY = class_2246.field_10460.method_9564();
    private static final class_3541 BROAD_NOISE = new class_3541(class_5819.method_43049(12648430L));
    private static final class_3541 RIDGE_NOISE = new class_3541(class_5819.method_43049(659918L));
    private static final class_3541 DETAIL_NOISE = new class_3541(class_5819.method_43049(48879L));
    private static final class_3541 MICRO_NOISE = new class_3541(class_5819.method_43049(53374L));

    private static final int[][] CARDINAL_FOUR_BLOCK_OFFSETS = {
            {-4, 0},
            {4, 0},
            {0, -4},
            {0, 4}
    };
    private record TerrainBlend(
            double baseHeight,
            double broadAmplitude,
            double ridgeAmplitude,
            double detailAmplitude,
            double coastPenalty
    ) {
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

        // Wall columns skip biome blending and coastal terms, sitting near 118 with strong ridges
        // on top.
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

            // Dragonstone styles add 70% of the fine noise to the detail term for rougher ground.
            double detailAdjusted = isDragonstoneStyle(style) ? detail + micro * 0.7 : detail;
            double hillLift = ridges * ridges * blend.ridgeAmplitude * 0.45 + Math.max(0.0, slopeWarp) * blend.detailAmplitude * 0.35;
            double valleyCut = 0.0;
            // Valley and oasis styles are carved down by an extra noise-driven depth: 10 to 18
            // blocks for the Vale valley, 5 to 9 for oasis styles.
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
            // The map-based source, when present, replaces the grid sampling below and its result
            // is cached the same way.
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
        // With the eight fixed offsets checks is always 8; the guard only covers an empty offset
        // list.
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
                // Offsets beyond a Manhattan distance of 64 are skipped, giving a diamond-shaped
                // sample area. Weight is 1 / (1 + d/16): 0.5 at 16 blocks, 0.2 at 64.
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
        // The int x is sign-extended, but z is masked to 32 bits so a negative z cannot flip the
        // high half; distinct (x, z) pairs always give distinct keys.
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
            // Integer.MIN_VALUE marks a miss, so computeRawTop treats a stored MIN_VALUE as
            // uncached; clampY results are expected never to equal it.
            cache.defaultReturnValue(Integer.MIN_VALUE);
            return cache;
        }

        private static Long2DoubleOpenHashMap doubleCache() {
            Long2DoubleOpenHashMap cache = new Long2DoubleOpenHashMap();
            // NaN marks a miss; a cached NaN would be recomputed every time, while a cached
            // POSITIVE_INFINITY (no sea or land found) is kept and returned.
            cache.defaultReturnValue(Double.NaN);
            return cache;
        }

        private BiomeStyle styleFor(class_6880<class_1959> biome) {
            return getStyle(biome);
        }
    }

    private static final class RoadMapHolder {
        private static final MapImage IMAGE = MapImage.load("assets/agob/map_road.png");
    }

    private int applyCoastalShelf(int x, int z, BiomeStyle style, int top, double coastalness, double ridges, double micro, GenerationCache cache) {
        if (style == BiomeStyle.SEA || style == BiomeStyle.WALL || isOasisStyle(style)) {
            return top;
        }

        double immediateSea = immediateSeaAdjacency(x, z, cache);
        double nearestSea = nearestSeaDistance(x, z, cache);
        // A non-finite distance means no sea was found, so shoreline proximity is 0. Otherwise it
        // is 1 within 8 blocks of sea and falls linearly to 0 at 80 blocks.
        double shorelineProximity = Double.isFinite(nearestSea) ? 1.0 - class_3532.method_15350((nearestSea - 8.0) / 72.0, 0.0, 1.0) : 0.0;
        // Immediate adjacency is weighted by 1.1, so a fully sea-ringed column reaches full
        // strength even when the wider coastalness is lower.
        double shelfStrength = Math.max(Math.max(immediateSea * 1.1, coastalness), shorelineProximity);

        if (shelfStrength < 0.10) {
            return top;
        }

        int shorelineTop = applyShorelineSlope(x, z, style, top, ridges, micro, cache);
        int coastalCap = Math.min(coastalSurfaceCap(style, ridges, immediateSea), shorelineTop);
        // Strength 0.08 maps to 0 and 0.82 or more maps to 1, so the top moves from its own height
        // fully to the cap over that span.
        double clampProgress = class_3532.method_15350((shelfStrength - 0.08) / 0.74, 0.0, 1.0);
        int clamped = (int) Math.round(class_3532.method_16436(clampProgress, top, coastalCap));
        if (shorelineTop < top) {
            clamped = Math.min(clamped, shorelineTop);
        }
        if (hasDirectSeaBorder(x, z, cache)) {
            int minShoreDepth = 63;
            int withVariation = clampY(Math.min(clamped, shorelineTop));
            // Columns within 18 blocks of sea are held between 63 and their own top; the shelf
            // only ever lowers terrain.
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
        // The width ranges from about 48 to 100 blocks with noise alone; low ridges and strong sea
        // adjacency widen it by up to 22 and 26 more.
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

        // Per-style and noise adjustments can move the target from 64 by up to plus three or minus
        // one; the clamp keeps it within 63 to 67.
        target = class_3532.method_15340(target, 63, 67);
        // Progress is 1 within 2 blocks of sea and falls to 0 at shorelineWidth plus 2; smoothstep
        // eases both ends so the slope has no kink.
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
        // Rugged columns that are not mostly surrounded by sea keep one extra block above water.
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
                // Only offsets within a 52-block circle count; the corners of the square grid are
                // skipped.
                if (distance > 52.0) {
                    continue;
                }
                if (getStyleAt(x + dx, z + dz, cache) == BiomeStyle.SEA) {
                    continue;
                }
                double jitter = normalizedSample(MICRO_NOISE, x + dx - 193, z + dz + 71, 18.0);
                // The jitter shifts each sampled distance by up to three blocks either way so land
                // edges do not follow the 8-block sampling grid.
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

        // Each normalized term adds depth, so the open-sea floor varies from 53 down to about 40
        // before the 45 floor clamp.
        int deepFloor = 53 - Math.round((float) (broad * 7.0 + ridges * 4.0 + detail * 2.0));
        int shoreFloor = 62 - Math.round((float) ((1.0 - detail) * 2.0));
        if (detail > 0.72) {
            shoreFloor += 1;
        }
        if (detail < 0.18) {
            shoreFloor -= 1;
        }
        // Coastal influence is 1 within 4 blocks of land and 0 beyond 100, blending from the deep
        // floor to the shore floor of 59 to 63, then clamped to 45 to 62.
        int floor = Math.round(class_3532.method_48781((float) smoothstep(coastalSeaInfluence), deepFloor, shoreFloor));
        return clampY(Math.min(62, Math.max(45, floor)));
    }

    private class_2680 seaFloorSurface(int x, int z, GenerationCache cache) {
        double distanceToLand = nearestLandDistance(x, z, cache);
        // Within about 27 blocks of land the bed is mostly sand with some gravel and clay; beyond
        // about 55 blocks it is stone with gravel patches.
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
        // Coastal columns may step up to 4 blocks against a cardinal neighbour four blocks away;
        // inland ones only 1, which keeps inland slopes gentle.
        int maxStepDelta = coastalColumn ? 4 : 1;
        int minAllowed = Integer.MIN_VALUE;
        int maxAllowed = Integer.MAX_VALUE;

        for (int[] offset : CARDINAL_FOUR_BLOCK_OFFSETS) {
            int neighborX = x + offset[0];
            int neighborZ = z + offset[1];
            BiomeStyle neighborStyle = getStyleAt(neighborX, neighborZ, cache);
            int neighborTop;
            if (neighborStyle == BiomeStyle.SEA) {
                // For coastal columns a sea neighbour sets no bound, so the shoreline shelf can
                // drop toward the water; inland columns treat it as a surface at 64.
                if (coastalColumn) {
                    continue;
                }
                neighborTop = 64;
            } else if (neighborStyle == BiomeStyle.WALL) {
                continue;
            } else {
                double neighborCoastalness = coastalness(neighborX, neighborZ, cache);
                double neighborRidges = Math.pow(Math.abs(sample(RIDGE_NOISE, neighborX, neighborZ, 180.0)), 1.35);
                // The neighbour goes through the same coastal shelf as this column, so the bound
                // is taken against its final surface rather than its raw top.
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

        // Neighbours more than twice maxStepDelta apart leave an empty range; the column then
        // takes the midpoint, never below 63. Example: neighbours at 60 and 70 with delta 1 give
        // min 69 and max 61, so the target is 65.
        if (minAllowed > maxAllowed) {
            int target = Math.max(63, (minAllowed + maxAllowed) / 2);
            return clampY(target);
        }
        return clampY(class_3532.method_15340(top, minAllowed, maxAllowed));
    }

}
