/*
 * Plans a castle's road network as per-chunk lists of road cells. It finds gate openings from gate
 * mechanism blocks in the placed gate template, door entrances on the core and on other
 * structures, and a road pixel on a map image near the castle, then joins them with grid-aligned
 * A* legs and straight apron lines. All routing asks one PlannerContext, which caches terrain
 * samples and decides blocking from search bounds, fluid, padded structure obstacles and wall
 * bands, with gate apertures and validated door corridors cut out. Center cells gather in
 * insertion order in one map, and materializeCells then widens each one and groups the result by
 * chunk. Routing failures in create are recorded as diagnostic strings that travel with the
 * returned plan.
 */
package trep.got.world.structure.castle.road;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2382;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2756;
import net.minecraft.class_2794;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3481;
import net.minecraft.class_3485;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_7923;

import trep.got.block.GateMechanismBlock;
import trep.got.castle.WallGateClaim;
import trep.got.registry.GotBlocks;
import trep.got.world.gen.MapChunkGenerator;
import trep.got.world.map.MapImage;
import trep.got.world.map.RoadMapHelper;
import trep.got.world.structure.castle.CastleWorldgenStructurePlan;
import trep.got.world.structure.castle.DynamicCastleCoreWorldgenPlan;
import trep.got.world.structure.castle.DynamicCastleKeepPiecePlan;
import trep.got.world.structure.castle.DynamicCastleTerrainApplier;
import trep.got.world.structure.castle.DynamicCastleWallPlan;
import trep.got.world.structure.castle.DynamicCastleWorldgenFootprint;

/**
 * Holds only static methods. All state for one planning run lives in the locals of create and in
 * its PlannerContext.
 */
public final class CastleRoadNetworkPlanner {
  /**
   * Image read by MapImage.load in findCanonicalRoadTarget; pixels that RoadMapHelper.isRoadPixel
   * accepts for ROAD_COLOR count as road.
   */
  private static final String ROAD_MAP_RESOURCE = "assets/agob/map_road.png";
  private static final int ROAD_COLOR = 0xc8b76c;
  /**
   * Half the road width in blocks: materializeCells stamps a 5 by 5 square (2*2+1) around every
   * center cell, and the same value is the minimum half-width of a door corridor.
   */
  private static final int HALF_WIDTH = 2;
  /**
   * Step of the A* grid. Legs are snapped to multiples of it, so start and end share one grid and
   * can be joined by moves of ±2.
   */
  private static final int GRID = 2;
  /**
   * Blocks from a gate threshold to each apron end, outward and inward alike.
   */
  private static final int GATE_APRON = 8;
  /**
   * Blocks from a door threshold to the exterior point that road legs connect to; also the forward
   * reach of the corridor that may cross its own structure's obstacle.
   */
  private static final int BUILDING_APRON = 4;
  /**
   * Blocks added on every side of a structure box when it becomes a road obstacle.
   */
  private static final int STRUCTURE_PADDING = 3;
  /**
   * Largest ring radius, in map pixels, searched around the anchor's pixel for a road pixel.
   */
  private static final int MAX_CANONICAL_ROAD_RADIUS_PIXELS = 48;
  /**
   * Blocks of slack added around the wall and the road target when the search bounds are built.
   */
  private static final int SEARCH_MARGIN = 32;
  /**
   * Hard half-extent of the search box around the anchor, 50*32 = 1600 blocks; searchBounds clamps
   * to it.
   */
  public static final int MAX_CONNECTOR_SEARCH_RADIUS_BLOCKS = 50 * 32;
  /**
   * Cap on polls from the open queue per findPath call, stale duplicates included; reaching it
   * returns an empty path.
   */
  private static final int MAX_EXPANDED_NODES_PER_LEG = 32_768;
  /**
   * Cap on center cells in the whole network, checked before and during addLeg and before addLine
   * commits.
   */
  private static final int MAX_TOTAL_CENTER_CELLS = 16_384;
  /**
   * Longest allowed leg, summed as the Manhattan length between consecutive path points; longer
   * routes are discarded.
   */
  private static final int MAX_LEG_LENGTH_BLOCKS = 2_048;
  /**
   * Shared budget for secondary gates and building accesses in create, and the cap on the accesses
   * that discoverBuildingAccesses returns.
   */
  private static final int MAX_BRANCHES = 32;
  /**
   * Largest surface height difference between neighbouring grid cells that findPath will step
   * across.
   */
  private static final int MAX_STEP_HEIGHT = 6;
  /**
   * Open-queue order: lowest cost + heuristic first, then the smaller heuristic (closer to the
   * goal), then lower cost, then coordinates, and last the push sequence, so equal nodes always
   * pop in the same order and routes repeat exactly.
   */
  private static final Comparator<Node> NODE_ORDER =
      Comparator.comparingInt(Node::priority)
          .thenComparingInt(Node::heuristic)
          .thenComparingInt(Node::cost)
          .thenComparingInt(Node::x)
          .thenComparingInt(Node::z)
          .thenComparingLong(Node::sequence);

  private CastleRoadNetworkPlanner() {}

  /**
   * Builds the plan in a fixed order: terrain sampler, gate portals, wall bands, obstacles, door
   * accesses and road-map target, then the primary gate apron and its leg to the target, branch
   * legs for the other gates, and a leg for each door. The order matters because addLine and
   * addLeg use putIfAbsent, so the first kind written to a center keeps it, and because each later
   * branch attaches to the nearest cell already in the network.
   */
  public static CastleRoadNetworkPlan create(
      class_3218 level,
      String castleId,
      class_2338 anchor,
      int floorY,
      DynamicCastleWorldgenFootprint terrainFootprint,
      DynamicCastleWallPlan wall,
      List<WallGateClaim> gateClaims,
      DynamicCastleCoreWorldgenPlan corePlan,
      List<CastleWorldgenStructurePlan> structurePlans,
      class_3499 gateTemplate,
      class_3499 wallTemplate,
      class_3499 cornerTemplate
  ) {
    // Missing core inputs give the shared EMPTY plan, with no diagnostics at all.
    if (level == null || castleId == null || castleId.isBlank()
        || anchor == null || wall == null) {
      return CastleRoadNetworkPlan.EMPTY;
    }
    // Every helper appends to this list, and it is returned inside the plan, including on the
    // early exits below.
    List<String> diagnostics = new ArrayList<>();
    TerrainSampler terrain = terrainSampler(
        level,
        terrainFootprint,
        floorY,
        diagnostics
    );
    List<CastleRoadPortal> portals = discoverGatePortals(
        gateClaims,
        gateTemplate,
        wall,
        floorY,
        diagnostics
    );
    // Without a usable gate no road can start, so the plan carries only the diagnostics.
    if (portals.isEmpty()) {
      diagnostics.add("no_valid_gate_aperture");
      return new CastleRoadNetworkPlan(
          HALF_WIDTH,
          GRID,
          portals,
          List.of(),
          Map.of(),
          diagnostics
      );
    }
    // Wall bands need the rotated sizes of both templates; without them blocking cannot be judged,
    // so routing stops here while the discovered portals are still returned.
    if (wallTemplate == null || cornerTemplate == null) {
      diagnostics.add("wall_template_contract_unavailable");
      return new CastleRoadNetworkPlan(
          HALF_WIDTH,
          GRID,
          portals,
          List.of(),
          Map.of(),
          diagnostics
      );
    }

    List<CastleRoadBounds> wallBands = collectWallBands(
        wall,
        wallTemplate,
        cornerTemplate
    );
    // Obstacles are built before accesses because hasClearApron rejects a door whose corridor
    // meets any other structure's padded box.
    List<RoadObstacle> obstacles = collectStructureObstacles(
            level.method_14183(),
            corePlan,
            structurePlans
    );
    List<CastleRoadAccess> accesses = discoverBuildingAccesses(
        level.method_14183(),
        corePlan,
        structurePlans,
        obstacles,
        wallBands,
        diagnostics
    );
    // Distances are measured to portal exteriors rather than to the anchor, so the target favours
    // road pixels near some gate; it may be null.
    RoadPoint canonical = findCanonicalRoadTarget(anchor, portals);
    // The search bounds depend on the road target, so the context can only be built after the map
    // lookup.
    PlannerContext context = new PlannerContext(
        wall,
        portals,
        accesses,
        wallBands,
        obstacles,
        terrain,
        searchBounds(anchor, wall, canonical)
    );

    // Keyed by key(x, z). Insertion order is kept, which fixes the order of the nearest-point
    // scans and of materializeCells.
    LinkedHashMap<Long, CenterCell> centers = new LinkedHashMap<>();
    // With no road target, the gate nearest the anchor becomes primary.
    CastleRoadPortal primary = selectPrimaryPortal(
        portals,
        canonical == null ? anchor : canonical.pos()
    );
    // The primary apron goes in first, so its centers stay GATE_APRON where the connecting leg
    // later overlaps them.
    addLine(
        centers,
        primary.exteriorCenter(),
        primary.interiorCenter(),
        context,
        CastleRoadCell.Kind.GATE_APRON,
        primary.id(),
        diagnostics
    );
    if (canonical != null) {
      // Seeds the path noise from the castle id, so a rerun for the same castle gives the same
      // route.
      addLeg(
          centers,
          canonical,
          point(primary.exteriorCenter()),
          context,
          castleId.hashCode() ^ 0x524f4144L,
          "canonical_to_" + primary.id(),
          diagnostics
      );
    } else {
      diagnostics.add("canonical_road_target_missing");
    }

    // Counts secondary gates and building accesses together against MAX_BRANCHES.
    int branches = 0;
    for (CastleRoadPortal portal : portals) {
      if (portal == primary) {
        continue;
      }
      // The check sees the count before this portal, so exactly MAX_BRANCHES branches are
      // admitted; gates beyond that stop the loop without a diagnostic.
      if (branches++ >= MAX_BRANCHES) {
        break;
      }
      // Only network cells inside the wall chunks qualify, so each secondary gate joins the
      // network from its interior side.
      RoadPoint target = nearestNetworkPoint(
          point(portal.interiorCenter()),
          centers.values(),
          true,
          context
      );
      // A null target, meaning no inside cell exists yet, skips the leg, but the gate's own apron
      // is still laid.
      if (target != null) {
        addLeg(
            centers,
            point(portal.interiorCenter()),
            target,
            context,
            anchor.method_10063() ^ portal.id().hashCode(),
            portal.id() + "_branch",
            diagnostics
        );
      }
      // Laid after the branch leg, so where the two meet the earlier ROUTE center keeps its kind.
      addLine(
          centers,
          portal.exteriorCenter(),
          portal.interiorCenter(),
          context,
          CastleRoadCell.Kind.GATE_APRON,
          portal.id(),
          diagnostics
      );
    }
    // Uses the same counter, so the accesses get whatever budget the gates left.
    for (CastleRoadAccess access : accesses) {
      if (branches++ >= MAX_BRANCHES) {
        diagnostics.add("branch_budget_exhausted:" + access.id());
        break;
      }
      // Doors inside the wall connect to inside cells and doors outside connect to outside cells,
      // so no door leg has to cross the wall.
      boolean inside = context.insideWall(
          access.exteriorCenter().method_10263(),
          access.exteriorCenter().method_10260()
      );
      RoadPoint target = nearestNetworkPoint(
          point(access.exteriorCenter()),
          centers.values(),
          inside,
          context
      );
      if (target != null) {
        addLeg(
            centers,
            point(access.exteriorCenter()),
            target,
            context,
            anchor.method_10063() ^ access.id().hashCode(),
            access.id(),
            diagnostics
        );
      }
      // Short line from the door threshold out to its exterior point, tagged BUILDING_APRON.
      addLine(
          centers,
          access.threshold(),
          access.exteriorCenter(),
          context,
          CastleRoadCell.Kind.BUILDING_APRON,
          access.id(),
          diagnostics
      );
    }

    // Center cells become widened, chunk-grouped road cells only after every leg and line is in.
    Map<Long, List<CastleRoadCell>> cells = materializeCells(
        centers.values(),
        context
    );
    return new CastleRoadNetworkPlan(
        HALF_WIDTH,
        GRID,
        portals,
        accesses,
        cells,
        diagnostics
    );
  }

