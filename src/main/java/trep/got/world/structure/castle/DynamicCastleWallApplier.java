/*
 * Builds castle walls from the set of interior chunks in a wall plan. Every side of an interior
 * chunk that borders a non-interior chunk becomes a perimeter edge. Edges on the same chunk row or
 * column are merged into runs of consecutive chunks, and each run is tiled with wall templates,
 * with a gate template cut in where the plan's road crosses. Corner templates are then dropped on
 * perimeter vertices. Entry points either place everything in one unclipped pass or only the part
 * touching one chunk, so the same layout can be replayed chunk by chunk; the full and chunk paths
 * then run the road network and nature passes, in that order.
 */
package trep.got.world.structure.castle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3233;
import net.minecraft.class_3341;
import net.minecraft.class_3485;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3532;
import net.minecraft.class_3793;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

import trep.got.registry.GotCastles;
import trep.got.world.structure.castle.road.CastleRoadNetworkApplier;

public final class DynamicCastleWallApplier {
    /**
     * Passed unchanged as the flags argument of every template placement in this class.
     */
    private static final int CASTLE_GENERATION_BLOCK_FLAGS = 50;

    private DynamicCastleWallApplier() {
    }

    /**
     * Places the whole wall ring with no chunk clipping, then the road network and nature passes.
     * Walls sit one block above the plan origin's Y, and templates come from the world's template
     * manager.
     */
    public static void applyFull(class_3218 world, CastleWorldgenPlan plan) {
        String kingdomId = plan.structureKingdomId();
        if (GotCastles.shouldGenerateDynamicCastleWalls(kingdomId)) {
            applyWalls(world, null, plan.wallPlan(), plan.origin().method_10264() + 1, world.method_14183(), kingdomId);
        }
        CastleRoadNetworkApplier.applyFull(world, plan.roadNetworkPlan(), plan.anchor());
        CastleWorldgenStructureApplier.applyNatureFull(world, plan);
    }

    /**
     * Chunk-clipped counterpart of applyFull for a generation region: walls, roads and nature are
     * each limited to chunkPos. The template manager is taken from the region's server world.
     */
    public static void applyChunk(class_3233 world, class_1923 chunkPos, CastleWorldgenPlan plan) {
        String kingdomId = plan.structureKingdomId();
        if (GotCastles.shouldGenerateDynamicCastleWalls(kingdomId)) {
            applyWalls(world, chunkPos, plan.wallPlan(), plan.origin().method_10264() + 1,
                    world.method_8410().method_14183(), kingdomId);
        }
        CastleRoadNetworkApplier.applyChunk(world, chunkPos, plan.roadNetworkPlan(), plan.anchor());
        CastleWorldgenStructureApplier.applyNatureChunk(world, chunkPos, plan);
    }

    /**
     * Places only the walls touching one chunk and skips roads and nature. It returns without
     * placing anything when an argument is null or the kingdom's dynamic walls are turned off.
     */
    public static void applyWallChunk(class_3218 world, class_1923 chunkPos, CastleWorldgenPlan plan) {
        if (world == null || chunkPos == null || plan == null) {
            return;
        }

        String kingdomId = plan.structureKingdomId();
        if (!GotCastles.shouldGenerateDynamicCastleWalls(kingdomId)) {
            return;
        }

        applyWalls(world, chunkPos, plan.wallPlan(), plan.origin().method_10264() + 1,
                world.method_14183(), kingdomId);
    }

    private static void applyWalls(class_5281 world,
                                   class_1923 clipChunk,
                                   DynamicCastleWallPlan plan,
                                   int y,
                                   class_3485 templateManager) {
        applyWalls(world, clipChunk, plan, y, templateManager, null);
    }

