/*
 * Turns an overlay castle site into a CastleWorldgenPlan by running the planning steps in a fixed
 * order, because each step uses the results of the ones before it. It resolves placement and floor
 * height, then kingdom and tier, then a wall anchor. From there it selects building chunks, plans
 * walls, places structures, claims gate spots, builds the road network and places nature
 * structures. Gate claims are placed where a wall edge run contains the plan's road coordinate,
 * sized by the rotated gate template. Last, the terrain, wall, keep and structure boxes are
 * unioned into one block box, and the chunk footprint comes from that box. Every helper is static
 * and keeps no state.
 */
package trep.got.world.structure.castle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2382;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3485;
import net.minecraft.class_3499;

import org.jetbrains.annotations.Nullable;

import trep.got.castle.CastlePlacementPlan;
import trep.got.castle.CastleSubtype;
import trep.got.castle.CastleTier;
import trep.got.castle.PendingCastleOwnershipWorldState;
import trep.got.castle.WallGateClaim;
import trep.got.registry.GotCastles;
import trep.got.registry.castle.overlay.CastlePresetMetadata;
import trep.got.registry.castle.overlay.OverlayCastleSite;
import trep.got.world.structure.castle.road.CastleRoadNetworkPlan;
import trep.got.world.structure.castle.road.CastleRoadNetworkPlanner;
import trep.got.world.structure.plan.StructureChunkFootprint;

public final class CastleWorldgenPlanner {
    /**
     * Vertical extent passed to the wall plan's bounds, measured from one block above the floor.
     */
    private static final int WALL_WORLDGEN_HEIGHT = 32;
    /**
     * The keep box grows by this much on each horizontal side to make the reserve area given to
     * chunk selection and the structure planners.
     */
    private static final int KEEP_CITY_STRUCTURE_CLEARANCE_BLOCKS = 32;
    /**
     * Horizontal margin added around the wall box when the overall block bounds are computed.
     */
    private static final int WALL_ROAD_WORLDGEN_MARGIN_BLOCKS = 32;

    private CastleWorldgenPlanner() {
    }