  /**
   * Turns each gate claim into a portal. It infers the wall side, places the gate template with
   * that side's rotation to list its gate mechanism blocks, and requires them to form one straight
   * row across the opening. The middle of the row at floorY becomes the threshold and its span
   * becomes the width, with apron ends GATE_APRON blocks to either side. Claims that fail either
   * test are skipped with a diagnostic; the rest are returned in north, east, south, west order.
   */
  private static List<CastleRoadPortal> discoverGatePortals(
      List<WallGateClaim> claims,
      class_3499 gateTemplate,
      DynamicCastleWallPlan wall,
      int floorY,
      List<String> diagnostics
  ) {
    // A missing template or no claims means no portals, and create then reports
    // no_valid_gate_aperture.
    if (gateTemplate == null || claims == null || claims.isEmpty()) {
      return List.of();
    }
    List<CastleRoadPortal> portals = new ArrayList<>();
    for (WallGateClaim claim : claims) {
      class_2350 side = inferWallSide(claim.footprint(), wall);
      if (side == null) {
        diagnostics.add("ambiguous_gate_side:" + claim.pointOfInterest().method_23854());
        continue;
      }
      class_2470 rotation = rotationFor(side);
      class_3492 settings = new class_3492()
          .method_15123(rotation)
          .method_15125(class_2415.field_11302);
      // Only mechanism states that have a FACING property take part; sorting by y, x, z fixes
      // which one validMechanismLine uses as the reference.
      List<class_3499.class_3501> mechanisms =
          gateTemplate.method_15165(claim.origin(), settings, GotBlocks.GATE_MECHANISM, true)
              .stream()
              .filter(info -> info.comp_1342().method_28498(GateMechanismBlock.FACING))
              .sorted(Comparator.<class_3499.class_3501>comparingInt(
                      info -> info.comp_1341().method_10264())
                  .thenComparingInt(info -> info.comp_1341().method_10263())
                  .thenComparingInt(info -> info.comp_1341().method_10260()))
              .toList();
      if (mechanisms.isEmpty() || !validMechanismLine(mechanisms, side)) {
        diagnostics.add("invalid_gate_aperture:" + side.method_15434());
        continue;
      }
      int minCross = mechanisms.stream()
          .mapToInt(info -> crossCoordinate(info.comp_1341(), side))
          .min()
          .orElseThrow();
      int maxCross = mechanisms.stream()
          .mapToInt(info -> crossCoordinate(info.comp_1341(), side))
          .max()
          .orElseThrow();
      // Integer average of the normal coordinate; validMechanismLine has already made them all
      // equal, so this is that shared value.
      int normal = mechanisms.stream()
          .mapToInt(info -> normalCoordinate(info.comp_1341(), side))
          .sum() / mechanisms.size();
      // Middle of the cross span, rounding toward the low side on even widths: min 10 and max 13
      // give 11.
      int center = minCross + (maxCross - minCross) / 2;
      class_2338 threshold = side.method_10166() == class_2350.class_2351.field_11051
          ? new class_2338(center, floorY, normal)
          : new class_2338(normal, floorY, center);
      int width = maxCross - minCross + 1;
      // The aperture spans the mechanism row across the wall and the claim footprint's full extent
      // along the wall normal, so the whole wall thickness is passable there.
      CastleRoadBounds aperture = side.method_10166() == class_2350.class_2351.field_11051
          ? new CastleRoadBounds(
              minCross,
              claim.footprint().method_35417(),
              maxCross,
              claim.footprint().method_35420()
          )
          : new CastleRoadBounds(
              claim.footprint().method_35415(),
              minCross,
              claim.footprint().method_35418(),
              maxCross
          );
      // The exterior lies GATE_APRON blocks out along the side, and the interior lies the same
      // distance back along the opposite direction.
      portals.add(new CastleRoadPortal(
          "gate_" + side.method_15434(),
          side,
          width,
          GATE_APRON,
          threshold,
          threshold.method_10079(side.method_10153(), GATE_APRON),
          threshold.method_10079(side, GATE_APRON),
          aperture
      ));
    }
    // Sorted so that portal order, and with it branch order and budget use, does not depend on
    // claim order.
    return portals.stream()
        .sorted(Comparator.comparingInt(portal -> directionOrder(portal.outwardFacing())))
        .toList();
  }

  /**
   * Accepts the mechanisms only if they share the first one's normal coordinate and y, each FACING
   * lies on the side's axis, and their cross coordinates form a gap-free run of at least three.
   * Example: cross values 4, 5, 6 pass (size 3 = 6 - 4 + 1), while 4, 5, 7 fail the contiguity
   * test. Needs a non-empty list, which the caller checks first.
   */
  private static boolean validMechanismLine(
      List<class_3499.class_3501> mechanisms,
      class_2350 side
  ) {
    int normal = normalCoordinate(mechanisms.getFirst().comp_1341(), side);
    int y = mechanisms.getFirst().comp_1341().method_10264();
    class_2350.class_2351 requiredAxis = side.method_10166();
    Set<Integer> cross = new HashSet<>();
    for (class_3499.class_3501 info : mechanisms) {
      if (normalCoordinate(info.comp_1341(), side) != normal
          || info.comp_1341().method_10264() != y
          || info.comp_1342()
          .method_11654(GateMechanismBlock.FACING)
          .method_10166()
          != requiredAxis) {
        return false;
      }
      cross.add(crossCoordinate(info.comp_1341(), side));
    }
    // The 0 and -1 fallbacks apply only to an empty set, where size 0 fails the >= 3 test anyway.
    int min = cross.stream().mapToInt(Integer::intValue).min().orElse(0);
    int max = cross.stream().mapToInt(Integer::intValue).max().orElse(-1);
    return cross.size() >= 3 && cross.size() == max - min + 1;
  }