    /**
     * A null clipChunk means every piece is placed in full; otherwise only pieces whose box
     * touches that chunk are placed, trimmed to it.
     */
    private static void applyWalls(class_5281 world,
                                   class_1923 clipChunk,
                                   DynamicCastleWallPlan plan,
                                   int y,
                                   class_3485 templateManager,
                                   String kingdomId) {
        class_3499 wallTemplate = loadWallTemplate(templateManager,
                GotCastles.getDynamicWallStructureIdForWorldgen(kingdomId),
                GotCastles.getDynamicStoneWallStructureIdForWorldgen());
        class_3499 cornerTemplate = loadWallTemplate(templateManager,
                GotCastles.getDynamicCornerStructureIdForWorldgen(kingdomId),
                GotCastles.getDynamicStoneCornerStructureIdForWorldgen());
        class_3499 gateTemplate = loadWallTemplate(templateManager,
                GotCastles.getDynamicGateStructureIdForWorldgen(kingdomId),
                GotCastles.getDynamicStoneGateStructureIdForWorldgen());
        // All three templates are required; if any one is still missing after its stone fallback,
        // no walls, gates or corners are placed.
        if (wallTemplate == null || cornerTemplate == null || gateTemplate == null) {
            return;
        }

        // Each map is keyed by the chunk coordinate that is fixed along that side (Z for north and
        // south, X for west and east) and holds the chunk coordinates running along it, which are
        // split into runs later.
        Map<Integer, List<Integer>> northEdges = new HashMap<>();
        Map<Integer, List<Integer>> southEdges = new HashMap<>();
        Map<Integer, List<Integer>> westEdges = new HashMap<>();
        Map<Integer, List<Integer>> eastEdges = new HashMap<>();
        // A chunk side is a perimeter edge when the neighbouring chunk on that side is not
        // interior. For example, interior chunks (0,0) and (1,0) give north and south edges at z=0
        // for x=0 and x=1, a west edge at x=0 and an east edge at x=1.
        for (long chunkKey : plan.interiorChunkKeys()) {
            int chunkX = class_1923.method_8325(chunkKey);
            int chunkZ = class_1923.method_8332(chunkKey);
            if (!plan.interiorChunkKeys().contains(class_1923.method_8331(chunkX, chunkZ - 1))) {
                addPerimeterEdge(northEdges, chunkZ, chunkX);
            }
            if (!plan.interiorChunkKeys().contains(class_1923.method_8331(chunkX, chunkZ + 1))) {
                addPerimeterEdge(southEdges, chunkZ, chunkX);
            }
            if (!plan.interiorChunkKeys().contains(class_1923.method_8331(chunkX - 1, chunkZ))) {
                addPerimeterEdge(westEdges, chunkX, chunkZ);
            }
            if (!plan.interiorChunkKeys().contains(class_1923.method_8331(chunkX + 1, chunkZ))) {
                addPerimeterEdge(eastEdges, chunkX, chunkZ);
            }
        }

        // All four sides are placed before the corners, so where a corner piece overlaps wall ends
        // it is placed after them.
        placeHorizontalEdgeRuns(world, clipChunk, wallTemplate, gateTemplate, plan, northEdges, y, class_2350.field_11043);
        placeHorizontalEdgeRuns(world, clipChunk, wallTemplate, gateTemplate, plan, southEdges, y, class_2350.field_11035);
        placeVerticalEdgeRuns(world, clipChunk, wallTemplate, gateTemplate, plan, westEdges, y, class_2350.field_11039);
        placeVerticalEdgeRuns(world, clipChunk, wallTemplate, gateTemplate, plan, eastEdges, y, class_2350.field_11034);
        placePerimeterCorners(world, clipChunk, cornerTemplate, plan, y);
    }

    /**
     * Returns the preferred template, or the fallback when the preferred one is absent and the two
     * ids differ; returns null when neither loads.
     */
    private static class_3499 loadWallTemplate(class_3485 templateManager,
                                               class_2960 preferred,
                                               class_2960 fallback) {
        class_3499 template = templateManager.method_15094(preferred).orElse(null);
        if (template == null && !preferred.equals(fallback)) {
            return templateManager.method_15094(fallback).orElse(null);
        }
        return template;
    }

    /**
     * Appends runChunk to the list for fixedChunk, creating the list on first use, so every list
     * in the map holds at least one value.
     */
    private static void addPerimeterEdge(Map<Integer, List<Integer>> edges, int fixedChunk, int runChunk) {
        edges.computeIfAbsent(fixedChunk, ignored -> new ArrayList<>()).add(runChunk);
    }

