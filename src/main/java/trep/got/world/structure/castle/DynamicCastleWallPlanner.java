/*
 * Plans the chunk layout of a walled castle around a banner: which nearby chunks get interior
 * buildings, and which chunks the wall encloses. Building chunks are picked from a seed built from
 * the banner position and tier, and the picks leave a 3x3 centre block and the gate line through
 * the centre empty. createWallPlan grows anchor chunks around the centre, each building chunk and
 * two gate points. It turns those anchors into one span per row or column, evens out neighbouring
 * spans, and converts the result into a block-space rectangle with a margin. Pass the same gate
 * orientation to both steps, so that the column or row kept free of buildings is the one the gates
 * sit on.
 */
package trep.got.world.structure.castle;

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

import org.jetbrains.annotations.Nullable;

import trep.got.castle.CastleTier;
import trep.got.castle.city.CastleCityTierPlan;
import trep.got.castle.city.CastleCityTierRegistry;

public final class DynamicCastleWallPlanner {
    /**
     * A row (or column) collects anchors lying within this many chunks of it along the gate axis,
     * so each span also reflects its neighbours.
     */
    private static final int DYNAMIC_CASTLE_WALL_SMOOTH_RADIUS = 2;
    /**
     * Chebyshev radius, in chunks, around the banner chunk that never gets buildings; 1 keeps the
     * 3x3 block containing the banner chunk free.
     */
    private static final int DYNAMIC_CASTLE_CENTER_CLEAR_CHUNKS = 1;
    /**
     * Blocks added on every side of the interior chunk rectangle to form the wall's outer bounds.
     */
    private static final int DYNAMIC_CASTLE_WALL_MARGIN_BLOCKS = 6;

    private DynamicCastleWallPlanner() {
    }

    /**
     * Uses bit 1 of the id's hash code, so a given id always gets the same orientation; a null id
     * counts as hash 0 and gets north-south gates.
     */
    public static boolean shouldUseNorthSouthGates(String castleId) {
        return ((castleId == null ? 0 : castleId.hashCode()) >>> 1 & 1) == 0;
    }

    /**
     * With no reserved footprint, no candidate is dropped for overlap.
     */
    public static List<class_1923> selectBuildingChunks(class_2338 bannerPos, CastleTier tier, boolean northSouthGates) {
        return selectBuildingChunks(bannerPos, tier, northSouthGates, null);
    }

    /**
     * A reduction of 0 keeps the full search radius.
     */
    public static List<class_1923> selectBuildingChunks(
            class_2338 bannerPos,
            CastleTier tier,
            boolean northSouthGates,
            @Nullable class_3341 reservedFootprint
    ) {
        return selectBuildingChunks(bannerPos, tier, northSouthGates, reservedFootprint, 0);
    }