  /**
   * Finds at most one door access for the castle core and one for each extra structure plan. The
   * core is treated as one assembly: its keep pieces, each placed unrotated at templateOrigin plus
   * the piece offset, or else its single claim template, with the structureBounds box as the
   * access bounds. Templates the manager cannot load are skipped without a diagnostic. Results are
   * sorted by id and trimmed to MAX_BRANCHES.
   */
  private static List<CastleRoadAccess> discoverBuildingAccesses(
      class_3485 manager,
      DynamicCastleCoreWorldgenPlan corePlan,
      List<CastleWorldgenStructurePlan> structurePlans,
      List<RoadObstacle> obstacles,
      List<CastleRoadBounds> wallBands,
      List<String> diagnostics
  ) {
    List<CastleRoadAccess> accesses = new ArrayList<>();
    if (corePlan != null) {
      List<TemplateComponent> parts = new ArrayList<>();
      // Keep pieces take precedence over claimTemplateId whenever the core uses a keep.
      if (corePlan.usesCastleKeep() && corePlan.keepPieces() != null) {
        for (DynamicCastleKeepPiecePlan piece : corePlan.keepPieces()) {
          class_3499 template = manager.method_15094(
              piece.structureId()
          ).orElse(null);
          if (template == null) {
            continue;
          }
          class_2338 origin = corePlan.templateOrigin().method_10081(piece.offset());
          class_3341 box = template.method_27267(
              origin,
              class_2470.field_11467,
              class_2338.field_10980,
              class_2415.field_11302
          );
          parts.add(new TemplateComponent(
              template,
              piece.structureId().toString(),
              origin,
              class_2470.field_11467,
              CastleRoadBounds.from(box)
          ));
        }
      } else if (corePlan.claimTemplateId() != null) {
        class_3499 template = manager.method_15094(
            corePlan.claimTemplateId()
        ).orElse(null);
        if (template != null) {
          class_3341 box = template.method_27267(
              corePlan.templateOrigin(),
              class_2470.field_11467,
              class_2338.field_10980,
              class_2415.field_11302
          );
          parts.add(new TemplateComponent(
              template,
              corePlan.claimTemplateId().toString(),
              corePlan.templateOrigin(),
              class_2470.field_11467,
              CastleRoadBounds.from(box)
          ));
        }
      }
      if (!parts.isEmpty()) {
        CastleRoadBounds bounds = CastleRoadBounds.from(
            corePlan.structureBounds(manager)
        );
        // The obstacle id "core" matches the id that collectStructureObstacles gives the core,
        // which lets the door corridor pass through the core's own padded box.
        findDoorAccess(
            parts,
            "core",
            "core",
            bounds,
            obstacles,
            wallBands,
            diagnostics
        ).ifPresent(accesses::add);
      }
    }
    if (structurePlans != null) {
      for (CastleWorldgenStructurePlan plan : structurePlans) {
        // Extra structures are loaded from the agob namespace by their path.
        class_2960 id = class_2960.method_60655(
            "agob",
            plan.structurePath()
        );
        class_3499 template = manager.method_15094(id).orElse(null);
        if (template == null) {
          continue;
        }
        // Must equal the id built in collectStructureObstacles for the same plan, because
        // hasClearApron and onValidatedAccess pair accesses with obstacles by this string.
        String obstacleId = structureObstacleId(plan);
        TemplateComponent part = new TemplateComponent(
            template,
            plan.structurePath(),
            plan.placementOrigin(),
            plan.rotation(),
            CastleRoadBounds.from(plan.footprint())
        );
        findDoorAccess(
            List.of(part),
            plan.structurePath(),
            obstacleId,
            part.footprint(),
            obstacles,
            wallBands,
            diagnostics
        ).ifPresent(accesses::add);
      }
    }
    return accesses.stream()
        .sorted(Comparator.comparing(CastleRoadAccess::id))
        .limit(MAX_BRANCHES)
        .toList();
  }

  /**
   * Collects door candidates from every part, orders them by y, facing, x and z, and for each one
   * builds an access centred on the contiguous run of doors on that face, returning the first
   * whose apron is clear. The threshold is one block below the door's lower half, and the exterior
   * point is BUILDING_APRON blocks further out. The unpadded part boxes, not the obstacles, decide
   * which face a door is on.
   */
  private static Optional<CastleRoadAccess> findDoorAccess(
      List<TemplateComponent> parts,
      String structureId,
      String obstacleId,
      CastleRoadBounds assembledBounds,
      List<RoadObstacle> obstacles,
      List<CastleRoadBounds> wallBands,
      List<String> diagnostics
  ) {
    List<CastleRoadBounds> partBounds = parts.stream()
        .map(TemplateComponent::footprint)
        .toList();
    List<DoorCandidate> doors = new ArrayList<>();
    for (TemplateComponent part : parts) {
      class_3492 settings = new class_3492()
          .method_15123(part.rotation())
          .method_15125(class_2415.field_11302);
      // Scans every registered block whose default state carries the tag, ordered by registry id
      // so the candidate order is stable.
      class_7923.field_41175.method_10220()
          .filter(block -> block.method_9564().method_26164(class_3481.field_15495))
          .sorted(Comparator.comparing(block ->
              class_7923.field_41175.method_10221(block).toString()))
          .forEach(block -> collectDoorCandidates(
              part.template(),
              block,
              part.origin(),
              settings,
              partBounds,
              doors
          ));
    }
    if (doors.isEmpty()) {
      diagnostics.add("missing_validated_door:" + structureId);
      return Optional.empty();
    }
    for (DoorCandidate selected : doors.stream()
        .sorted(Comparator.comparingInt((DoorCandidate candidate) ->
                candidate.pos().method_10264())
            .thenComparingInt(candidate -> directionOrder(candidate.outward()))
            .thenComparingInt(candidate -> candidate.pos().method_10263())
            .thenComparingInt(candidate -> candidate.pos().method_10260()))
        .toList()) {
      // Cross coordinates of the doors on the same face line and at the same height, so a double
      // door widens the access.
      List<Integer> sameFace = doors.stream()
          .filter(candidate -> candidate.outward() == selected.outward())
          .filter(candidate -> normalCoordinate(candidate.pos(), selected.outward())
              == normalCoordinate(selected.pos(), selected.outward()))
          .filter(candidate -> candidate.pos().method_10264() == selected.pos().method_10264())
          .map(candidate -> crossCoordinate(candidate.pos(), selected.outward()))
          .distinct()
          .sorted()
          .toList();
      int selectedCross = crossCoordinate(selected.pos(), selected.outward());
      int minCross = selectedCross;
      int maxCross = selectedCross;
      // Grows outward from the selected door while neighbours exist: with cross values 7, 8, 9 and
      // 8 selected, the run becomes 7..9, width 3, center 8.
      while (sameFace.contains(minCross - 1)) {
        minCross--;
      }
      while (sameFace.contains(maxCross + 1)) {
        maxCross++;
      }
      int center = minCross + (maxCross - minCross) / 2;
      int normal = normalCoordinate(selected.pos(), selected.outward());
      // One below the door's lower half, the level the door stands on.
      int y = selected.pos().method_10264() - 1;
      class_2338 threshold = selected.outward().method_10166() == class_2350.class_2351.field_11051
          ? new class_2338(center, y, normal)
          : new class_2338(normal, y, center);
      class_2338 exterior = threshold.method_10079(selected.outward(), BUILDING_APRON);
      int width = maxCross - minCross + 1;
      // Id from the structure id and the packed threshold, printed unsigned so it has no minus
      // sign; it also drives the final sort of accesses.
      String id = "door_" + Integer.toUnsignedString(
          (structureId + "|" + threshold.method_10063()).hashCode()
      );
      CastleRoadAccess access = new CastleRoadAccess(
          id,
          structureId,
          obstacleId,
          assembledBounds,
          selected.outward(),
          width,
          threshold,
          exterior
      );
      // Footprint sampling starts at the first step where the door leaves the parts, so blocks
      // between the door and its face are not counted.
      if (hasClearApron(
          access,
          partBounds,
              facingExitDistance(selected.pos(), selected.outward(), partBounds),
          obstacles,
          wallBands
      )) {
        return Optional.of(access);
      }
    }
    // Reached when candidates exist but every corridor was blocked.
    diagnostics.add("blocked_door_apron:" + structureId);
    return Optional.empty();
  }

  /**
   * Adds each lower-half door in the placed template whose facing lies on a horizontal axis and
   * leads out of the assembly through a single nearest face.
   */
  private static void collectDoorCandidates(
      class_3499 template,
      class_2248 block,
      class_2338 origin,
      class_3492 settings,
      List<CastleRoadBounds> partBounds,
      List<DoorCandidate> result
  ) {
    for (class_3499.class_3501 info
        : template.method_15165(origin, settings, block, true)) {
      class_2680 state = info.comp_1342();
      // Only the lower half of a door with a horizontal facing counts.
      if (!(state.method_26204() instanceof class_2323)
          || state.method_28498(class_2741.field_12533)
          && state.method_11654(class_2741.field_12533) != class_2756.field_12607
          || !state.method_28498(class_2741.field_12481)) {
        continue;
      }
      // The door's own facing is taken as the outward direction tested below.
      class_2350 outward = state.method_11654(class_2741.field_12481);
      if (!outward.method_10166().method_10179()
          || !isUniqueExteriorFacing(
          info.comp_1341(),
          outward,
          partBounds
      )) {
        continue;
      }
      result.add(new DoorCandidate(info.comp_1341(), outward));
    }
  }