    /**
     * Sorts each side line's chunk coordinates and splits them into maximal runs of consecutive
     * values, placing each run separately. For example, [5, 3, 4, 8] sorts to [3, 4, 5, 8] and
     * yields runs 3..5 and 8..8. The loop goes one past the last index so that the final run is
     * flushed.
     */
    private static void placeHorizontalEdgeRuns(class_5281 world,
                                                class_1923 clipChunk,
                                                class_3499 wallTemplate,
                                                class_3499 gateTemplate,
                                                DynamicCastleWallPlan plan,
                                                Map<Integer, List<Integer>> edges,
                                                int y,
                                                class_2350 side) {
        class_2470 rotation = wallRotationForSide(side);
        // Rotated template sizes computed at the zero position; only their X and Z extents are
        // used, as piece length and depth.
        class_3341 wallBounds = wallTemplate.method_27267(class_2338.field_10980, rotation, class_2338.field_10980, class_2415.field_11302);
        class_3341 gateBounds = gateTemplate.method_27267(class_2338.field_10980, rotation, class_2338.field_10980, class_2415.field_11302);

        for (Map.Entry<Integer, List<Integer>> entry : edges.entrySet()) {
            List<Integer> chunks = entry.getValue();
            Collections.sort(chunks);
            int runStart = chunks.getFirst();
            int previous = runStart;
            for (int index = 1; index <= chunks.size(); index++) {
                if (index < chunks.size() && chunks.get(index) == previous + 1) {
                    previous = chunks.get(index);
                    continue;
                }

                placeHorizontalEdgeRun(world, clipChunk, wallTemplate, gateTemplate, plan,
                        entry.getKey(), runStart, previous, y, side, rotation, wallBounds, gateBounds);
                if (index < chunks.size()) {
                    runStart = chunks.get(index);
                    previous = runStart;
                }
            }
        }
    }

    /**
     * Turns one run of chunks into block coordinates: runMinX is the run's first block and runMaxX
     * is exclusive, so chunks 2..4 give 32 to 80. North walls start at the chunk's north block.
     * South walls are pulled in by the template's Z depth so they end flush with the chunk's south
     * edge; chunkZ 5 with depth 3 gives Z 93.
     */
    private static void placeHorizontalEdgeRun(class_5281 world,
                                               class_1923 clipChunk,
                                               class_3499 wallTemplate,
                                               class_3499 gateTemplate,
                                               DynamicCastleWallPlan plan,
                                               int chunkZ,
                                               int startChunkX,
                                               int endChunkX,
                                               int y,
                                               class_2350 side,
                                               class_2470 rotation,
                                               class_3341 wallBounds,
                                               class_3341 gateBounds) {
        int runMinX = startChunkX << 4;
        int runMaxX = (endChunkX + 1) << 4;
        int wallZ = side == class_2350.field_11043
                ? chunkZ << 4
                : ((chunkZ + 1) << 4) - wallBounds.method_14663();
        // Only north and south runs get gates when northSouthGates is set, and only a run whose
        // chunk span contains the road's chunk; both the north and the south run can qualify.
        boolean hasGate = plan.northSouthGates()
                && startChunkX <= plan.roadX() >> 4
                && endChunkX >= plan.roadX() >> 4;
        if (!hasGate) {
            placeStraightRunX(world, clipChunk, wallTemplate, rotation, runMinX, runMaxX, y, wallZ, wallBounds.method_35414());
            return;
        }

        int gateWidth = gateBounds.method_35414();
        // Centres the gate on roadX, clamped to stay inside the run when the run is wide enough.
        // Example: with run 32..80, roadX 40 and gate width 9, 40 - 4 = 36 lies within [32, 71].
        // Walls then fill 32..36 and 45..80 around the gate at 36.
        int gateMinX = class_3532.method_15340(plan.roadX() - (gateWidth / 2), runMinX,
                Math.max(runMinX, runMaxX - gateWidth));
        // Uses the gate's own depth, so a south gate also ends flush with the chunk's south edge.
        int gateZ = side == class_2350.field_11043
                ? chunkZ << 4
                : ((chunkZ + 1) << 4) - gateBounds.method_14663();
        placeStraightRunX(world, clipChunk, wallTemplate, rotation, runMinX, gateMinX, y, wallZ, wallBounds.method_35414());
        placeStructureAtMin(world, clipChunk, gateTemplate, rotation, gateMinX, y, gateZ);
        placeStraightRunX(world, clipChunk, wallTemplate, rotation, gateMinX + gateWidth, runMaxX, y, wallZ, wallBounds.method_35414());
    }

