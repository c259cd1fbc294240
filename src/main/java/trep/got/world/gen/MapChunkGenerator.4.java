package trep.got.world.gen;

import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2794;
import net.minecraft.class_3233;
import net.minecraft.class_3541;
import net.minecraft.class_5819;
import net.minecraft.class_6880;
import trep.got.world.map.MapImage;
import trep.got.world.map.RoadMapHelper;

public class MapChunkGenerator extends class_2794 {
    private static final class_2680 AIR = class_2246.field_10124.method_9564();
    private static final class_2680 BEDROCK = class_2246.field_9987.method_9564();
    private static final class_2680 DIRT_PATH = class_2246.field_10194.method_9564();
    private static final class_2680 COARSE_DIRT = class_2246.field_10253.method_9564();
    private static final class_2680 GRASS = class_2246.field_10219.method_9564();
    private static final class_2680 PODZOL = class_2246.field_10520.method_9564();
    private static final class_2680 SAND = class_2246.field_10102.method_9564();
    private static final class_3541 BROAD_NOISE = new class_3541(class_5819.method_43049(12648430L));
    private static final class_3541 RIDGE_NOISE = new class_3541(class_5819.method_43049(659918L));
    private static final class_3541 DETAIL_NOISE = new class_3541(class_5819.method_43049(48879L));
    private static final class_3541 MICRO_NOISE = new class_3541(class_5819.method_43049(53374L));
    private static final class_3541 TREE_NOISE = new class_3541(class_5819.method_43049(32485L));

    public record NorthernSurfaceAudit(int sampleCount, int exposedGrassCount, int occupiedRegionCount,
            int roadGrassCount, long fingerprint) {}

    private record ColumnProfile(
            int surfaceY,
            int deepTopY,
            int terrainTopY,
            class_2680 surfaceBlock,
            class_2680 subsurfaceBlock,
            class_2680 deepBlock,
            class_2680 fluidBlock,
            int fluidTopY,
            int motionBlockingY,
            BiomeStyle style
    ) {
    }

    private record TreePlacementProfile(
            double coverageThreshold,
            double anchorThreshold,
            int spacingRadius,
            double coverageScale,
            double anchorScale
    ) {
        private static final TreePlacementProfile NONE = new TreePlacementProfile(1.10, 1.10, 0, 1.0, 1.0);
    }

    private void applySurfaceClimate(class_2791 chunk, int worldX, int worldZ, ColumnProfile column) {
        int y = column.surfaceY + 1;
        // Columns whose placement height falls at or outside the -64 and 315 bounds are skipped so
        // snow is never written at the world edges.
        if (y <= -64 || y >= 315) {
            return;
        }

        // Grass clearings are checked before the snow step so they stay uncovered.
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
        // Roads are painted only on dry land; sea, wall and any column with a fluid other than air
        // are left as they are.
        if (column.style == BiomeStyle.SEA || column.style == BiomeStyle.WALL || column.fluidBlock != AIR) {
            return;
        }

        // Only grass columns become road, so road never replaces sand, podzol, coarse dirt or
        // snow-covered surfaces.
        if (column.surfaceBlock != GRASS) {
            return;
        }

        if (!RoadMapHelper.isRoadAtWorldBlock(roadMap, worldX, worldZ, 0xC8B76C, 0.24)) {
            return;
        }

        // Clear up to three blocks of headroom above the road surface
        int topY = column.surfaceY;
        for (int clearY = topY + 1; clearY <= Math.min(topY + 3, 319); clearY++) {
            class_2338 clearPos = new class_2338(worldX, clearY, worldZ);
            // Blocks are written only when not already air, avoiding needless block changes.
            if (!chunk.method_8320(clearPos).method_26215()) {
                chunk.method_12010(clearPos, AIR, false);
            }
        }

        class_2680 roadSurface = roadSurface(worldX, worldZ);
        chunk.method_12010(new class_2338(worldX, topY, worldZ), roadSurface, false);

        // The block below is turned to coarse dirt as a road base, but bedrock and the -64 floor
        // are left untouched.
        if (topY - 1 > -64) {
            class_2338 belowPos = new class_2338(worldX, topY - 1, worldZ);
            if (chunk.method_8320(belowPos) != BEDROCK) {
                chunk.method_12010(belowPos, COARSE_DIRT, false);
            }
        }
    }

    private static class_2680 northernBaseSurface(BiomeStyle style, boolean beach, double ridges, double micro) {
        return switch (style) {
            // Thresholds are checked in order, so ridge podzol wins over micro coarse dirt; beach
            // overrides both for THE_NORTH and THE_NORTH_FOREST only.
            case THE_NORTH, THE_NORTH_FOREST -> beach ? SAND : (ridges > 0.78 ? PODZOL : (micro > 0.74 ? COARSE_DIRT : GRASS));
            case THE_NORTH_HILLS -> ridges > 0.74 ? PODZOL : (micro > 0.72 ? COARSE_DIRT : GRASS);
            case THE_NORTH_WOLFSWOOD -> micro > 0.78 ? PODZOL : (micro > 0.66 ? COARSE_DIRT : GRASS);
            // Callers must pass a North style; any other style throws.
            default -> throw new IllegalArgumentException("Not a North biome style: " + style);
        };
    }