    /**
     * Returns empty when world or site is null, or when no placement can be planned; otherwise it
     * always returns a plan.
     */
    public static Optional<CastleWorldgenPlan> createPlan(class_3218 world, OverlayCastleSite site) {
        if (world == null || site == null) {
            return Optional.empty();
        }

        class_2338 anchor = GotCastles.resolvePlacementAnchor(world, site);
        // The harbour preference is computed from the site's subtypes before anything else is
        // resolved.
        Optional<CastlePlacementPlan> placementPlanOptional = GotCastles.planPlacement(world, site.definitionId(), anchor, isHarbourPreferred(site));
        if (placementPlanOptional.isEmpty()) {
            return Optional.empty();
        }

        @Nullable CastlePresetMetadata metadata = GotCastles.getOverlayCastleMetadata(site.castleId());
        // The plan is normalized first, so every later step reads the corrected floorY.
        CastlePlacementPlan rawPlan = normalizePlacementPlan(world, placementPlanOptional.get());
        CastleTier effectiveTier = GotCastles.resolveEffectiveCastleTierForWorldgen(metadata, rawPlan.tier());
        Set<CastleSubtype> subtypes = GotCastles.resolveCastleSubtypesForWorldgen(site, metadata);
        String displayName = GotCastles.resolvePendingCastleDisplayName(site);
        // Metadata can be null, which leaves the kingdom id empty. A pending owner with a
        // non-blank kingdom id overrides the metadata kingdom.
        String structureKingdomId = metadata == null ? "" : metadata.kingdomId();
        PendingCastleOwnershipWorldState.PendingCastleOwnership pendingOwnership = PendingCastleOwnershipWorldState.get(world).get(site.castleId());
        if (pendingOwnership != null && !pendingOwnership.ownerKingdomId().isBlank()) {
            structureKingdomId = pendingOwnership.ownerKingdomId();
        }
        // A match selects the compact layout, which passes 1 instead of 0 to both chunk selection
        // and wall planning.
        boolean compactNightsWatchCastle = isNightsWatchCastle(structureKingdomId);

        // Used when no dynamic footprint resolves. Example: footprintBlocks 48 at origin O gives a
        // 48 by 12 by 48 footprint at O, with 28 as its third argument.
        DynamicCastleWorldgenFootprint dynamicFootprint = GotCastles.resolveDynamicWorldgenFootprint(world, site.castleId(), rawPlan, effectiveTier)
                .orElseGet(() -> new DynamicCastleWorldgenFootprint(
                        rawPlan.origin(),
                        new class_2382(rawPlan.footprintBlocks(), 12, rawPlan.footprintBlocks()),
                        28
                ));
        DynamicCastleCoreWorldgenPlan corePlan = GotCastles.resolveDynamicCoreWorldgenPlan(world, site.castleId(), rawPlan, effectiveTier)
                .orElse(null);
        // The keep core's banner position is preferred. Without a core, the footprint centre one
        // block above the floor is used.
        class_2338 wallAnchor = corePlan != null
                ? corePlan.fallbackBannerPos()
                : fallbackWallAnchor(dynamicFootprint, rawPlan);
        // These are null when there is no core plan. A keep spanning x 100..140 reserves x 68..172
        // after expansion by 32, with Y unchanged.
        @Nullable class_3341 keepStructureBounds = corePlan == null ? null : corePlan.structureBounds(world.method_14183());
        @Nullable class_3341 keepCityStructureReserve = keepStructureBounds == null
                ? null
                : expandXZ(keepStructureBounds, KEEP_CITY_STRUCTURE_CLEARANCE_BLOCKS);
        boolean northSouthGates = DynamicCastleWallPlanner.shouldUseNorthSouthGates(site.castleId());
        // Chunks are chosen before the wall plan is made, because the wall plan is built around
        // exactly these chunks.
        List<class_1923> buildingChunks = DynamicCastleWallPlanner.selectBuildingChunks(wallAnchor, effectiveTier, northSouthGates, keepCityStructureReserve, compactNightsWatchCastle ? 1 : 0);
        DynamicCastleWallPlan wallPlan = DynamicCastleWallPlanner.createWallPlan(wallAnchor, effectiveTier, buildingChunks, northSouthGates, compactNightsWatchCastle ? 1 : 0);
        // Structures need the finished wall plan and the keep reserve, so this step must follow
        // wall planning.
        List<CastleWorldgenStructurePlan> structures = CastleWorldgenStructurePlanner.createPlans(world, site.castleId(), structureKingdomId, effectiveTier, subtypes, wallAnchor, rawPlan.floorY(), buildingChunks, wallPlan, keepCityStructureReserve);
        // For each template, the kingdom-specific id is tried first and then the stone fallback.
        // The gate, wall and corner templates can each be null.
        class_2960 wallGateId = GotCastles.getDynamicGateStructureIdForWorldgen(structureKingdomId);
        class_2960 fallbackStoneGateId = GotCastles.getDynamicStoneGateStructureIdForWorldgen();
        class_3499 gateTemplate = resolveTemplate(world.method_14183(), wallGateId, fallbackStoneGateId);
        class_2960 wallRunId = GotCastles.getDynamicWallStructureIdForWorldgen(structureKingdomId);
        class_2960 fallbackStoneWallId = GotCastles.getDynamicStoneWallStructureIdForWorldgen();
        class_3499 wallTemplate = resolveTemplate(world.method_14183(), wallRunId, fallbackStoneWallId);
        class_2960 cornerId = GotCastles.getDynamicCornerStructureIdForWorldgen(structureKingdomId);
        class_2960 fallbackStoneCornerId = GotCastles.getDynamicStoneCornerStructureIdForWorldgen();
        class_3499 cornerTemplate = resolveTemplate(world.method_14183(), cornerId, fallbackStoneCornerId);
        // Gate claims exist only when the kingdom generates dynamic walls and a gate template
        // loaded; otherwise the list is empty. Claims sit one block above the floor.
        List<WallGateClaim> wallGateClaims = GotCastles.shouldGenerateDynamicCastleWalls(structureKingdomId)
                && gateTemplate != null
                ? collectWallGateClaims(gateTemplate, wallPlan, rawPlan.floorY() + 1)
                : List.of();
        // Roads see the gate claims, the planned structures and all three templates, any of which
        // may be null except the claims list.
        CastleRoadNetworkPlan roadNetworkPlan = CastleRoadNetworkPlanner.create(
                world,
                site.castleId(),
                wallAnchor,
                rawPlan.floorY(),
                dynamicFootprint,
                wallPlan,
                wallGateClaims,
                corePlan,
                structures,
                gateTemplate,
                wallTemplate,
                cornerTemplate);
        // Nature planning comes after roads because it is given the structure and road plans.
        List<CastleWorldgenStructurePlan> natureStructures = CastleWorldgenStructurePlanner.createNaturePlans(world, site.castleId(), effectiveTier, wallAnchor, rawPlan.floorY(), wallPlan, structures, roadNetworkPlan, keepCityStructureReserve);
        int terrainMergeRadius = DynamicCastleTerrainApplier.terrainMergeRadius(rawPlan.blendRadius());
        // Two boxes are unioned: the footprint box grown by the terrain merge radius, and the wall
        // box from floorY+1 with height 32 grown by 32.
        class_3341 blockBounds = mergeBounds(expandXZ(dynamicFootprint.blockBounds(rawPlan.floorY()), terrainMergeRadius), expandXZ(wallPlan.blockBounds(rawPlan.floorY() + 1, WALL_WORLDGEN_HEIGHT), WALL_ROAD_WORLDGEN_MARGIN_BLOCKS));
        // The keep box is added without expansion; the 32-block reserve is not part of the bounds.
        if (keepStructureBounds != null) {
            blockBounds = mergeBounds(blockBounds, keepStructureBounds);
        }
        // Every structure and nature footprint is unioned in, so the chunk footprint covers all
        // planned placements.
        for (CastleWorldgenStructurePlan structure : structures) {
            blockBounds = mergeBounds(blockBounds, structure.footprint());
        }
        for (CastleWorldgenStructurePlan structure : natureStructures) {
            blockBounds = mergeBounds(blockBounds, structure.footprint());
        }
        StructureChunkFootprint chunkFootprint = StructureChunkFootprint.fromBlockBox(blockBounds);
        return Optional.of(new CastleWorldgenPlan(
                site.castleId(),
                site.definitionId(),
                displayName,
                site,
                metadata,
                rawPlan,
                effectiveTier,
                subtypes,
                structureKingdomId,
                dynamicFootprint,
                corePlan,
                northSouthGates,
                buildingChunks,
                wallPlan,
                structures,
                roadNetworkPlan,
                natureStructures,
                wallGateClaims,
                blockBounds,
                chunkFootprint));
    }