  /**
   * True when stepping along facing leaves every part within 1 or 2 blocks and no other direction
   * of the set leaves as fast or faster. Example: a door one block in from a face and eight from
   * the others has a facing distance of 1 and passes; at a footprint corner where another
   * direction also exits at 1, it fails.
   */
  private static boolean isUniqueExteriorFacing(
      class_2338 pos,
      class_2350 facing,
      List<CastleRoadBounds> partBounds
  ) {
    int facingDistance = exitDistance(pos, facing, partBounds);
    if (facingDistance <= 0 || facingDistance > 2) {
      return false;
    }
    for (class_2350 direction : class_2350.class_2353.field_11062) {
      if (direction == facing) {
        continue;
      }
      int otherDistance = exitDistance(pos, direction, partBounds);
      if (otherDistance > 0 && otherDistance <= facingDistance) {
        return false;
      }
    }
    return true;
  }

  /**
   * Steps 1 to 3 blocks along direction and returns the first step whose x and z lie outside all
   * part boxes, or -1 if all three are still inside. Only x and z are checked, so a direction that
   * changes neither never exits from inside a part.
   */
  private static int exitDistance(
      class_2338 origin,
      class_2350 direction,
      List<CastleRoadBounds> partBounds
  ) {
    for (int d = 1; d <= 3; d++) {
      class_2338 sample = origin.method_10079(direction, d);
      if (partBounds.stream().noneMatch(
          part -> part.contains(sample.method_10263(), sample.method_10260())
      )) {
        return d;
      }
    }
    return -1;
  }

  /**
   * Turns -1 into 1, so hasClearApron always starts sampling at least one block out.
   */
  private static int facingExitDistance(
      class_2338 origin,
      class_2350 direction,
      List<CastleRoadBounds> partBounds
  ) {
    return Math.max(1, exitDistance(origin, direction, partBounds));
  }