    private static boolean isNorthernGrassClearing(BiomeStyle style, class_2680 surface, int worldX, int worldZ) {
        if (!isNorthStyle(style) || surface != GRASS) {
            return false;
        }

        // Offsets decorrelate this sample from other uses of the same noise objects; changing them
        // moves every clearing. Broad noise at scale 112 sets the clearing layout and detail noise
        // at scale 38 roughens the edges.
        double field = normalizedSample(BROAD_NOISE, worldX - 257, worldZ + 181, 112.0);
        double shape = normalizedSample(DETAIL_NOISE, worldX + 149, worldZ - 223, 38.0);

        // Weights sum to 1.0, so the score stays in the same range as the inputs; e.g. field 0.8
        // and shape 0.4 give 0.576 + 0.112 = 0.688, a clearing in every North style (thresholds
        // 0.61 to 0.66).
        double clearingScore = field * 0.72 + shape * 0.28;
        double threshold = switch (style) {
            case THE_NORTH -> 0.61;
            case THE_NORTH_FOREST -> 0.64;
            case THE_NORTH_HILLS -> 0.65;
            case THE_NORTH_WOLFSWOOD -> 0.66;
            // 1.0 can never be exceeded by a weighted mix of normalized samples, so non-North
            // styles never clear; the isNorthStyle check above already returns false for them.
            default -> 1.0;
        };

        return clearingScore > threshold;
    }

    private static class_2680 roadSurface(int worldX, int worldZ) {
        // Scale 6 gives small patches; about a quarter of the normalized range (above 0.75)
        // becomes coarse dirt, the rest dirt path.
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
                // Beach is passed as false, so the audit never sees sand; the ridge and micro
                // inputs must match the scales used by real generation for the audit to reflect
                // the terrain.
                class_2680 base = northernBaseSurface(style, false, ridges, micro);
                boolean grass = isNorthernGrassClearing(style, base, worldX, worldZ);
                String finalSurface = grass ? "minecraft:grass_block" : "minecraft:snow";
                String roadFinalSurface = base == GRASS
                        ? (roadSurface(worldX, worldZ) == COARSE_DIRT ? "minecraft:coarse_dirt" : "minecraft:dirt_path")
                        : "minecraft:snow";
                if (grass) {
                    grassCount++;
                    // The 64x64 sample grid is split into a 4x4 set of 16x16-sample regions; e.g.
                    // sampleX 37, sampleZ 5 gives (37/16)*4 + 5/16 = 2*4 + 0 = index 8. The array
                    // size of 16 relies on samplesPerAxis being 64.
                    occupiedRegions[(sampleX / 16) * 4 + (sampleZ / 16)] = true;
                }
                // roadFinalSurface is only ever coarse dirt, dirt path or snow, so this check
                // never matches and roadGrassCount stays 0 with the shown code.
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

    /**
     * Returns true only when a tree was actually placed; the biome style picks both the tree shape
     * and its wood and leaf blocks.
     */
    private boolean tryPlaceTree(class_2791 chunk, int worldX, int worldZ, int localX, int localZ, ColumnProfile column) {
        TreePlacementProfile profile = treePlacementProfile(column.style);
        if (profile == TreePlacementProfile.NONE) {
            return false;
        }

        double coverage = normalizedSample(TREE_NOISE, worldX + 211, worldZ - 173, profile.coverageScale);
        double anchor = treeAnchorScore(worldX, worldZ, profile.anchorScale);
        // This sample's result is discarded; it has no effect on which tree is chosen.
        normalizedSample(TREE_NOISE, worldX, worldZ, 34.0);
        double mix = normalizedSample(TREE_NOISE, worldX + 101, worldZ - 77, 23.0);
        double form = normalizedSample(TREE_NOISE, worldX - 87, worldZ + 55, 29.0);
        int y = column.surfaceY + 1;

        // Cheap coverage test first; NONE uses thresholds of 1.10, above the 0..1 range a
        // normalized sample can reach, so even without the early return it would place nothing.
        if (coverage < profile.coverageThreshold) {
            return false;
        }

        // The spacing check runs before the anchor threshold, so a column that loses the spacing
        // test is rejected even when its own anchor score is high.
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
                // Vale styles branch on form rather than mix, so their tree choice is independent
                // of the mix sample.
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
        // Seeding from the world seed, the chunk position value and a fixed constant makes foliage
        // repeatable per chunk; all columns of the chunk share this one random, so the order of
        // the loops below affects the result.
        class_5819 random = class_5819.method_43049(region.method_8412() ^ chunkPos.method_8324() ^ 0x4F4B54L);

        for (int localX = 0; localX < 16; localX++) {
            int worldX = chunkPos.method_8326() + localX;
            for (int localZ = 0; localZ < 16; localZ++) {
                int worldZ = chunkPos.method_8328() + localZ;
                class_6880<class_1959> biome = getBiomeAt(worldX, worldZ);
                BiomeStyle style = getStyle(biome);
                // Foliage is attempted for temperate and snowy styles, or wherever wildCropState
                // returns a non-null value for the column.
                if (isTemperateStyle(style) || isSnowyStyle(style) || wildCropState(style, worldX, worldZ) != null) {
                    tryPlaceCustomFoliage(region, chunk, chunkPos, worldX, worldZ, style, random);
                }
            }
        }
    }

}