    /**
     * Returns at most totalInteriorStructures chunk positions, nearest to the centre first by
     * Manhattan distance, and prefers chunks that share no side with an earlier pick. The list is
     * unmodifiable, and it is shorter than desired when too few candidates pass the filters.
     */
    public static List<class_1923> selectBuildingChunks(
            class_2338 bannerPos,
            CastleTier tier,
            boolean northSouthGates,
            @Nullable class_3341 reservedFootprint,
            int maxOffsetReductionChunks
    ) {
        CastleCityTierPlan tierPlan = CastleCityTierRegistry.forTier(tier);
        // The seed mixes the packed banner position with the tier ordinal, so the same position
        // and tier always give the same selection.
        class_5819 random = class_5819.method_43049((bannerPos.method_10063() ^ tier.ordinal()) + 17L);
        // The shift by 4 turns block coordinates into chunk coordinates and floors negative
        // values, so -1 becomes -1, not 0.
        int centerChunkX = bannerPos.method_10263() >> 4;
        int centerChunkZ = bannerPos.method_10260() >> 4;
        int desiredCount = tierPlan.totalInteriorStructures();
        List<class_1923> candidates = new ArrayList<>();
        // The search radius is the claim radius minus one, raised to at least 2, then lowered by
        // the non-negative reduction and floored at 1. Example: claim radius 5 with reduction 1
        // gives max(2,4)=4, minus 1 = 3, which scans a 7x7 grid. At 1, every cell falls inside the
        // cleared centre, so no candidates remain.
        int maxOffset = Math.max(1, Math.max(2, tierPlan.claimRadiusChunks() - 1) - Math.max(0, maxOffsetReductionChunks));

        for (int offsetX = -maxOffset; offsetX <= maxOffset; offsetX++) {
            for (int offsetZ = -maxOffset; offsetZ <= maxOffset; offsetZ++) {
                if (Math.abs(offsetX) <= DYNAMIC_CASTLE_CENTER_CLEAR_CHUNKS
                        && Math.abs(offsetZ) <= DYNAMIC_CASTLE_CENTER_CLEAR_CHUNKS) {
                    continue;
                }

                // Keeps the column (north-south gates) or row (east-west gates) through the centre
                // free of buildings, along the line the gates sit on.
                if (northSouthGates && offsetX == 0) {
                    continue;
                }
                if (!northSouthGates && offsetZ == 0) {
                    continue;
                }

                class_1923 candidate = new class_1923(centerChunkX + offsetX, centerChunkZ + offsetZ);
                // Drops any whole chunk that overlaps the reserved box in X or Z.
                if (reservedFootprint != null && chunkIntersectsBlockBox(candidate, reservedFootprint)) {
                    continue;
                }
                candidates.add(candidate);
            }
        }

        // Shuffling before a stable sort randomises the order among chunks at equal distance while
        // keeping nearer rings first.
        Collections.shuffle(candidates, new Random(random.method_43055()));
        candidates.sort(Comparator.comparingInt(chunk -> Math.abs(chunk.field_9181 - centerChunkX)
                + Math.abs(chunk.field_9180 - centerChunkZ)));

        List<class_1923> selected = new ArrayList<>();
        // First pass: greedily takes chunks that are not edge-adjacent to any chunk already
        // chosen; diagonal neighbours are allowed.
        for (class_1923 candidate : candidates) {
            if (sharesSideWithAny(candidate, selected)) {
                continue;
            }
            selected.add(candidate);
            if (selected.size() >= desiredCount) {
                return List.copyOf(selected);
            }
        }

        // Second pass, reached only when spacing left too few picks: fills in from the same order
        // with adjacency ignored.
        for (class_1923 candidate : candidates) {
            if (!selected.contains(candidate)) {
                selected.add(candidate);
            }
            if (selected.size() >= desiredCount) {
                break;
            }
        }

        return List.copyOf(selected);
    }

    /**
     * Tests overlap on X and Z only, with inclusive block edges on both sides; the box's Y range
     * is ignored.
     */
    private static boolean chunkIntersectsBlockBox(class_1923 chunkPos, class_3341 bounds) {
        return chunkPos.method_8326() <= bounds.method_35418()
                && chunkPos.method_8327() >= bounds.method_35415()
                && chunkPos.method_8328() <= bounds.method_35420()
                && chunkPos.method_8329() >= bounds.method_35417();
    }

    public static DynamicCastleWallPlan createWallPlan(
            class_2338 bannerPos,
            CastleTier tier,
            List<class_1923> structureChunks,
            boolean northSouthGates
    ) {
        return createWallPlan(bannerPos, tier, structureChunks, northSouthGates, 0);
    }

    /**
     * Builds the plan from four parts: the outer rectangle in block coordinates, the gate
     * orientation, the centre block of the banner chunk, and the set of enclosed chunk keys.
     */
    public static DynamicCastleWallPlan createWallPlan(
            class_2338 bannerPos,
            CastleTier tier,
            List<class_1923> structureChunks,
            boolean northSouthGates,
            int gateRadiusReductionChunks
    ) {
        CastleCityTierPlan tierPlan = CastleCityTierRegistry.forTier(tier);
        int centerChunkX = bannerPos.method_10263() >> 4;
        int centerChunkZ = bannerPos.method_10260() >> 4;
        // Gate reach from the centre in chunks: the claim radius minus the non-negative reduction,
        // floored at 1.
        int gateRadiusChunks = Math.max(1, tierPlan.claimRadiusChunks() - Math.max(0, gateRadiusReductionChunks));
        Set<Long> anchorChunks = new LinkedHashSet<>();

        // Anchors start with the 3x3 block around the banner chunk, so the interior is never
        // empty.
        for (int offsetX = -1; offsetX <= 1; offsetX++) {
            for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
                anchorChunks.add(class_1923.method_8331(centerChunkX + offsetX, centerChunkZ + offsetZ));
            }
        }