    /**
     * Same run splitting as placeHorizontalEdgeRuns, but keyed by chunk X, with runs of chunk Z
     * for the west and east sides.
     */
    private static void placeVerticalEdgeRuns(class_5281 world,
                                              class_1923 clipChunk,
                                              class_3499 wallTemplate,
                                              class_3499 gateTemplate,
                                              DynamicCastleWallPlan plan,
                                              Map<Integer, List<Integer>> edges,
                                              int y,
                                              class_2350 side) {
        class_2470 rotation = wallRotationForSide(side);
        class_3341 wallBounds = wallTemplate.method_27267(class_2338.field_10980, rotation, class_2338.field_10980, class_2415.field_11302);
        class_3341 gateBounds = gateTemplate.method_27267(class_2338.field_10980, rotation, class_2338.field_10980, class_2415.field_11302);

        for (Map.Entry<Integer, List<Integer>> entry : edges.entrySet()) {
            List<Integer> chunks = entry.getValue();
            Collections.sort(chunks);
            int runStart = chunks.getFirst();
            int previous = runStart;
            for (int index = 1; index <= chunks.size(); index++) {
                if (index < chunks.size() && chunks.get(index) == previous + 1) {
                    previous = chunks.get(index);
                    continue;
                }

                placeVerticalEdgeRun(world, clipChunk, wallTemplate, gateTemplate, plan,
                        entry.getKey(), runStart, previous, y, side, rotation, wallBounds, gateBounds);
                if (index < chunks.size()) {
                    runStart = chunks.get(index);
                    previous = runStart;
                }
            }
        }
    }

    /**
     * Mirror of placeHorizontalEdgeRun along Z. West walls start at the chunk's west block, and
     * east walls are pulled in by the template's X width. A gate is cut in only when
     * northSouthGates is false and the run spans the chunk of roadZ.
     */
    private static void placeVerticalEdgeRun(class_5281 world,
                                             class_1923 clipChunk,
                                             class_3499 wallTemplate,
                                             class_3499 gateTemplate,
                                             DynamicCastleWallPlan plan,
                                             int chunkX,
                                             int startChunkZ,
                                             int endChunkZ,
                                             int y,
                                             class_2350 side,
                                             class_2470 rotation,
                                             class_3341 wallBounds,
                                             class_3341 gateBounds) {
        int runMinZ = startChunkZ << 4;
        int runMaxZ = (endChunkZ + 1) << 4;
        int wallX = side == class_2350.field_11039
                ? chunkX << 4
                : ((chunkX + 1) << 4) - wallBounds.method_35414();
        boolean hasGate = !plan.northSouthGates()
                && startChunkZ <= plan.roadZ() >> 4
                && endChunkZ >= plan.roadZ() >> 4;
        if (!hasGate) {
            placeStraightRunZ(world, clipChunk, wallTemplate, rotation, wallX, y, runMinZ, runMaxZ, wallBounds.method_14663());
            return;
        }

        int gateDepth = gateBounds.method_14663();
        // The gate is centred on roadZ and clamped into the run the same way as on the X axis.
        int gateMinZ = class_3532.method_15340(plan.roadZ() - (gateDepth / 2), runMinZ,
                Math.max(runMinZ, runMaxZ - gateDepth));
        int gateX = side == class_2350.field_11039
                ? chunkX << 4
                : ((chunkX + 1) << 4) - gateBounds.method_35414();
        placeStraightRunZ(world, clipChunk, wallTemplate, rotation, wallX, y, runMinZ, gateMinZ, wallBounds.method_14663());
        placeStructureAtMin(world, clipChunk, gateTemplate, rotation, gateX, y, gateMinZ);
        placeStraightRunZ(world, clipChunk, wallTemplate, rotation, wallX, y, gateMinZ + gateDepth, runMaxZ, wallBounds.method_14663());
    }

    /**
     * Tiles [minX, maxXExclusive) with pieces of pieceLength starting at minX. A leftover gap is
     * then covered by one extra piece ending exactly at maxXExclusive, overlapping the piece
     * before it. Example: 32 to 80 with length 10 places pieces at 32, 42, 52, 62 and then 70. A
     * range shorter than one piece gets a single piece at minX that reaches past the end. Empty
     * ranges and non-positive lengths place nothing.
     */
    private static void placeStraightRunX(class_5281 world,
                                          class_1923 clipChunk,
                                          class_3499 template,
                                          class_2470 rotation,
                                          int minX,
                                          int maxXExclusive,
                                          int y,
                                          int z,
                                          int pieceLength) {
        if (maxXExclusive <= minX || pieceLength <= 0) {
            return;
        }

        // Sentinel meaning no piece has been placed yet. Adding a positive length to it cannot
        // overflow, so the remainder check below still works when the loop never ran.
        int previousX = Integer.MIN_VALUE;
        for (int x = minX; x + pieceLength <= maxXExclusive; x += pieceLength) {
            placeStructureAtMin(world, clipChunk, template, rotation, x, y, z);
            previousX = x;
        }

        // Cover any remainder with one last piece flush against the end of the run.
        if (previousX + pieceLength < maxXExclusive) {
            int x = Math.max(minX, maxXExclusive - pieceLength);
            if (x != previousX) {
                placeStructureAtMin(world, clipChunk, template, rotation, x, y, z);
            }
        }
    }