  /**
   * Rejects the access if its corridor touches a wall band or any obstacle other than its own
   * structure's. It then samples a strip half blocks to each side of the center line, from the
   * door's first exterior step out to BUILDING_APRON, and fails on any cell inside a part.
   * Example: a width 2 access gets half = max(2, 1) = 2, so each step has five samples.
   */
  private static boolean hasClearApron(
      CastleRoadAccess access,
      List<CastleRoadBounds> partBounds,
      int selectedExitDistance,
      List<RoadObstacle> obstacles,
      List<CastleRoadBounds> wallBands
  ) {
    CastleRoadBounds localApron = accessCorridor(access);
    if (wallBands.stream().anyMatch(localApron::intersects)) {
      return false;
    }
    for (RoadObstacle obstacle : obstacles) {
      // The corridor starts at the threshold, inside its own padded box, so its own obstacle is
      // skipped here; onValidatedAccess exempts the same area during routing.
      if (obstacle.id().equals(access.obstacleId())) {
        continue;
      }
      if (obstacle.intersects(localApron)) {
        return false;
      }
    }
    int half = Math.max(HALF_WIDTH, access.width() / 2);
    for (int d = selectedExitDistance; d <= BUILDING_APRON; d++) {
      class_2338 center = access.threshold().method_10079(access.outwardFacing(), d);
      for (int cross = -half; cross <= half; cross++) {
        class_2338 sample = center.method_10079(
            access.outwardFacing().method_10170(),
            cross
        );
        if (partBounds.stream().anyMatch(
            part -> part.contains(sample.method_10263(), sample.method_10260())
        )) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Axis-aligned box from the threshold to the exterior point, widened by half on every side.
   * Example: threshold x 10, z 20, exterior x 10, z 24 and width 1 give half 2, so the box is x
   * 8..12, z 18..26.
   */
  private static CastleRoadBounds accessCorridor(
      CastleRoadAccess access
  ) {
    int half = Math.max(HALF_WIDTH, access.width() / 2);
    return new CastleRoadBounds(
        Math.min(access.threshold().method_10263(), access.exteriorCenter().method_10263()) - half,
        Math.min(access.threshold().method_10260(), access.exteriorCenter().method_10260()) - half,
        Math.max(access.threshold().method_10263(), access.exteriorCenter().method_10263()) + half,
        Math.max(access.threshold().method_10260(), access.exteriorCenter().method_10260()) + half
    );
  }

  /**
   * Builds padded obstacles. The core becomes one obstacle named "core", made of each loadable
   * keep-piece box, or of the whole structureBounds when no keep is used or no piece loaded. Each
   * structure plan becomes one obstacle from its footprint. Every box grows by STRUCTURE_PADDING.
   */
  private static List<RoadObstacle> collectStructureObstacles(
      class_3485 manager,
      DynamicCastleCoreWorldgenPlan corePlan,
      List<CastleWorldgenStructurePlan> structurePlans
  ) {
    List<RoadObstacle> obstacles = new ArrayList<>();
    if (corePlan != null) {
      List<CastleRoadBounds> coreBounds = new ArrayList<>();
      if (corePlan.usesCastleKeep() && corePlan.keepPieces() != null) {
        for (DynamicCastleKeepPiecePlan piece : corePlan.keepPieces()) {
          class_3499 template = manager.method_15094(
              piece.structureId()
          ).orElse(null);
          if (template == null) {
            continue;
          }
          class_2338 origin = corePlan.templateOrigin().method_10081(piece.offset());
          coreBounds.add(CastleRoadBounds.from(template.method_27267(
              origin,
              class_2470.field_11467,
              class_2338.field_10980,
              class_2415.field_11302
          )).expand(STRUCTURE_PADDING));
        }
      }
      if (coreBounds.isEmpty()) {
        coreBounds.add(CastleRoadBounds.from(corePlan.structureBounds(manager))
            .expand(STRUCTURE_PADDING));
      }
      obstacles.add(new RoadObstacle(
          "core",
          List.copyOf(coreBounds)
      ));
    }
    if (structurePlans != null) {
      for (CastleWorldgenStructurePlan plan : structurePlans) {
        obstacles.add(new RoadObstacle(
            structureObstacleId(plan),
            List.of(CastleRoadBounds.from(plan.footprint())
                .expand(STRUCTURE_PADDING))
        ));
      }
    }
    return List.copyOf(obstacles);
  }

  /**
   * The path plus the packed placement origin, so two placements of one template get distinct ids.
   */
  private static String structureObstacleId(
      CastleWorldgenStructurePlan plan
  ) {
    return "structure|"
        + plan.structurePath()
        + "|"
        + plan.placementOrigin().method_10063();
  }

  /**
   * Builds wall keep-out boxes from the interior chunk set. Every interior chunk edge with no
   * interior neighbour gets a band as deep as the wall template rotated for that side, and each
   * chunk-grid vertex with one or three interior chunks around it gets a corner-template box
   * centred on the vertex. Example: chunk (2, -1) spans x 32..47, z -16..-1; with a north depth of
   * 5 and no interior chunk at (2, -2), its north band is z -16..-12.
   */
  private static List<CastleRoadBounds> collectWallBands(
      DynamicCastleWallPlan wall,
      class_3499 wallTemplate,
      class_3499 cornerTemplate
  ) {
    List<CastleRoadBounds> bands = new ArrayList<>();
    // North and south read the rotated template's z span (method_14663), and west and east read
    // its x span (method_35414), each from the template placed with that side's rotation.
    int northDepth = templateBounds(wallTemplate, rotationFor(class_2350.field_11043))
        .method_14663();
    int southDepth = templateBounds(wallTemplate, rotationFor(class_2350.field_11035))
        .method_14663();
    int westWidth = templateBounds(wallTemplate, rotationFor(class_2350.field_11039))
        .method_35414();
    int eastWidth = templateBounds(wallTemplate, rotationFor(class_2350.field_11034))
        .method_35414();
    for (long packed : wall.interiorChunkKeys()) {
      int chunkX = class_1923.method_8325(packed);
      int chunkZ = class_1923.method_8332(packed);
      int minX = chunkX << 4;
      int minZ = chunkZ << 4;
      int maxX = minX + 15;
      int maxZ = minZ + 15;
      if (!wall.interiorChunkKeys().contains(class_1923.method_8331(chunkX, chunkZ - 1))) {
        bands.add(new CastleRoadBounds(minX, minZ, maxX, minZ + northDepth - 1));
      }
      if (!wall.interiorChunkKeys().contains(class_1923.method_8331(chunkX, chunkZ + 1))) {
        bands.add(new CastleRoadBounds(minX, maxZ - southDepth + 1, maxX, maxZ));
      }
      if (!wall.interiorChunkKeys().contains(class_1923.method_8331(chunkX - 1, chunkZ))) {
        bands.add(new CastleRoadBounds(minX, minZ, minX + westWidth - 1, maxZ));
      }
      if (!wall.interiorChunkKeys().contains(class_1923.method_8331(chunkX + 1, chunkZ))) {
        bands.add(new CastleRoadBounds(maxX - eastWidth + 1, minZ, maxX, maxZ));
      }
    }
    // Corner pieces sit on chunk-grid vertices, each vertex handled once.
    Set<Long> corners = new HashSet<>();
    for (long packed : wall.interiorChunkKeys()) {
      int chunkX = class_1923.method_8325(packed);
      int chunkZ = class_1923.method_8332(packed);
      for (int vx = chunkX; vx <= chunkX + 1; vx++) {
        for (int vz = chunkZ; vz <= chunkZ + 1; vz++) {
          if (!corners.add(key(vx, vz))) {
            continue;
          }
          class_2470 rotation = cornerRotation(wall.interiorChunkKeys(), vx, vz);
          if (rotation == null) {
            continue;
          }
          class_3341 box = templateBounds(cornerTemplate, rotation);
          // Centres the box on the vertex block coordinate: a 7-wide span at vertex 2 gives minX
          // 32 - 3 = 29, covering 29..35.
          int minX = (vx << 4) - box.method_35414() / 2;
          int minZ = (vz << 4) - box.method_14663() / 2;
          bands.add(new CastleRoadBounds(
              minX,
              minZ,
              minX + box.method_35414() - 1,
              minZ + box.method_14663() - 1
          ));
        }
      }
    }
    return List.copyOf(bands);
  }

  /**
   * Box of the template placed at class_2338.field_10980 with the given rotation and mirror
   * class_2415.field_11302; callers use only its spans.
   */
  private static class_3341 templateBounds(class_3499 template, class_2470 rotation) {
    return template.method_27267(
        class_2338.field_10980,
        rotation,
        class_2338.field_10980,
        class_2415.field_11302
    );
  }

  /**
   * Scans square rings of map pixels around the anchor's pixel and keeps the road pixel whose
   * centre is nearest to any portal exterior, with ties going to the smaller x, then z. A
   * coordinate's pixel is floorDiv(c + 48000, 32), and a pixel maps back to (p - 1500) * 32 + 16,
   * so anchor x 0 gives pixel 1500 and returns x 16. Returns null if no road pixel lies within the
   * radius.
   */
  private static RoadPoint findCanonicalRoadTarget(
      class_2338 anchor,
      List<CastleRoadPortal> portals
  ) {
    MapImage image = MapImage.load(ROAD_MAP_RESOURCE);
    int centerPixelX = Math.floorDiv(anchor.method_10263() + 48_000, 32);
    int centerPixelZ = Math.floorDiv(anchor.method_10260() + 48_000, 32);
    RoadPoint best = null;
    long bestDistance = Long.MAX_VALUE;
    // After a hit the scan still finishes its ring and stops only after a ring of radius 2 or
    // more, so a hit at radius 0 or 1 can be replaced by a pixel at radius 2 that lies nearer a
    // gate.
    for (int radius = 0; radius <= MAX_CANONICAL_ROAD_RADIUS_PIXELS; radius++) {
      for (int z = centerPixelZ - radius; z <= centerPixelZ + radius; z++) {
        for (int x = centerPixelX - radius; x <= centerPixelX + radius; x++) {
          // Only the ring at the current radius is scanned.
          if (radius > 0
              && Math.abs(x - centerPixelX) != radius
              && Math.abs(z - centerPixelZ) != radius) {
            continue;
          }
          if (!RoadMapHelper.isRoadPixel(image, x, z, ROAD_COLOR)) {
            continue;
          }
          int worldX = (x - 1500) * 32 + 16;
          int worldZ = (z - 1500) * 32 + 16;
          // With no portals every distance would be Long.MAX_VALUE; create calls this only after
          // portals exist.
          long distance = portals.stream()
              .mapToLong(portal -> squaredDistance(
                  worldX,
                  worldZ,
                  portal.exteriorCenter().method_10263(),
                  portal.exteriorCenter().method_10260()
              ))
              .min()
              .orElse(Long.MAX_VALUE);
          if (distance < bestDistance
              || distance == bestDistance
              && compareCoordinates(worldX, worldZ, best) < 0) {
            bestDistance = distance;
            // y is 0 here; snap in addLeg replaces it with the surface height.
            best = new RoadPoint(worldX, 0, worldZ);
          }
        }
      }
      if (best != null && radius > 1) {
        break;
      }
    }
    return best;
  }

  /**
   * Snaps both ends to the grid, runs findPath, checks the summed length, and writes the path as
   * ROUTE centers with surface heights. Unlike addLine, a leg that hits the cell budget partway
   * keeps the cells already written. Returns false with a diagnostic on a budget, routing or
   * length failure; create ignores the result.
   */
  private static boolean addLeg(
      LinkedHashMap<Long, CenterCell> centers,
      RoadPoint rawStart,
      RoadPoint rawEnd,
      PlannerContext context,
      long seed,
      String id,
      List<String> diagnostics
  ) {
    if (centers.size() >= MAX_TOTAL_CENTER_CELLS) {
      diagnostics.add("network_cell_budget_exhausted:" + id);
      return false;
    }
    RoadPoint start = snap(rawStart, context);
    RoadPoint end = snap(rawEnd, context);
    List<RoadPoint> path = findPath(start, end, context, seed);
    if (path.isEmpty()) {
      diagnostics.add("route_failed:" + id);
      return false;
    }
    int length = 0;
    // Consecutive points are GRID apart, so each step adds 2; a path of 1025 points measures 2048
    // and is the longest one accepted.
    for (int i = 1; i < path.size(); i++) {
      length += manhattan(path.get(i - 1), path.get(i));
    }
    if (length > MAX_LEG_LENGTH_BLOCKS) {
      diagnostics.add("route_length_exceeded:" + id);
      return false;
    }
    for (RoadPoint point : path) {
      if (centers.size() >= MAX_TOTAL_CENTER_CELLS) {
        diagnostics.add("network_cell_budget_exhausted:" + id);
        break;
      }
      // Existing centers keep their kind, so a leg never overwrites an apron cell.
      centers.putIfAbsent(key(point.x(), point.z()), new CenterCell(
          point.x(),
          context.surfaceY(point.x(), point.z()),
          point.z(),
          CastleRoadCell.Kind.ROUTE
      ));
    }
    return true;
  }

  /**
   * A* over GRID-spaced cells in four directions. A step costs 10 + 6·dy² plus 0..3 of noise, so a
   * flat step costs 10 to 13 and a 2-block climb costs 34 to 37; steps over MAX_STEP_HEIGHT are
   * not taken. The heuristic of 5 × Manhattan distance never exceeds the remaining cost, since
   * each 2-block step costs at least 10. Both ends must be grid-aligned and unblocked, which snap
   * provides; otherwise, or once the poll cap is reached, the result is empty.
   */
  private static List<RoadPoint> findPath(
      RoadPoint start,
      RoadPoint end,
      PlannerContext context,
      long seed
  ) {
    if (start == null || end == null
        || context.blocked(start.x(), start.z())
        || context.blocked(end.x(), end.z())) {
      return List.of();
    }
    PriorityQueue<Node> open = new PriorityQueue<>(NODE_ORDER);
    Map<Long, Integer> bestCost = new HashMap<>();
    Map<Long, Long> cameFrom = new HashMap<>();
    Set<Long> closed = new HashSet<>();
    long sequence = 0L;
    int heuristic = manhattan(start, end);
    open.add(new Node(start.x(), start.z(), 0, heuristic, heuristic, sequence++));
    bestCost.put(key(start.x(), start.z()), 0);
    int expanded = 0;
    int[] neighbors = {
        GRID,0,
        0,GRID,
        -GRID,0,
        0,-GRID
    };
    while (!open.isEmpty() && expanded++ < MAX_EXPANDED_NODES_PER_LEG) {
      Node current = open.poll();
      long currentKey = key(current.x(), current.z());
      // Stale duplicates left in the queue after a cheaper push are dropped here.
      if (!closed.add(currentKey)) {
        continue;
      }
      if (current.x() == end.x() && current.z() == end.z()) {
        return reconstruct(cameFrom, currentKey, key(start.x(), start.z()));
      }
      int currentY = context.surfaceY(current.x(), current.z());
      for (int i = 0; i < neighbors.length; i += 2) {
        int nx = current.x() + neighbors[i];
        int nz = current.z() + neighbors[i + 1];
        if (context.blocked(nx, nz)) {
          continue;
        }
        int ny = context.surfaceY(nx, nz);
        int dy = Math.abs(ny - currentY);
        if (dy > MAX_STEP_HEIGHT) {
          continue;
        }
        int cost = 10 + dy * dy * 6 + pathNoise(seed, nx, nz);
        int candidateCost = current.cost() + cost;
        long nextKey = key(nx, nz);
        // Only a strictly cheaper route replaces a recorded cost, so among equal-cost alternatives
        // the first parent is kept.
        if (bestCost.getOrDefault(nextKey, Integer.MAX_VALUE) <= candidateCost) {
          continue;
        }
        bestCost.put(nextKey, candidateCost);
        cameFrom.put(nextKey, currentKey);
        // manhattan ignores the y passed in.
        int nextHeuristic = manhattan(
            new RoadPoint(nx, ny, nz),
            end
        ) * 5;
        open.add(new Node(
            nx,
            nz,
            candidateCost,
            nextHeuristic,
            candidateCost + nextHeuristic,
            sequence++
        ));
      }
    }
    return List.of();
  }

  /**
   * Stamps a square of side 2·HALF_WIDTH + 1 around each center, skipping blocked columns, and
   * gives each cell its Chebyshev distance from the center and the center's kind. Where stamps
   * overlap, the cell whose kind has the higher ordinal is kept; on a tie the first stamp, with
   * its distance, stays. Cells are then sorted by x and z and grouped under chunk keys, so each
   * chunk's list is in x, z order.
   */
  private static Map<Long, List<CastleRoadCell>> materializeCells(
      Collection<CenterCell> centers,
      PlannerContext context
  ) {
    Map<Long, CastleRoadCell> unique = new LinkedHashMap<>();
    for (CenterCell center : centers) {
      for (int dx = -HALF_WIDTH; dx <= HALF_WIDTH; dx++) {
        for (int dz = -HALF_WIDTH; dz <= HALF_WIDTH; dz++) {
          int x = center.x() + dx;
          int z = center.z() + dz;
          if (context.blocked(x, z)) {
            continue;
          }
          int distance = Math.max(Math.abs(dx), Math.abs(dz));
          CastleRoadCell cell = new CastleRoadCell(
              x,
              context.surfaceY(x, z),
              z,
              distance,
              center.kind()
          );
          unique.merge(
              key(x, z),
              cell,
              (left, right) -> left.kind().ordinal() >= right.kind().ordinal()
                  ? left
                  : right
          );
        }
      }
    }
    Map<Long, List<CastleRoadCell>> byChunk = new LinkedHashMap<>();
    unique.values().stream()
        .sorted(Comparator.comparingInt(CastleRoadCell::x)
            .thenComparingInt(CastleRoadCell::z))
        .forEach(cell -> byChunk.computeIfAbsent(
            class_1923.method_8331(
                Math.floorDiv(cell.x(), 16),
                Math.floorDiv(cell.z(), 16)
            ),
            ignored -> new ArrayList<>()
        ).add(cell));
    return byChunk;
  }

  /**
   * Walks from from to to one block at a time, moving x and z each by its sign until it matches,
   * which gives a diagonal followed by a straight run. The line is all or nothing: a blocked cell
   * or an over-budget total adds no cells. Example: from (0, 0) to (3, 1) it visits (0, 0), (1,
   * 1), (2, 1), (3, 1).
   */
  private static boolean addLine(
      Map<Long, CenterCell> centers,
      class_2338 from,
      class_2338 to,
      PlannerContext context,
      CastleRoadCell.Kind kind,
      String id,
      List<String> diagnostics
  ) {
    List<CenterCell> pending = new ArrayList<>();
    int x = from.method_10263();
    int z = from.method_10260();
    int dx = Integer.compare(to.method_10263(), x);
    int dz = Integer.compare(to.method_10260(), z);
    while (true) {
      if (context.blocked(x, z)) {
        diagnostics.add("apron_blocked:" + id);
        return false;
      }
      pending.add(new CenterCell(x, context.surfaceY(x, z), z, kind));
      if (x == to.method_10263() && z == to.method_10260()) {
        break;
      }
      if (x != to.method_10263()) {
        x += dx;
      }
      if (z != to.method_10260()) {
        z += dz;
      }
    }
    // Compared against the full pending size even though putIfAbsent may add fewer cells, so a
    // line that overlaps existing centers can still be refused near the limit.
    if (centers.size() + pending.size() > MAX_TOTAL_CENTER_CELLS) {
      diagnostics.add("network_cell_budget_exhausted:" + id);
      return false;
    }
    pending.forEach(cell -> centers.putIfAbsent(key(cell.x(), cell.z()), cell));
    return true;
  }

  /**
   * Returns a per-column sampler that gives the planned surface height from
   * DynamicCastleTerrainApplier on top of the generator's natural ground, and a water flag from
   * surfaceFluidBlocks. Other generators get a fallback that reports floorY and water for every
   * column; since water blocks, every line and leg then fails.
   */
  private static TerrainSampler terrainSampler(
      class_3218 level,
      DynamicCastleWorldgenFootprint terrainFootprint,
      int floorY,
      List<String> diagnostics
  ) {
    class_2794 generator = level.method_14178().method_12129();
    if (!(generator instanceof MapChunkGenerator mapGenerator)) {
      diagnostics.add("terrain_estimator_unavailable");
      return (x, z) -> new TerrainSample(floorY, true);
    }
    MapChunkGenerator.NaturalSurfaceSampler naturalSurfaces = mapGenerator
        .naturalSurfaceSampler();
    return (x, z) -> {
      MapChunkGenerator.NaturalSurfaceSample naturalSurface = naturalSurfaces
          .sample(x, z);
      int naturalSurfaceY = naturalSurface.groundY();
      int plannedY = DynamicCastleTerrainApplier.plannedSurfaceY(
          terrainFootprint,
          floorY,
          naturalSurfaceY,
          level.method_31607(),
          x,
          z
      );
      boolean water = surfaceFluidBlocks(
          naturalSurface,
          terrainFootprint,
          floorY,
          level.method_31607(),
          x,
          z
      );
      return new TerrainSample(plannedY, water);
    };
  }

  /**
   * A column blocks when there is no sample, or when fluid sits on the natural surface and the
   * castle terrain does not replace that surface there. && binds tighter than ||, so a null sample
   * ends the test before any field is read.
   */
  private static boolean surfaceFluidBlocks(
      MapChunkGenerator.NaturalSurfaceSample naturalSurface,
      DynamicCastleWorldgenFootprint footprint,
      int floorY,
      int minBuildHeight,
      int x,
      int z
  ) {
    return naturalSurface == null
        || naturalSurface.surfaceFluidOccupied()
        && !DynamicCastleTerrainApplier.replacesSurface(
            footprint,
            floorY,
            naturalSurface.groundY(),
            minBuildHeight,
            x,
            z
        );
  }

  /**
   * Runs fixed cases through surfaceFluidBlocks and plannedSurfaceY: fluid at x 32 must block,
   * fluid at x 31 must be cleared by the footprint, the dry sample must stay open, and planned
   * heights at x 15 and x 16 must both be 70 and repeat on a second call. Throws
   * IllegalStateException carrying the record if any check fails, and otherwise returns it.
   */
  public static TerrainSampleContractAudit auditTerrainSampleContract() {
    DynamicCastleWorldgenFootprint footprint =
        new DynamicCastleWorldgenFootprint(
            class_2338.field_10980,
            new class_2382(16, 1, 16),
            28
        );
    MapChunkGenerator.NaturalSurfaceSample oasisWater =
        new MapChunkGenerator.NaturalSurfaceSample(
            66,
            class_2246.field_10102.method_9564(),
            true,
            class_2246.field_10382.method_9564(),
            69
        );
    MapChunkGenerator.NaturalSurfaceSample drySeaLevel =
        new MapChunkGenerator.NaturalSurfaceSample(
            63,
            class_2246.field_10219.method_9564(),
            false,
            class_2246.field_10124.method_9564(),
            63
        );
    boolean oasisOutside = surfaceFluidBlocks(
        oasisWater,
        footprint,
        70,
        -64,
        32,
        8
    );
    boolean oasisOwnedVolume = surfaceFluidBlocks(
        oasisWater,
        footprint,
        70,
        -64,
        31,
        8
    );
    boolean drySeaLevelOpen = !surfaceFluidBlocks(
        drySeaLevel,
        footprint,
        70,
        -64,
        32,
        8
    );
    int westSurface = DynamicCastleTerrainApplier.plannedSurfaceY(
        footprint,
        70,
        64,
        -64,
        15,
        8
    );
    int eastSurface = DynamicCastleTerrainApplier.plannedSurfaceY(
        footprint,
        70,
        64,
        -64,
        16,
        8
    );
    boolean deterministicSeam = westSurface == 70
        && eastSurface == 70
        && westSurface == DynamicCastleTerrainApplier.plannedSurfaceY(
            footprint,
            70,
            64,
            -64,
            15,
            8
        )
        && eastSurface == DynamicCastleTerrainApplier.plannedSurfaceY(
            footprint,
            70,
            64,
            -64,
            16,
            8
        );
    TerrainSampleContractAudit audit = new TerrainSampleContractAudit(
        oasisOutside,
        !oasisOwnedVolume,
        drySeaLevelOpen,
        deterministicSeam
    );
    if (!audit.passes()) {
      throw new IllegalStateException(
          "Castle road terrain-sample contract failed: " + audit
      );
    }
    return audit;
  }

  /**
   * Box covering the outer wall and the road target plus SEARCH_MARGIN, clamped to
   * MAX_CONNECTOR_SEARCH_RADIUS_BLOCKS around the anchor. Example: anchor x 0, wall x -40..39 and
   * target x 500 give minX = max(-1600, -72) = -72 and maxX = min(1600, 532) = 532.
   */
  private static SearchBounds searchBounds(
      class_2338 anchor,
      DynamicCastleWallPlan wall,
      RoadPoint canonical
  ) {
    int targetX = canonical == null ? anchor.method_10263() : canonical.x();
    int targetZ = canonical == null ? anchor.method_10260() : canonical.z();
    int minX = Math.max(
        anchor.method_10263() - MAX_CONNECTOR_SEARCH_RADIUS_BLOCKS,
        Math.min(wall.outerMinX(), targetX) - SEARCH_MARGIN
    );
    int maxX = Math.min(
        anchor.method_10263() + MAX_CONNECTOR_SEARCH_RADIUS_BLOCKS,
        Math.max(wall.outerMinX() + wall.outerWidth() - 1, targetX) + SEARCH_MARGIN
    );
    int minZ = Math.max(
        anchor.method_10260() - MAX_CONNECTOR_SEARCH_RADIUS_BLOCKS,
        Math.min(wall.outerMinZ(), targetZ) - SEARCH_MARGIN
    );
    int maxZ = Math.min(
        anchor.method_10260() + MAX_CONNECTOR_SEARCH_RADIUS_BLOCKS,
        Math.max(wall.outerMinZ() + wall.outerDepth() - 1, targetZ) + SEARCH_MARGIN
    );
    return new SearchBounds(minX, minZ, maxX, maxZ);
  }

  /**
   * Closest network center on the requested side of the wall by squared horizontal distance, with
   * ties going to the smaller x, then z; null when no center is on that side.
   */
  private static RoadPoint nearestNetworkPoint(
      RoadPoint point,
      Collection<CenterCell> network,
      boolean inside,
      PlannerContext context
  ) {
    return network.stream()
        .filter(cell -> context.insideWall(cell.x(), cell.z()) == inside)
        .map(cell -> new RoadPoint(cell.x(), cell.y(), cell.z()))
        .min(Comparator.comparingLong((RoadPoint candidate) -> squaredDistance(
                point.x(),
                point.z(),
                candidate.x(),
                candidate.z()
            ))
            .thenComparingInt(RoadPoint::x)
            .thenComparingInt(RoadPoint::z))
        .orElse(null);
  }

  /**
   * Portal whose exterior is nearest the target, with ties broken by id; the list must not be
   * empty.
   */
  private static CastleRoadPortal selectPrimaryPortal(
      List<CastleRoadPortal> portals,
      class_2338 target
  ) {
    return portals.stream()
        .min(Comparator.comparingLong((CastleRoadPortal portal) -> squaredDistance(
                portal.exteriorCenter().method_10263(),
                portal.exteriorCenter().method_10260(),
                target.method_10263(),
                target.method_10260()
            ))
            .thenComparing(CastleRoadPortal::id))
        .orElseThrow();
  }

  /**
   * Follows parent links from end back to start, decoding each key into x and z, then reverses the
   * list. y is left at 0 because addLeg fills in heights. A broken chain gives an empty path.
   */
  private static List<RoadPoint> reconstruct(
      Map<Long, Long> cameFrom,
      long end,
      long start
  ) {
    List<RoadPoint> path = new ArrayList<>();
    long current = end;
    while (true) {
      path.add(new RoadPoint(
          (int) (current >> 32),
          0,
          (int) current
      ));
      if (current == start) {
        break;
      }
      Long previous = cameFrom.get(current);
      if (previous == null) {
        return List.of();
      }
      current = previous;
    }
    Collections.reverse(path);
    return path;
  }

  /**
   * Floors both coordinates to the grid (x -3 becomes floorDiv(-3, 2) * 2 = -4). If that cell is
   * blocked, it tries grid cells on square rings 1 to 4 steps out, up to 8 blocks away, and
   * returns the first free one with its surface y, or null.
   */
  private static RoadPoint snap(RoadPoint point, PlannerContext context) {
    if (point == null) {
      return null;
    }
    int x = Math.floorDiv(point.x(), GRID) * GRID;
    int z = Math.floorDiv(point.z(), GRID) * GRID;
    if (!context.blocked(x, z)) {
      return new RoadPoint(x, context.surfaceY(x, z), z);
    }
    // Search outward in grid-aligned rings for a free cell.
    for (int radius = 1; radius <= 4; radius++) {
      for (int dx = -radius; dx <= radius; dx++) {
        for (int dz = -radius; dz <= radius; dz++) {
          if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
            continue;
          }
          int sx = x + dx * GRID;
          int sz = z + dz * GRID;
          if (!context.blocked(sx, sz)) {
            return new RoadPoint(sx, context.surfaceY(sx, sz), sz);
          }
        }
      }
    }
    return null;
  }

  /**
   * Picks the wall side whose outer edge is closest to the matching edge of the footprint: min z
   * against the north wall edge, max z against south, min x against west, max x against east. A
   * tie for the minimum returns null, and discoverGatePortals then skips the claim.
   */
  private static class_2350 inferWallSide(
      class_3341 footprint,
      DynamicCastleWallPlan wall
  ) {
    int north = Math.abs(footprint.method_35417() - wall.outerMinZ());
    int south = Math.abs(footprint.method_35420()
        - (wall.outerMinZ() + wall.outerDepth() - 1));
    int west = Math.abs(footprint.method_35415() - wall.outerMinX());
    int east = Math.abs(footprint.method_35418()
        - (wall.outerMinX() + wall.outerWidth() - 1));
    int best = Math.min(Math.min(north, south), Math.min(west, east));
    int matches = (north == best ? 1 : 0)
        + (south == best ? 1 : 0)
        + (west == best ? 1 : 0)
        + (east == best ? 1 : 0);
    if (matches != 1) {
      return null;
    }
    if (north == best) {
      return class_2350.field_11043;
    }
    if (east == best) {
      return class_2350.field_11034;
    }
    if (south == best) {
      return class_2350.field_11035;
    }
    return class_2350.field_11039;
  }

  /**
   * Nearest edge of box to pos, accepted only within one block; ties resolve north, east, south,
   * west.
   */
  private static class_2350 perimeterDirection(
      class_2338 pos,
      class_3341 box
  ) {
    int north = Math.abs(pos.method_10260() - box.method_35417());
    int east = Math.abs(pos.method_10263() - box.method_35418());
    int south = Math.abs(pos.method_10260() - box.method_35420());
    int west = Math.abs(pos.method_10263() - box.method_35415());
    int best = Math.min(Math.min(north, south), Math.min(west, east));
    if (best > 1) {
      return null;
    }
    if (north == best) {
      return class_2350.field_11043;
    }
    if (east == best) {
      return class_2350.field_11034;
    }
    if (south == best) {
      return class_2350.field_11035;
    }
    return class_2350.field_11039;
  }

  /**
   * Fixed rotation per wall side, used both for gate templates and for wall band sizes; any other
   * direction falls back to the north rotation.
   */
  private static class_2470 rotationFor(class_2350 side) {
    return switch (side) {
      case field_11043 -> class_2470.field_11467;
      case field_11034 -> class_2470.field_11463;
      case field_11035 -> class_2470.field_11464;
      case field_11039 -> class_2470.field_11465;
      default -> class_2470.field_11467;
    };
  }

  // Only vertices with one or three interior chunks around them get a corner piece.
  private static class_2470 cornerRotation(
      Set<Long> interiorChunks,
      int vertexX,
      int vertexZ
  ) {
    boolean northwest = interiorChunks.contains(
        class_1923.method_8331(vertexX - 1, vertexZ - 1)
    );
    boolean northeast = interiorChunks.contains(
        class_1923.method_8331(vertexX, vertexZ - 1)
    );
    boolean southwest = interiorChunks.contains(
        class_1923.method_8331(vertexX - 1, vertexZ)
    );
    boolean southeast = interiorChunks.contains(
        class_1923.method_8331(vertexX, vertexZ)
    );
    int occupied = (northwest ? 1 : 0)
        + (northeast ? 1 : 0)
        + (southwest ? 1 : 0)
        + (southeast ? 1 : 0);
    if (occupied == 0 || occupied == 2 || occupied == 4) {
      return null;
    }
    // The rotation follows the quadrant that is the odd one out: the lone quadrant when one chunk
    // is interior, the missing one when three are. A southeast quadrant that is alone or missing
    // gives field_11467, and the other quadrants each map to their own rotation below.
    if (southeast && occupied == 1 || !southeast && occupied == 3) {
      return class_2470.field_11467;
    }
    if (southwest && occupied == 1 || !southwest && occupied == 3) {
      return class_2470.field_11463;
    }
    if (northwest && occupied == 1 || !northwest && occupied == 3) {
      return class_2470.field_11464;
    }
    return class_2470.field_11465;
  }

  /**
   * Sort rank north, east, south, west, then anything else.
   */
  private static int directionOrder(class_2350 direction) {
    return switch (direction) {
      case field_11043 -> 0;
      case field_11034 -> 1;
      case field_11035 -> 2;
      case field_11039 -> 3;
      default -> 4;
    };
  }

  private static int normalCoordinate(class_2338 pos, class_2350 side) {
    // The coordinate along the side's normal: z for sides on axis field_11051, x otherwise;
    // crossCoordinate returns the other one.
    return side.method_10166() == class_2350.class_2351.field_11051 ? pos.method_10260() : pos.method_10263();
  }

  private static int crossCoordinate(class_2338 pos, class_2350 side) {
    return side.method_10166() == class_2350.class_2351.field_11051 ? pos.method_10263() : pos.method_10260();
  }

  private static RoadPoint point(class_2338 pos) {
    return new RoadPoint(pos.method_10263(), pos.method_10264(), pos.method_10260());
  }

  // Packs x into the high and z into the low 32 bits.
  private static long key(int x, int z) {
    // Masking z stops a negative z from setting the high bits; reconstruct reverses the packing
    // with >> 32 and an int cast.
    return (long) x << 32 ^ z & 0xffffffffL;
  }

  private static long squaredDistance(int ax, int az, int bx, int bz) {
    // Widened to long before subtracting, so large coordinate gaps cannot overflow int.
    long dx = (long) ax - bx;
    long dz = (long) az - bz;
    return dx * dx + dz * dz;
  }

  private static int manhattan(RoadPoint a, RoadPoint b) {
    return Math.abs(a.x() - b.x()) + Math.abs(a.z() - b.z());
  }

  private static int compareCoordinates(
      int x,
      int z,
      RoadPoint other
  ) {
    // A null other counts as larger, so the first pixel found at a given distance is always
    // accepted.
    if (other == null) {
      return -1;
    }
    int dx = Integer.compare(x, other.x());
    return dx != 0 ? dx : Integer.compare(z, other.z());
  }

  // Deterministic per-cell cost jitter in the range 0..3.
  private static int pathNoise(long seed, int x, int z) {
    // Mixes seed and coordinates with multiply and xor-shift steps, then keeps only the low two
    // bits.
    long value = seed
        ^ x * -7046029254386353131L
        ^ z * -4658895280553007687L;
    value ^= value >>> 30;
    value *= -4658895280553007687L;
    value ^= value >>> 27;
    return (int) (value & 3L);
  }

  /**
   * Maps a column to its planned height and water flag; the sampler built in terrainSampler closes
   * over the level and footprint.
   */
  @FunctionalInterface
  private interface TerrainSampler {
    TerrainSample sample(int x, int z);
  }

  /**
   * water true means the column is blocked for roads.
   */
  private record TerrainSample(int y, boolean water) {}

  /**
   * Result of auditTerrainSampleContract; passes needs all four checks to hold.
   */
  public record TerrainSampleContractAudit(
      boolean oasisOutsideBlocked,
      boolean oasisOwnedCleared,
      boolean drySeaLevelOpen,
      boolean deterministicChunkSeam
  ) {
    public boolean passes() {
      return oasisOutsideBlocked
          && oasisOwnedCleared
          && drySeaLevelOpen
          && deterministicChunkSeam;
    }
  }

  /**
   * Routing point; y is a surface height after snap, and 0 after reconstruct or
   * findCanonicalRoadTarget.
   */
  private record RoadPoint(int x, int y, int z) {
    class_2338 pos() {
      return new class_2338(x, y, z);
    }
  }

  /**
   * One road centerline cell with its planned y and the kind that materializeCells copies to every
   * cell it stamps.
   */
  private record CenterCell(
      int x,
      int y,
      int z,
      CastleRoadCell.Kind kind
  ) {}

  /**
   * Queue entry for findPath; priority is cost + heuristic, and sequence is the push counter used
   * as the last tie-break.
   */
  private record Node(
      int x,
      int z,
      int cost,
      int heuristic,
      int priority,
      long sequence
  ) {}

  /**
   * Inclusive box; PlannerContext.blocked treats anything outside it as blocked.
   */
  private record SearchBounds(
      int minX,
      int minZ,
      int maxX,
      int maxZ
  ) {
    boolean contains(int x, int z) {
      return x >= minX && x <= maxX
          && z >= minZ && z <= maxZ;
    }
  }

  private record DoorCandidate(
      class_2338 pos,
      class_2350 outward
  ) {}

  /**
   * Padded keep-out boxes under one id; the id pairs an obstacle with its structure's door access.
   */
  private record RoadObstacle(
      String id,
      List<CastleRoadBounds> parts
  ) {
    private boolean contains(int x, int z) {
      return parts.stream().anyMatch(part -> part.contains(x, z));
    }

    private boolean intersects(CastleRoadBounds bounds) {
      return parts.stream().anyMatch(bounds::intersects);
    }
  }

  /**
   * A placed template with the origin, rotation and unpadded footprint used for door discovery.
   */
  private record TemplateComponent(
      class_3499 template,
      String path,
      class_2338 origin,
      class_2470 rotation,
      CastleRoadBounds footprint
  ) {}

  /**
   * Per-run routing state: the inputs that blocked needs, plus a cache of terrain samples keyed by
   * key(x, z). surfaceY and water share the cache, so one sample serves both, and it is kept for
   * the whole create call.
   */
  private static final class PlannerContext {
    private final DynamicCastleWallPlan wall;
    private final List<CastleRoadPortal> portals;
    private final List<CastleRoadAccess> accesses;
    private final List<CastleRoadBounds> wallBands;
    private final List<RoadObstacle> structures;
    private final TerrainSampler terrain;
    private final SearchBounds search;
    private final Map<Long, TerrainSample> samples = new HashMap<>();

    private PlannerContext(
        DynamicCastleWallPlan wall,
        List<CastleRoadPortal> portals,
        List<CastleRoadAccess> accesses,
        List<CastleRoadBounds> wallBands,
        List<RoadObstacle> structures,
        TerrainSampler terrain,
        SearchBounds search
    ) {
      this.wall = wall;
      this.portals = portals;
      this.accesses = accesses;
      this.wallBands = wallBands;
      this.structures = structures;
      this.terrain = terrain;
      this.search = search;
    }

    private int surfaceY(int x, int z) {
      return samples.computeIfAbsent(
          CastleRoadNetworkPlanner.key(x, z),
          ignored -> terrain.sample(x, z)
      ).y();
    }

    private boolean water(int x, int z) {
      return samples.computeIfAbsent(
          CastleRoadNetworkPlanner.key(x, z),
          ignored -> terrain.sample(x, z)
      ).water();
    }

    /**
     * Tests run in order: outside the search bounds, water, padded structures unless the cell lies
     * in that structure's validated door corridor, then wall bands unless the cell is in a gate
     * aperture. The aperture exemption applies only to wall bands, so a structure obstacle that
     * reaches into a gate still blocks.
     */
    private boolean blocked(int x, int z) {
      if (!search.contains(x, z)) {
        return true;
      }
      if (water(x, z)) {
        return true;
      }
      for (RoadObstacle structure : structures) {
        if (!structure.contains(x, z)) {
          continue;
        }
        if (onValidatedAccess(structure, x, z)) {
          continue;
        }
        return true;
      }
      if (!onWallBand(x, z)) {
        return false;
      }
      for (CastleRoadPortal portal : portals) {
        if (portal.aperture().contains(x, z)) {
          return false;
        }
      }
      return true;
    }

    /**
     * Inside means the column's chunk is in the wall's interior chunk set.
     */
    private boolean insideWall(int x, int z) {
      return wall.interiorChunkKeys().contains(
          class_1923.method_8331(Math.floorDiv(x, 16), Math.floorDiv(z, 16))
      );
    }

    private boolean onWallBand(int x, int z) {
      return wallBands.stream().anyMatch(band -> band.contains(x, z));
    }

    /**
     * Projects the cell onto each matching access's frame: forward is the offset along the outward
     * facing, and side is the unsigned offset across it. The cell is accepted when forward is
     * 0..BUILDING_APRON and side is at most max(HALF_WIDTH, width / 2). Example: facing step (0,
     * 1), threshold (10, 20) and cell (12, 23) give forward 3 and side 2, so it passes.
     */
    private boolean onValidatedAccess(
        RoadObstacle obstacle,
        int x,
        int z
    ) {
      for (CastleRoadAccess access : accesses) {
        if (!access.obstacleId().equals(obstacle.id())) {
          continue;
        }
        int dx = x - access.threshold().method_10263();
        int dz = z - access.threshold().method_10260();
        int forward = dx * access.outwardFacing().method_10148()
            + dz * access.outwardFacing().method_10165();
        int side = Math.abs(
            dx * access.outwardFacing().method_10165()
            - dz * access.outwardFacing().method_10148()
        );
        if (forward >= 0 && forward <= BUILDING_APRON
            && side <= Math.max(HALF_WIDTH, access.width() / 2)) {
          return true;
        }
      }
      return false;
    }
  }
}