        // Each building chunk adds its 3x3 neighbourhood, which leaves at least one chunk of
        // interior around every building.
        for (class_1923 chunk : structureChunks) {
            for (int offsetX = -1; offsetX <= 1; offsetX++) {
                for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
                    anchorChunks.add(class_1923.method_8331(chunk.field_9181 + offsetX, chunk.field_9180 + offsetZ));
                }
            }
        }

        // These bounds are taken before the gate anchors are added, so each gate anchor reaches at
        // most one chunk past them.
        ChunkBounds bounds = chunkBounds(anchorChunks, centerChunkX, centerChunkZ);
        if (northSouthGates) {
            // Each gate anchor sits at the gate radius but no further than one chunk beyond the
            // current bounds. Example: centre Z 0, gate radius 5 and minZ -2 give max(-5, -3) =
            // -3.
            anchorChunks.add(class_1923.method_8331(centerChunkX, Math.max(centerChunkZ - gateRadiusChunks, bounds.minZ() - 1)));
            anchorChunks.add(class_1923.method_8331(centerChunkX, Math.min(centerChunkZ + gateRadiusChunks, bounds.maxZ() + 1)));
        } else {
            anchorChunks.add(class_1923.method_8331(Math.max(centerChunkX - gateRadiusChunks, bounds.minX() - 1), centerChunkZ));
            anchorChunks.add(class_1923.method_8331(Math.min(centerChunkX + gateRadiusChunks, bounds.maxX() + 1), centerChunkZ));
        }

        Set<Long> interiorChunks = createSmoothedWallInterior(anchorChunks, centerChunkX, centerChunkZ, northSouthGates);
        // The outer rectangle comes from the extent of the final interior.
        bounds = chunkBounds(interiorChunks, centerChunkX, centerChunkZ);
        // Example: interior chunks X 2..4 give an outer min X of 32 - 6 = 26 and a width of 3 * 16
        // + 12 = 60 blocks.
        int outerMinX = (bounds.minX() << 4) - DYNAMIC_CASTLE_WALL_MARGIN_BLOCKS;
        int outerMinZ = (bounds.minZ() << 4) - DYNAMIC_CASTLE_WALL_MARGIN_BLOCKS;
        int outerWidth = (((bounds.maxX() - bounds.minX() + 1) << 4) + DYNAMIC_CASTLE_WALL_MARGIN_BLOCKS * 2);
        int outerDepth = (((bounds.maxZ() - bounds.minZ() + 1) << 4) + DYNAMIC_CASTLE_WALL_MARGIN_BLOCKS * 2);

        // The gate centre coordinates are the middle block (+8) of the banner's chunk.
        return new DynamicCastleWallPlan(
                outerMinX,
                outerMinZ,
                outerWidth,
                outerDepth,
                northSouthGates,
                (centerChunkX << 4) + 8,
                (centerChunkZ << 4) + 8,
                Set.copyOf(interiorChunks)
        );
    }

    /**
     * True only for edge adjacency (Manhattan distance 1); diagonal neighbours and the same chunk
     * (distance 0) do not count.
     */
    private static boolean sharesSideWithAny(class_1923 candidate, List<class_1923> selected) {
        for (class_1923 existing : selected) {
            if (Math.abs(candidate.field_9181 - existing.field_9181) + Math.abs(candidate.field_9180 - existing.field_9180) == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the interior as one contiguous span per slice along the gate axis. North-south gates
     * slice rows of constant Z spanning X; east-west gates slice columns of constant X spanning Z.
     * Each slice takes the extreme anchors within the smooth radius and always includes the centre
     * coordinate, so every span crosses the gate line.
     */
    private static Set<Long> createSmoothedWallInterior(
            Set<Long> anchorChunks,
            int centerChunkX,
            int centerChunkZ,
            boolean northSouthGates
    ) {
        ChunkBounds bounds = chunkBounds(anchorChunks, centerChunkX, centerChunkZ);
        Set<Long> smoothedChunks = new LinkedHashSet<>();

        if (northSouthGates) {
            int rowCount = bounds.maxZ() - bounds.minZ() + 1;
            int[] minByRow = new int[rowCount];
            int[] maxByRow = new int[rowCount];

            for (int index = 0; index < rowCount; index++) {
                int chunkZ = bounds.minZ() + index;
                int minX = Integer.MAX_VALUE;
                int maxX = Integer.MIN_VALUE;
                for (long anchorKey : anchorChunks) {
                    int anchorZ = class_1923.method_8332(anchorKey);
                    int distance = Math.abs(anchorZ - chunkZ);
                    if (distance > DYNAMIC_CASTLE_WALL_SMOOTH_RADIUS) {
                        continue;
                    }
                    int anchorX = class_1923.method_8325(anchorKey);
                    minX = Math.min(minX, anchorX);
                    maxX = Math.max(maxX, anchorX);
                }
                // A slice with no anchor in reach gets a one-chunk span at the centre.
                minByRow[index] = minX == Integer.MAX_VALUE ? centerChunkX : Math.min(minX, centerChunkX);
                maxByRow[index] = maxX == Integer.MIN_VALUE ? centerChunkX : Math.max(maxX, centerChunkX);
            }

            // The raw spans are kept so the union below can restore any chunk that smoothing
            // trimmed.
            int[] rawMinByRow = minByRow.clone();
            int[] rawMaxByRow = maxByRow.clone();
            smoothWallSpans(minByRow, maxByRow);
            includeRawWallSpans(minByRow, maxByRow, rawMinByRow, rawMaxByRow);

            for (int index = 0; index < rowCount; index++) {
                int chunkZ = bounds.minZ() + index;
                for (int chunkX = minByRow[index]; chunkX <= maxByRow[index]; chunkX++) {
                    smoothedChunks.add(class_1923.method_8331(chunkX, chunkZ));
                }
            }
        } else {
            // Same procedure with the X and Z axes swapped.
            int columnCount = bounds.maxX() - bounds.minX() + 1;
            int[] minByColumn = new int[columnCount];
            int[] maxByColumn = new int[columnCount];

            for (int index = 0; index < columnCount; index++) {
                int chunkX = bounds.minX() + index;
                int minZ = Integer.MAX_VALUE;
                int maxZ = Integer.MIN_VALUE;
                for (long anchorKey : anchorChunks) {
                    int anchorX = class_1923.method_8325(anchorKey);
                    int distance = Math.abs(anchorX - chunkX);
                    if (distance > DYNAMIC_CASTLE_WALL_SMOOTH_RADIUS) {
                        continue;
                    }
                    int anchorZ = class_1923.method_8332(anchorKey);
                    minZ = Math.min(minZ, anchorZ);
                    maxZ = Math.max(maxZ, anchorZ);
                }
                minByColumn[index] = minZ == Integer.MAX_VALUE ? centerChunkZ : Math.min(minZ, centerChunkZ);
                maxByColumn[index] = maxZ == Integer.MIN_VALUE ? centerChunkZ : Math.max(maxZ, centerChunkZ);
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
        }

        return smoothedChunks;
    }

    /**
     * Two passes, forward then backward, clamp each span edge to within one chunk of the same edge
     * in the previous slice. If clamping pushes min past max, both collapse to their midpoint,
     * using integer division that truncates toward zero. Example: a previous span of 0..2 and a
     * raw span of 5..9 become 1..3 in the forward pass.
     */
    private static void smoothWallSpans(int[] mins, int[] maxes) {
        for (int index = 1; index < mins.length; index++) {
            mins[index] = class_3532.method_15340(mins[index], mins[index - 1] - 1, mins[index - 1] + 1);
            maxes[index] = class_3532.method_15340(maxes[index], maxes[index - 1] - 1, maxes[index - 1] + 1);
            if (mins[index] > maxes[index]) {
                int midpoint = (mins[index] + maxes[index]) / 2;
                mins[index] = midpoint;
                maxes[index] = midpoint;
            }
        }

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
     * Widens each smoothed span to cover its raw span as well, so smoothing never drops an anchor
     * chunk.
     */
    private static void includeRawWallSpans(int[] mins, int[] maxes, int[] rawMins, int[] rawMaxes) {
        for (int index = 0; index < mins.length; index++) {
            mins[index] = Math.min(mins[index], rawMins[index]);
            maxes[index] = Math.max(maxes[index], rawMaxes[index]);
        }
    }

    /**
     * Starting from the fallback point makes an empty set give a single-chunk box, and the box
     * always contains that point.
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
     * Inclusive chunk extents on each axis.
     */
    private record ChunkBounds(int minX, int maxX, int minZ, int maxZ) {
    }
}