    private static boolean isNightsWatchCastle(String kingdomId) {
        return "agob:the_nights_watch".equals(kingdomId);
    }

    /**
     * Returns the preferred template if it loads, otherwise the fallback, and null when neither
     * loads.
     */
    private static @Nullable class_3499 resolveTemplate(class_3485 templateManager, class_2960 preferred, class_2960 fallback) {
        return templateManager.method_15094(preferred)
                .or(() -> templateManager.method_15094(fallback))
                .orElse(null);
    }

    /**
     * Finds outward wall edges along the gate axis. An interior chunk whose neighbour in that
     * direction is not interior adds its cross-axis coordinate to the row keyed by its own axis
     * coordinate. The TreeMaps keep rows in ascending order, so the claim order is repeatable. The
     * returned list cannot be modified.
     */
    private static List<WallGateClaim> collectWallGateClaims(class_3499 gateTemplate, DynamicCastleWallPlan plan, int y) {
        List<WallGateClaim> claims = new ArrayList<>();
        Map<Integer, List<Integer>> firstEdges = new TreeMap<>();
        Map<Integer, List<Integer>> secondEdges = new TreeMap<>();

        // Example with north-south gates and interior chunks (0,0), (1,0), (0,1), (1,1):
        // firstEdges becomes {0:[0,1]} and secondEdges becomes {1:[0,1]}.
        for (long key : plan.interiorChunkKeys()) {
            int chunkX = class_1923.method_8325(key);
            int chunkZ = class_1923.method_8332(key);
            if (plan.northSouthGates()) {
                if (!plan.interiorChunkKeys().contains(class_1923.method_8331(chunkX, chunkZ - 1))) {
                    firstEdges.computeIfAbsent(chunkZ, ignored -> new ArrayList<>()).add(chunkX);
                }
                if (!plan.interiorChunkKeys().contains(class_1923.method_8331(chunkX, chunkZ + 1))) {
                    secondEdges.computeIfAbsent(chunkZ, ignored -> new ArrayList<>()).add(chunkX);
                }
            } else {
                if (!plan.interiorChunkKeys().contains(class_1923.method_8331(chunkX - 1, chunkZ))) {
                    firstEdges.computeIfAbsent(chunkX, ignored -> new ArrayList<>()).add(chunkZ);
                }
                if (!plan.interiorChunkKeys().contains(class_1923.method_8331(chunkX + 1, chunkZ))) {
                    secondEdges.computeIfAbsent(chunkX, ignored -> new ArrayList<>()).add(chunkZ);
                }
            }
        }

        // North claims are added before south claims, and west claims before east claims.
        if (plan.northSouthGates()) {
            collectHorizontalGateClaims(claims, gateTemplate, plan, firstEdges, y, class_2350.field_11043);
            collectHorizontalGateClaims(claims, gateTemplate, plan, secondEdges, y, class_2350.field_11035);
        } else {
            collectVerticalGateClaims(claims, gateTemplate, plan, firstEdges, y, class_2350.field_11039);
            collectVerticalGateClaims(claims, gateTemplate, plan, secondEdges, y, class_2350.field_11034);
        }
        return List.copyOf(claims);
    }