    /**
     * Z-axis twin of placeStraightRunX, with the same tiling, remainder and short-range rules.
     */
    private static void placeStraightRunZ(class_5281 world,
                                          class_1923 clipChunk,
                                          class_3499 template,
                                          class_2470 rotation,
                                          int x,
                                          int y,
                                          int minZ,
                                          int maxZExclusive,
                                          int pieceLength) {
        if (maxZExclusive <= minZ || pieceLength <= 0) {
            return;
        }

        int previousZ = Integer.MIN_VALUE;
        for (int z = minZ; z + pieceLength <= maxZExclusive; z += pieceLength) {
            placeStructureAtMin(world, clipChunk, template, rotation, x, y, z);
            previousZ = z;
        }

        // Cover any remainder with one last piece flush against the end of the run.
        if (previousZ + pieceLength < maxZExclusive) {
            int z = Math.max(minZ, maxZExclusive - pieceLength);
            if (z != previousZ) {
                placeStructureAtMin(world, clipChunk, template, rotation, x, y, z);
            }
        }
    }

    /**
     * Visits the four corner vertices of every interior chunk, in chunk units, and places a corner
     * template on each perimeter vertex. The string set ensures a vertex shared by several chunks
     * is examined only once. Each corner is centred on the vertex block: with a rotated width of
     * 5, vertex X 3 gives 48 - 2 = 46, so it spans 46..50.
     */
    private static void placePerimeterCorners(class_5281 world,
                                              class_1923 clipChunk,
                                              class_3499 cornerTemplate,
                                              DynamicCastleWallPlan plan,
                                              int y) {
        Set<String> placedCorners = new LinkedHashSet<>();
        for (long chunkKey : plan.interiorChunkKeys()) {
            int chunkX = class_1923.method_8325(chunkKey);
            int chunkZ = class_1923.method_8332(chunkKey);
            for (int vertexX = chunkX; vertexX <= chunkX + 1; vertexX++) {
                for (int vertexZ = chunkZ; vertexZ <= chunkZ + 1; vertexZ++) {
                    String vertexKey = vertexX + "," + vertexZ;
                    if (!placedCorners.add(vertexKey)) {
                        continue;
                    }

                    // Null means the vertex lies on a straight edge, fully inside or fully outside
                    // the ring, so no corner is placed there.
                    class_2470 rotation = dynamicCornerRotation(plan.interiorChunkKeys(), vertexX, vertexZ);
                    if (rotation == null) {
                        continue;
                    }

                    class_3341 bounds = cornerTemplate.method_27267(class_2338.field_10980, rotation, class_2338.field_10980, class_2415.field_11302);
                    int x = (vertexX << 4) - (bounds.method_35414() / 2);
                    int z = (vertexZ << 4) - (bounds.method_14663() / 2);
                    placeStructureAtMin(world, clipChunk, cornerTemplate, rotation, x, y, z);
                }
            }
        }
    }

