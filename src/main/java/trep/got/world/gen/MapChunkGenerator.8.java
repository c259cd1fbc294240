package trep.got.world.gen;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2320;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_3233;
import net.minecraft.class_3341;
import net.minecraft.class_3532;
import net.minecraft.class_3541;
import net.minecraft.class_5819;
import net.minecraft.class_7923;

public class MapChunkGenerator extends class_2794 {
    private static final class_2680 AIR = class_2246.field_10124.method_9564();
    private static final class_2680 STONE = class_2246.field_10340.method_9564();
    private static final class_2680 DIRT = class_2246.field_10566.method_9564();
    private static final class_2680 COARSE_DIRT = class_2246.field_10253.method_9564();
    private static final class_2680 GRASS = class_2246.field_10219.method_9564();
    private static final class_2680 PODZOL = class_2246.field_10520.method_9564();
    private static final class_2680 SNOW = class_2246.field_10491.method_9564();
    private static final class_2680 PACKED_ICE = class_2246.field_10225.method_9564();
    private static final class_2680 ANDESITE = class_2246.field_10115.method_9564();
    private static final class_2680 COBBLESTONE = class_2246.field_10445.method_9564();
    private static final class_3541 DETAIL_NOISE = new class_3541(class_5819.method_43049(48879L));
    private static final class_3541 DECORATION_NOISE = new class_3541(class_5819.method_43049(20970L));
    private static final class_3541 TREE_NOISE = new class_3541(class_5819.method_43049(32485L));

    /**
     * Returns the Chebyshev distance from the point to the rectangle, where the bounds are
     * inclusive. Points inside the rectangle give 0, and (minX - 3, maxZ + 5) gives 5.
     */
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
                // Snow and grass surfaces are both backed by dirt. Only packed ice keeps its own
                // block as support, so snowy ground doesn't stack snow blocks underneath.
                class_2680 fill = surface == SNOW ? DIRT : (surface == PACKED_ICE ? PACKED_ICE : DIRT);
                int y = floorY - 1;
                // Copies at most max(8, 2 * supportDepth) blocks downward, e.g. supportDepth 3
                // gives 8 and supportDepth 6 gives 12. It stops at the first non-air block or once
                // y reaches -64, so it only fills the air gap under the floor and never overwrites
                // terrain.
                for (int placed = 0; y > -64 && placed < Math.max(8, supportDepth * 2); placed++, y--) {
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
        // The heightmap gives the first free y above the column, so subtracting 1 gives the
        // topmost block. A result at or below -64 means the column holds nothing that can be
        // searched.
        int topY = region.method_8624(class_2902.class_2903.field_13203, worldX, worldZ) - 1;
        if (topY <= -64) {
            return Optional.empty();
        }

        // Scans from 3 above the top block down to 12 below it, clamped to the build range of -63
        // to 319. With topY 70, y goes from 73 down to 58.
        int searchTop = Math.min(319, topY + 3);
        int searchFloor = Math.max(-63, topY - 12);
        Integer topSnowY = null;
        class_2680 topSnowState = null;

        for (int y = searchTop; y >= searchFloor; y--) {
            class_2338 pos = new class_2338(worldX, y, worldZ);
            class_2680 state = region.method_8320(pos);
            if (state.method_26215()) {
                continue;
            }
            // Snow layers and snow blocks are never taken as the foundation itself. The highest
            // one found is remembered so it can become the reported surface over a lower
            // foundation.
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
            // Climbs through up to 4 blocks of stacked snow directly above the foundation. Each
            // snow block raises the surface, and the climb stops at the first air or other block.
            while (coverY <= Math.min(319, y + 4)) {
                class_2680 coverState = region.method_8320(new class_2338(worldX, coverY, worldZ));
                if (coverState.method_27852(class_2246.field_10477) || coverState == SNOW) {
                    topSurfaceY = coverY;
                    topSurfaceState = coverState;
                    topSnowY = coverY;
                    topSnowState = coverState;
                    ++coverY;
                    continue;
                }
                // If a non-snow block caps the climb, the surface falls back to the foundation
                // block.
                if (!coverState.method_26215()) {
                    topSurfaceY = y;
                    topSurfaceState = state;
                }
                break;
            }
            // Snow seen higher in the scan, above the climbed surface, wins as the surface. A
            // foundation under a snow cap therefore reports the snow.
            if (topSnowY != null && topSnowY > topSurfaceY) {
                topSurfaceY = topSnowY;
                topSurfaceState = topSnowState;
            }
            class_2338 topSurfacePos = new class_2338(worldX, topSurfaceY, worldZ);
            // A candidate counts only when the block above the chosen surface is air, snow or one
            // of the listed cover plants. Otherwise the scan keeps going downward to the next
            // candidate.
            if (isReplaceableCustomStructureCover(region.method_8320(topSurfacePos.method_10084()))) {
                // floorY is the foundation block while topY may be a snow block above it. Callers
                // get both positions and both states.
                return Optional.of(new SurfacePlacement(y, topSurfaceY, topSurfaceState, state));
            }
        }

        return Optional.empty();
    }