    /**
     * Each edge row's chunk coordinates are sorted and split into runs of consecutive chunks. Only
     * a run containing the road's chunk gets a gate, centred on roadX and clamped inside the run's
     * block span. The rotation depends on the side, and the template bounds are measured at that
     * rotation.
     */
    private static void collectHorizontalGateClaims(List<WallGateClaim> claims, class_3499 gateTemplate, DynamicCastleWallPlan plan, Map<Integer, List<Integer>> edges, int y, class_2350 side) {
        // floorDiv sends negative coordinates to the right chunk. For example, roadX -1 gives
        // chunk -1, where plain division would give 0.
        int roadChunk = Math.floorDiv(plan.roadX(), 16);
        class_2470 rotation = side == class_2350.field_11043 ? class_2470.field_11467 : class_2470.field_11464;
        class_3341 bounds = gateTemplate.method_27267(class_2338.field_10980, rotation, class_2338.field_10980, class_2415.field_11302);
        for (Map.Entry<Integer, List<Integer>> entry : edges.entrySet()) {
            List<Integer> chunks = entry.getValue().stream().sorted().toList();
            int index = 0;
            while (index < chunks.size()) {
                int runStart = chunks.get(index);
                int runEnd = runStart;
                // The inner loop moves index past the current run, so the outer loop resumes at
                // the first chunk that is not adjacent.
                while (++index < chunks.size() && chunks.get(index) == runEnd + 1) {
                    runEnd = chunks.get(index);
                }
                if (roadChunk < runStart || roadChunk > runEnd) {
                    continue;
                }
                // runMin is the run's first block, and runMax is one past its last block.
                int runMin = runStart << 4;
                int runMax = (runEnd + 1) << 4;
                // Example: a run of chunks 2..3 gives runMin 32 and runMax 64, and the gate's
                // first extent is 13. With roadX 40, min(34, 51) gives 34. With roadX 62, the gate
                // is clamped to 51 and ends at 63. If the gate is wider than the run, max pushes
                // it to runMin.
                int minX = Math.max(runMin, Math.min(plan.roadX() - bounds.method_35414() / 2, runMax - bounds.method_35414()));
                // A north gate starts at the row's first block. A south gate ends flush with the
                // row's last block; + binds tighter than <<, so key 1 with depth 7 gives 32 - 7 =
                // 25, covering 25..31.
                int minZ = side == class_2350.field_11043
                        ? entry.getKey() << 4
                        : (entry.getKey() + 1 << 4) - bounds.method_14663();
                addGateClaimAtMin(claims, gateTemplate, rotation, minX, y, minZ);
            }
        }
    }

    /**
     * Mirrors the horizontal case with rows along X: the gate is centred on roadZ and placed
     * against west or east row edges.
     */
    private static void collectVerticalGateClaims(List<WallGateClaim> claims, class_3499 gateTemplate, DynamicCastleWallPlan plan, Map<Integer, List<Integer>> edges, int y, class_2350 side) {
        int roadChunk = Math.floorDiv(plan.roadZ(), 16);
        class_2470 rotation = side == class_2350.field_11039 ? class_2470.field_11465 : class_2470.field_11463;
        class_3341 bounds = gateTemplate.method_27267(class_2338.field_10980, rotation, class_2338.field_10980, class_2415.field_11302);
        for (Map.Entry<Integer, List<Integer>> entry : edges.entrySet()) {
            List<Integer> chunks = entry.getValue().stream().sorted().toList();
            int index = 0;
            while (index < chunks.size()) {
                int runStart = chunks.get(index);
                int runEnd = runStart;
                while (++index < chunks.size() && chunks.get(index) == runEnd + 1) {
                    runEnd = chunks.get(index);
                }
                if (roadChunk < runStart || roadChunk > runEnd) {
                    continue;
                }
                int runMin = runStart << 4;
                int runMax = (runEnd + 1) << 4;
                // A west gate starts at the row's first block. An east gate ends flush with the
                // row's last block, computed the same way as the south case.
                int minX = side == class_2350.field_11039
                        ? entry.getKey() << 4
                        : (entry.getKey() + 1 << 4) - bounds.method_35414();
                int minZ = Math.max(runMin, Math.min(plan.roadZ() - bounds.method_14663() / 2, runMax - bounds.method_14663()));
                addGateClaimAtMin(claims, gateTemplate, rotation, minX, y, minZ);
            }
        }
    }