    /**
     * Places a template so that its rotated minimum corner is at (minX, y, minZ), returning the
     * placement result, or false when skipped. With a clip chunk, pieces whose box misses the
     * chunk are skipped and the rest are limited to that chunk's columns over the world's full
     * height, so each chunk pass writes only its own share of a piece. Without a clip chunk, boxes
     * are checked with canPlaceBounds instead.
     */
    private static boolean placeStructureAtMin(class_5281 world,
                                               class_1923 clipChunk,
                                               class_3499 template,
                                               class_2470 rotation,
                                               int minX,
                                               int y,
                                               int minZ) {
        // Shift the origin so the rotated template's minimum corner lands on (minX, y, minZ).
        class_3341 localBounds = template.method_27267(class_2338.field_10980, rotation, class_2338.field_10980, class_2415.field_11302);
        class_2338 origin = new class_2338(
                minX - localBounds.method_35415(),
                y - localBounds.method_35416(),
                minZ - localBounds.method_35417()
        );
        // Absolute box used for the clip and height checks below.
        class_3341 absoluteBounds = template.method_27267(origin, rotation, class_2338.field_10980, class_2415.field_11302);
        if (clipChunk != null && !intersectsChunk(absoluteBounds, clipChunk)) {
            return false;
        }

        if (clipChunk == null && !canPlaceBounds(world, absoluteBounds)) {
            return false;
        }

        // The rotation matches the one used for the bounds above, so the placed blocks fill the
        // computed box.
        class_3492 placement = new class_3492()
                .method_15133(false)
                .method_15131(false)
                .method_27264(false)
                .method_15123(rotation)
                .method_16184(class_3793.field_16721);
        if (clipChunk != null) {
            placement.method_15126(new class_3341(
                    clipChunk.method_8326(),
                    world.method_31607(),
                    clipChunk.method_8328(),
                    clipChunk.method_8327(),
                    world.method_31600(),
                    clipChunk.method_8329()
            ));
        }

        // The random source is seeded from the packed origin, so every chunk pass that places the
        // same piece uses the same seed.
        return template.method_15172(world, origin, origin, placement,
                class_5819.method_43049(origin.method_10063()), CASTLE_GENERATION_BLOCK_FLAGS);
    }

    /**
     * For a generation region, rejects boxes lying entirely below its bottom or starting at or
     * above its top; any other world accepts every box.
     */
    private static boolean canPlaceBounds(class_5281 world, class_3341 bounds) {
        if (world instanceof class_3233 region) {
            return bounds.method_35419() >= region.method_31607()
                    && bounds.method_35416() < region.method_31600();
        }
        return true;
    }

    /**
     * Inclusive overlap test on X and Z only, against the chunk's first and last block
     * coordinates.
     */
    private static boolean intersectsChunk(class_3341 bounds, class_1923 chunkPos) {
        return bounds.method_35415() <= chunkPos.method_8327()
                && bounds.method_35418() >= chunkPos.method_8326()
                && bounds.method_35417() <= chunkPos.method_8329()
                && bounds.method_35420() >= chunkPos.method_8328();
    }

    /**
     * Maps each side to the rotation applied to its wall and gate templates; unlisted directions
     * fall back to the north rotation.
     */
    private static class_2470 wallRotationForSide(class_2350 side) {
        return switch (side) {
            case field_11035 -> class_2470.field_11464;
            case field_11034 -> class_2470.field_11463;
            case field_11039 -> class_2470.field_11465;
            case field_11043 -> class_2470.field_11467;
            default -> class_2470.field_11467;
        };
    }

    /**
     * Counts which of the four chunks around a vertex are interior. A count of 0 or 4 means
     * outside or inside, and 2 means a straight edge or a diagonal touch; none of these gets a
     * corner. With 1 or 3, the single interior chunk (outer corner) or single missing chunk (inner
     * corner) sets the rotation, checked southeast, southwest, northwest, then northeast. Example:
     * if only the southeast chunk is interior, filled is 1 and the first branch returns.
     */
    private static class_2470 dynamicCornerRotation(Set<Long> interiorChunks, int vertexX, int vertexZ) {
        boolean northwest = interiorChunks.contains(class_1923.method_8331(vertexX - 1, vertexZ - 1));
        boolean northeast = interiorChunks.contains(class_1923.method_8331(vertexX, vertexZ - 1));
        boolean southwest = interiorChunks.contains(class_1923.method_8331(vertexX - 1, vertexZ));
        boolean southeast = interiorChunks.contains(class_1923.method_8331(vertexX, vertexZ));
        int filled = (northwest ? 1 : 0) + (northeast ? 1 : 0) + (southwest ? 1 : 0) + (southeast ? 1 : 0);
        if (filled == 0 || filled == 2 || filled == 4) {
            return null;
        }

        // The odd chunk out around this vertex (the only interior one, or the only missing one)
        // decides the corner rotation.
        if ((southeast && filled == 1) || (!southeast && filled == 3)) {
            return class_2470.field_11467;
        }
        if ((southwest && filled == 1) || (!southwest && filled == 3)) {
            return class_2470.field_11463;
        }
        if ((northwest && filled == 1) || (!northwest && filled == 3)) {
            return class_2470.field_11464;
        }
        return class_2470.field_11465;
    }
}
