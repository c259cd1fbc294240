/*
 * Plans a walled city around a banner, working in chunk coordinates. selectBuildingChunks picks
 * building chunks in a square around the banner's chunk. It skips the reserved core box and the
 * gate road line, and it prefers chunks that share no side with one already picked. createWallPlan
 * takes a list of structure chunks, such as the one selectBuildingChunks returns, and grows anchor
 * chunks around the centre and around each building. It adds two gate anchors on the road axis and
 * fills the anchors into one smoothed span per row or column. It then turns the bounds of that
 * interior into a wall box in block coordinates.
 */
package trep.got.registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_3341;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

import trep.got.castle.city.CastleCityTierPlan;

final class CastleDynamicWallPlanningHelper {
    private CastleDynamicWallPlanningHelper() {
    }

    /**
     * Returns at most totalInteriorStructures chunks, nearest first by Manhattan distance. Ties at
     * equal distance are ordered by a seed drawn from the given random source, so the same random
     * state gives the same pick.
     */
    static List<class_1923> selectBuildingChunks(class_2338 bannerPos, CastleCityTierPlan tierPlan, boolean northSouth,
            class_3341 coreReservedFootprint, class_5819 random, int maxOffsetReductionChunks) {
        // Shifting right by 4 converts block coordinates to chunk coordinates and rounds toward
        // negative infinity, so block -1 falls in chunk -1.
        int centerChunkX = bannerPos.method_10263() >> 4;
        int centerChunkZ = bannerPos.method_10260() >> 4;
        int desiredCount = tierPlan.totalInteriorStructures();
        List<class_1923> candidates = new ArrayList<>();
        // The search radius is the claim radius minus one, at least 2, then less the reduction, at
        // least 1. With claim radius 5 and reduction 1 this gives 4 - 1 = 3. With claim radius 1
        // and reduction 3 it gives 2 - 3 = -1, which is raised to 1.
        int maxOffset = Math.max(1, Math.max(2, tierPlan.claimRadiusChunks() - 1) - Math.max(0, maxOffsetReductionChunks));
        for (int offsetX = -maxOffset; offsetX <= maxOffset; offsetX++) {
            for (int offsetZ = -maxOffset; offsetZ <= maxOffset; offsetZ++) {
                class_1923 candidate = new class_1923(centerChunkX + offsetX, centerChunkZ + offsetZ);
                // Only the X and Z ranges are tested here, so a chunk is dropped if any of its
                // columns overlaps the core footprint.
                if (CastleStructurePlacementHelper.chunkIntersectsBlockBox(candidate, coreReservedFootprint)) {
                    continue;
                }
                // Keep the gate road axis free of buildings
                if (northSouth && offsetX == 0) {
                    continue;
                }
                // For east-west gates the road runs along the centre row at offsetZ 0, so that row
                // is skipped instead.
                if (!northSouth && offsetZ == 0) {
                    continue;
                }
                candidates.add(candidate);
            }
        }
        // Shuffling before a stable sort leaves chunks at the same distance in random order
        // relative to each other.
        Collections.shuffle(candidates, new Random(random.method_43055()));
        candidates.sort(Comparator.comparingInt(chunk -> Math.abs(chunk.field_9181 - centerChunkX) + Math.abs(chunk.field_9180 - centerChunkZ)));
        List<class_1923> selected = new ArrayList<>();
        // First pass: take candidates in distance order, skipping any that touch an already chosen
        // chunk edge to edge. Diagonal contact is allowed.
        for (class_1923 candidate : candidates) {
            if (sharesSideWithAny(candidate, selected)) {
                continue;
            }
            selected.add(candidate);
            if (selected.size() >= desiredCount) {
                return selected;
            }
        }
        // If spacing left too few chunks, this pass fills up with the skipped candidates, still in
        // distance order.
        for (class_1923 candidate : candidates) {
            if (selected.contains(candidate)) {
                continue;
            }
            selected.add(candidate);
            if (selected.size() >= desiredCount) {
                return selected;
            }
        }
        // Reached only when the candidate square holds fewer usable chunks than desired, so the
        // list can be short.
        return selected;
    }