    /**
     * Recomputes the rotated template bounds and shifts the template origin so that the rotated
     * box's minimum corner lands on (minX, y, minZ). The footprint spans size blocks inclusive
     * from that corner. The point of interest is its horizontal centre at y. Example: minX 34 with
     * a first extent of 13 gives a footprint of 34..46 and a point-of-interest x of 40.
     */
    private static void addGateClaimAtMin(List<WallGateClaim> claims, class_3499 gateTemplate, class_2470 rotation, int minX, int y, int minZ) {
        class_3341 localBounds = gateTemplate.method_27267(class_2338.field_10980, rotation, class_2338.field_10980, class_2415.field_11302);
        class_2382 size = new class_2382(localBounds.method_35414(), localBounds.method_14660(), localBounds.method_14663());
        class_2338 origin = new class_2338(minX - localBounds.method_35415(), y - localBounds.method_35416(), minZ - localBounds.method_35417());
        class_3341 footprint = new class_3341(minX, y, minZ, minX + size.method_10263() - 1, y + size.method_10264() - 1, minZ + size.method_10260() - 1);
        class_2338 pointOfInterest = new class_2338(minX + size.method_10263() / 2, y, minZ + size.method_10260() / 2);
        claims.add(new WallGateClaim(footprint, origin, size, pointOfInterest));
    }

    /**
     * A floor more than 4 above world.method_31607() is kept as it is. Otherwise the origin Y and
     * all three floor-related values are replaced with world.method_8615(), keeping origin X/Z,
     * footprint and blend radius.
     */
    private static CastlePlacementPlan normalizePlacementPlan(class_3218 world, CastlePlacementPlan plan) {
        if (plan.floorY() > world.method_31607() + 4) {
            return plan;
        }
        int floorY = world.method_8615();
        return new CastlePlacementPlan(
                plan.castleId(),
                plan.tier(),
                plan.templateKey(),
                new class_2338(plan.origin().method_10263(), floorY, plan.origin().method_10260()),
                floorY,
                floorY,
                floorY,
                plan.footprintChunks(),
                plan.footprintBlocks(),
                plan.blendRadius());
    }

    /**
     * Centre of the footprint, one block above the floor. Example: origin x 100 with size 48 gives
     * x 124.
     */
    private static class_2338 fallbackWallAnchor(DynamicCastleWorldgenFootprint footprint, CastlePlacementPlan plan) {
        return new class_2338(
                footprint.origin().method_10263() + footprint.size().method_10263() / 2,
                plan.floorY() + 1,
                footprint.origin().method_10260() + footprint.size().method_10260() / 2);
    }

    /**
     * Resolves metadata and subtypes here because createPlan needs this flag before it resolves
     * them itself.
     */
    private static boolean isHarbourPreferred(OverlayCastleSite site) {
        if (site == null) {
            return false;
        }
        CastlePresetMetadata metadata = GotCastles.getOverlayCastleMetadata(site.castleId());
        Set<CastleSubtype> subtypes = GotCastles.resolveCastleSubtypesForWorldgen(site, metadata);
        return subtypes.contains(CastleSubtype.HARBOUR);
    }

    /**
     * Union of two boxes: the smaller of each of the first three coordinates and the larger of
     * each of the last three.
     */
    private static class_3341 mergeBounds(class_3341 first, class_3341 second) {
        return new class_3341(
                Math.min(first.method_35415(), second.method_35415()),
                Math.min(first.method_35416(), second.method_35416()),
                Math.min(first.method_35417(), second.method_35417()),
                Math.max(first.method_35418(), second.method_35418()),
                Math.max(first.method_35419(), second.method_35419()),
                Math.max(first.method_35420(), second.method_35420()));
    }

    /**
     * Grows only X and Z and leaves Y unchanged; a negative radius is treated as 0.
     */
    private static class_3341 expandXZ(class_3341 bounds, int radius) {
        int expansion = Math.max(0, radius);
        return new class_3341(
                bounds.method_35415() - expansion,
                bounds.method_35416(),
                bounds.method_35417() - expansion,
                bounds.method_35418() + expansion,
                bounds.method_35419(),
                bounds.method_35420() + expansion);
    }
}