    private String describeSurfaceFailure(class_3233 region, int worldX, int worldZ) {
        int topY = region.method_8624(class_2902.class_2903.field_13203, worldX, worldZ) - 1;
        if (topY <= -64) {
            return "topY=" + topY;
        }

        class_2680 top = region.method_8320(new class_2338(worldX, topY, worldZ));
        // Neighbours outside the build range are reported as air, so the description never reads
        // out of bounds.
        class_2680 above = topY + 1 <= 319 ? region.method_8320(new class_2338(worldX, topY + 1, worldZ)) : AIR;
        class_2680 below = topY - 1 > -64 ? region.method_8320(new class_2338(worldX, topY - 1, worldZ)) : AIR;
        class_2680 belowTwo = topY - 2 > -64 ? region.method_8320(new class_2338(worldX, topY - 2, worldZ)) : AIR;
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
                    // This compares by identity. mapSnowySpruceTemplateBlock returns the same
                    // instance for blocks it leaves alone, so unchanged blocks are never
                    // rewritten.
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

    /**
     * Only positions inside this region's centre chunk and within its height range may be written.
     * The x and z bounds are inclusive, while the top y bound is exclusive.
     */
    private boolean canEditRegionChunk(class_3233 region, class_1923 chunkPos, class_2338 pos) {
        return pos.method_10263() >= chunkPos.method_8326()
            && pos.method_10263() <= chunkPos.method_8327()
            && pos.method_10260() >= chunkPos.method_8328()
            && pos.method_10260() <= chunkPos.method_8329()
            && pos.method_10264() >= region.method_31607()
            && pos.method_10264() < region.method_31600();
    }

    /**
     * Writes outside the chunk are silently dropped rather than raised as errors. Structures that
     * straddle chunks are therefore only partly placed by each chunk's pass.
     */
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
        // field_10311 is already sent to air by the first check, so only field_10364 reaches this
        // branch.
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

    private record SurfacePlacement(int floorY, int topY, class_2680 surfaceState, class_2680 foundationState) {
    }

    private int resolveNaturalStructureFloorY(SurfaceSampleStats sampledSurface) {
        List<Integer> heights = new ArrayList<>(sampledSurface.heights());
        if (heights.isEmpty()) {
            return sampledSurface.averageY();
        }
        heights.sort(Integer::compareTo);
        int median = percentile(heights, 0.5);
        int upperQuartile = percentile(heights, 0.75);
        // The floor is the average of the median and the upper quartile, clamped between the
        // median and the highest sample. With heights 60, 62, 64, 70 the median is 64 and the
        // upper quartile is 64, so the result is 64. An empty list falls back to the average
        // height.
        return class_3532.method_15340(Math.round((median + upperQuartile) / 2.0F), median, sampledSurface.maxY());
    }

    private int percentile(List<Integer> sortedValues, double percentile) {
        // The index is rounded nearest-rank on a list already sorted ascending, then clamped. For
        // a size of 4 at 0.75 the index is round(2.25), which is 2.
        int index = (int) Math.round((sortedValues.size() - 1) * percentile);
        index = Math.max(0, Math.min(index, sortedValues.size() - 1));
        return sortedValues.get(index);
    }

    private record SurfaceSampleStats(int averageY, int minY, int maxY, int samples, List<Integer> heights) {
    }

    private double treeAnchorScore(int worldX, int worldZ, double scale) {
        // The offsets shift this sample apart from the other TREE_NOISE lookups, so anchor scores
        // don't match the density detail.
        return normalizedSample(TREE_NOISE, worldX - 59, worldZ + 43, scale);
    }

    private boolean isTreeAnchor(int worldX, int worldZ, int radius, double scale, double score) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                // Compares only neighbours inside a diamond of radius + 1, which trims the corners
                // of the square.
                if (Math.abs(dx) + Math.abs(dz) > radius + 1) {
                    continue;
                }
                double other = treeAnchorScore(worldX + dx, worldZ + dz, scale);
                if (other > score) {
                    return false;
                }
                // Ties go to the point with the smallest dx, and then the smallest dz. Exactly one
                // of two equal neighbours wins, so trees never pair up on equal scores.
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
            // The northern styles get negative bonuses, while every other style gets positive
            // ones. The same split is used by the anchor, spacing and density helpers below.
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
        // The weights 0.50, 0.35 and 0.15 add up to 1, so before the style adjustments the heat
        // stays in the range of the normalized samples. It is clamped to 0 to 1 after the
        // adjustments.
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
            // A threshold of 1.0 means heat, which is clamped to at most 1, can pass only at its
            // exact maximum. Unlisted styles therefore get essentially no custom trees.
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

    private record TreePlacementProfile(
        double coverageThreshold,
        double anchorThreshold,
        int spacingRadius,
        double coverageScale,
        double anchorScale
    ) {
        /**
         * Thresholds of 1.10 sit above any score normalized to 0 to 1, so this profile never
         * places trees. Its scales of 1.0 and spacing of 0 stay only as placeholders that are
         * never reached.
         */
        private static final TreePlacementProfile NONE = new TreePlacementProfile(1.10D, 1.10D, 0, 1.0D, 1.0D);
    }
}