    /**
     * Sharing a side means a Manhattan distance of exactly 1. A diagonal neighbour (distance 2) or
     * the same chunk (distance 0) does not count.
     */
    static boolean sharesSideWithAny(class_1923 candidate, List<class_1923> selected) {
        for (class_1923 existing : selected) {
            if (Math.abs(candidate.field_9181 - existing.field_9181) + Math.abs(candidate.field_9180 - existing.field_9180) == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the wall's outer block box, the road centre and the set of interior chunk keys.
     */
    static WallPlan createWallPlan(class_2338 bannerPos, CastleCityTierPlan tierPlan, List<class_1923> structureChunks,
            boolean northSouthGates, int gateRadiusReductionChunks, int wallMarginBlocks, int wallSmoothRadius) {
        int centerChunkX = bannerPos.method_10263() >> 4;
        int centerChunkZ = bannerPos.method_10260() >> 4;
        // A negative reduction is ignored, and the result is at least 1. With claim radius 4 and
        // reduction 1 the gate radius is 3.
        int gateRadiusChunks = Math.max(1, tierPlan.claimRadiusChunks() - Math.max(0, gateRadiusReductionChunks));
        Set<Long> anchorChunks = new java.util.LinkedHashSet<>();
        // The 3x3 chunks around the centre are always interior, even when no structures were
        // chosen.
        for (int offsetX = -1; offsetX <= 1; offsetX++) {
            for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
                anchorChunks.add(class_1923.method_8331(centerChunkX + offsetX, centerChunkZ + offsetZ));
            }
        }
        // Each building chunk brings its eight neighbours in with it, so the wall keeps at least a
        // chunk of room around every building.
        for (class_1923 chunk : structureChunks) {
            for (int offsetX = -1; offsetX <= 1; offsetX++) {
                for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
                    anchorChunks.add(class_1923.method_8331(chunk.field_9181 + offsetX, chunk.field_9180 + offsetZ));
                }
            }
        }
        // Bounds are taken before the gate anchors are added, so the gates are measured against
        // the buildings' extent.
        ChunkBounds bounds = chunkBounds(anchorChunks, centerChunkX, centerChunkZ);
        if (northSouthGates) {
            // Each gate anchor sits on the centre column at whichever is nearer the centre:
            // gateRadius away, or one chunk past the current bounds. With centre Z 10, gate radius
            // 4 and minZ 8, it lands at max(6, 7) = 7.
            anchorChunks.add(class_1923.method_8331(centerChunkX, Math.max(centerChunkZ - gateRadiusChunks, bounds.minZ() - 1)));
            anchorChunks.add(class_1923.method_8331(centerChunkX, Math.min(centerChunkZ + gateRadiusChunks, bounds.maxZ() + 1)));
        } else {
            anchorChunks.add(class_1923.method_8331(Math.max(centerChunkX - gateRadiusChunks, bounds.minX() - 1), centerChunkZ));
            anchorChunks.add(class_1923.method_8331(Math.min(centerChunkX + gateRadiusChunks, bounds.maxX() + 1), centerChunkZ));
        }
        // The packed keys in anchorChunks are read back as X and Z, and the set becomes filled
        // spans.
        Set<Long> interiorChunks = createSmoothedWallInterior(anchorChunks, centerChunkX, centerChunkZ, northSouthGates,
                wallSmoothRadius);
        // Bounds are recomputed from the smoothed interior so the wall box fits the final chunk
        // set and not the raw anchors.
        bounds = chunkBounds(interiorChunks, centerChunkX, centerChunkZ);
        // The box edge is the interior's first block minus the margin on each side. With minX -2,
        // maxX 3 and margin 4: outerMinX = -32 - 4 = -36, and width = 6 * 16 + 8 = 104.
        int outerMinX = (bounds.minX() << 4) - wallMarginBlocks;
        int outerMinZ = (bounds.minZ() << 4) - wallMarginBlocks;
        int outerWidth = ((bounds.maxX() - bounds.minX() + 1) << 4) + wallMarginBlocks * 2;
        int outerDepth = ((bounds.maxZ() - bounds.minZ() + 1) << 4) + wallMarginBlocks * 2;
        // The road lies on the middle block of the banner's chunk, so chunk 3 gives block 56.
        return new WallPlan(outerMinX, outerMinZ, outerWidth, outerDepth,
                northSouthGates, (centerChunkX << 4) + 8, (centerChunkZ << 4) + 8, Set.copyOf(interiorChunks));
    }

    /**
     * With north-south gates, each Z row holds one contiguous X span. Otherwise each X column
     * holds one Z span. Every span covers the centre line, so the road through the gates stays
     * inside.
     */
    private static Set<Long> createSmoothedWallInterior(Set<Long> anchorChunks, int centerChunkX, int centerChunkZ,
            boolean northSouthGates, int wallSmoothRadius) {
        ChunkBounds bounds = chunkBounds(anchorChunks, centerChunkX, centerChunkZ);
        Set<Long> smoothedChunks = new java.util.LinkedHashSet<>();
        if (northSouthGates) {
            // Rows exist only across the anchors' Z range, which always includes the centre row
            // through the chunkBounds fallback.
            int rowCount = bounds.maxZ() - bounds.minZ() + 1;
            int[] minByRow = new int[rowCount];
            int[] maxByRow = new int[rowCount];
            for (int index = 0; index < rowCount; index++) {
                int chunkZ = bounds.minZ() + index;
                int minX = Integer.MAX_VALUE;
                int maxX = Integer.MIN_VALUE;
                // A row's span is stretched by every anchor within wallSmoothRadius rows, not only
                // the anchors on that row. This widens rows near buildings before smoothing runs.
                for (long anchor : anchorChunks) {
                    int anchorZ = class_1923.method_8332(anchor);
                    int distance = Math.abs(anchorZ - chunkZ);
                    if (distance > wallSmoothRadius) {
                        continue;
                    }
                    int anchorX = class_1923.method_8325(anchor);
                    minX = Math.min(minX, anchorX);
                    maxX = Math.max(maxX, anchorX);
                }
                // A row with no anchor in range collapses to the centre column alone.
                if (minX == Integer.MAX_VALUE) {
                    minX = centerChunkX;
                    maxX = centerChunkX;
                }
                // Widening to the centre column keeps each span joined to the road line.
                minByRow[index] = Math.min(minX, centerChunkX);
                maxByRow[index] = Math.max(maxX, centerChunkX);
            }
            // The unsmoothed spans are copied so they can be merged back in after smoothing
            // changes the arrays in place.
            int[] rawMinByRow = minByRow.clone();
            int[] rawMaxByRow = maxByRow.clone();
            smoothWallSpans(minByRow, maxByRow);
            // Merging back makes the smoothing step only add chunks, never remove ones the raw
            // spans had.
            includeRawWallSpans(minByRow, maxByRow, rawMinByRow, rawMaxByRow);
            for (int index = 0; index < rowCount; index++) {
                int chunkZ = bounds.minZ() + index;
                for (int chunkX = minByRow[index]; chunkX <= maxByRow[index]; chunkX++) {
                    smoothedChunks.add(class_1923.method_8331(chunkX, chunkZ));
                }
            }
            return smoothedChunks;
        }
        // The same steps as above with the axes swapped: one Z span per X column.
        int columnCount = bounds.maxX() - bounds.minX() + 1;
        int[] minByColumn = new int[columnCount];
        int[] maxByColumn = new int[columnCount];
        for (int index = 0; index < columnCount; index++) {
            int chunkX = bounds.minX() + index;
            int minZ = Integer.MAX_VALUE;
            int maxZ = Integer.MIN_VALUE;
            for (long anchor : anchorChunks) {
                int anchorX = class_1923.method_8325(anchor);
                int distance = Math.abs(anchorX - chunkX);
                if (distance > wallSmoothRadius) {
                    continue;
                }
                int anchorZ = class_1923.method_8332(anchor);
                minZ = Math.min(minZ, anchorZ);
                maxZ = Math.max(maxZ, anchorZ);
            }
            if (minZ == Integer.MAX_VALUE) {
                minZ = centerChunkZ;
                maxZ = centerChunkZ;
            }
            minByColumn[index] = Math.min(minZ, centerChunkZ);
            maxByColumn[index] = Math.max(maxZ, centerChunkZ);
        }
        int[] rawMinByColumn = minByColumn.clone();
        int[] rawMaxByColumn = maxByColumn.clone();
        smoothWallSpans(minByColumn, maxByColumn);
        includeRawWallSpans(minByColumn, maxByColumn, rawMinByColumn, rawMaxByColumn);
        for (int index = 0; index < columnCount; index++) {
            int chunkX = bounds.minX() + index;
            for (int chunkZ = minByColumn[index]; chunkZ <= maxByColumn[index]; chunkZ++) {
                smoothedChunks.add(class_1923.method_8331(chunkX, chunkZ));
            }
        }
        return smoothedChunks;
    }

    // Limits each span edge to differ from its neighbour by at most one chunk, forwards then backwards
    private static void smoothWallSpans(int[] mins, int[] maxes) {
        // Forward pass. Each edge is limited against the entry before it.
        for (int index = 1; index < mins.length; index++) {
            mins[index] = class_3532.method_15340(mins[index], mins[index - 1] - 1, mins[index - 1] + 1);
            maxes[index] = class_3532.method_15340(maxes[index], maxes[index - 1] - 1, maxes[index - 1] + 1);
            // If the limits cross, both edges collapse to their midpoint, with integer division
            // truncating toward zero. For example, min 3 and max 1 give 2, and min -3 and max 0
            // give -1.
            if (mins[index] > maxes[index]) {
                int midpoint = (mins[index] + maxes[index]) / 2;
                mins[index] = midpoint;
                maxes[index] = midpoint;
            }
        }
        // Backward pass. The same limit is applied against the following entry, so an edge can
        // also be pulled in by a later neighbour.
        for (int index = mins.length - 2; index >= 0; index--) {
            mins[index] = class_3532.method_15340(mins[index], mins[index + 1] - 1, mins[index + 1] + 1);
            maxes[index] = class_3532.method_15340(maxes[index], maxes[index + 1] - 1, maxes[index + 1] + 1);
            if (mins[index] > maxes[index]) {
                int midpoint = (mins[index] + maxes[index]) / 2;
                mins[index] = midpoint;
                maxes[index] = midpoint;
            }
        }
    }

    /**
     * Takes the elementwise union of the smoothed and raw spans: the lower min and the higher max.
     */
    private static void includeRawWallSpans(int[] mins, int[] maxes, int[] rawMins, int[] rawMaxes) {
        for (int index = 0; index < mins.length; index++) {
            mins[index] = Math.min(mins[index], rawMins[index]);
            maxes[index] = Math.max(maxes[index], rawMaxes[index]);
        }
    }

    /**
     * Starting from the fallback keeps that point inside the bounds, and an empty set yields
     * single-chunk bounds at the fallback.
     */
    private static ChunkBounds chunkBounds(Set<Long> chunks, int fallbackX, int fallbackZ) {
        int minX = fallbackX;
        int maxX = fallbackX;
        int minZ = fallbackZ;
        int maxZ = fallbackZ;
        for (long chunkKey : chunks) {
            int chunkX = class_1923.method_8325(chunkKey);
            int chunkZ = class_1923.method_8332(chunkKey);
            minX = Math.min(minX, chunkX);
            maxX = Math.max(maxX, chunkX);
            minZ = Math.min(minZ, chunkZ);
            maxZ = Math.max(maxZ, chunkZ);
        }
        return new ChunkBounds(minX, maxX, minZ, maxZ);
    }

    /**
     * The outer box is in block coordinates and already includes the margin. roadX and roadZ give
     * the middle block of the banner's chunk, and the interior keys are packed chunk positions.
     */
    record WallPlan(int outerMinX, int outerMinZ, int outerWidth, int outerDepth,
            boolean northSouthGates, int roadX, int roadZ, Set<Long> interiorChunkKeys) {
    }

    /**
     * Bounds in chunk coordinates, inclusive at both ends.
     */
    private record ChunkBounds(int minX, int maxX, int minZ, int maxZ) {
    }
}
