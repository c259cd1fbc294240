/*
 * Plans where castle structures go during world generation, producing placement records (rotation,
 * origin, footprint, centre) without touching blocks. createPlans first fits the resident
 * structures from GotCastles into the given building chunks in order. It then adds a barn outside
 * the walls and, for harbour castles, one harbour structure on a shoreline chunk.
 * createNaturePlans takes those plans as input and scatters decorative templates over a 16-block
 * grid inside the walls. Both keep a growing list of reserved XZ boxes, so each accepted plan must
 * clear earlier ones by at least 3 blocks; every template fit goes through planStructureInPlot.
 */
package trep.got.world.structure.castle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3485;
import net.minecraft.class_3499;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

import trep.got.GotMod;
import trep.got.castle.CastleSubtype;
import trep.got.castle.CastleTier;
import trep.got.castle.city.CastleCityTierPlan;
import trep.got.castle.city.CastleCityTierRegistry;
import trep.got.castle.city.CastleHarbourPlanRegistry;
import trep.got.castle.city.CastleOutskirtsPlanRegistry;
import trep.got.castle.city.CastleStructureResidentPlan;
import trep.got.registry.GotCastles;
import trep.got.registry.castle.structure.CastleStructureChunkPlanner;
import trep.got.world.structure.castle.road.CastleRoadBounds;
import trep.got.world.structure.castle.road.CastleRoadNetworkPlan;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public final class CastleWorldgenStructurePlanner {

   private static final int INTERIOR_STRUCTURE_PLOT_PADDING = 3;

   /**
    * Vertical reach added above the floor level for every footprint and plot box; overlap is only
    * tested in XZ, so this height never affects collisions here.
    */
   private static final int CLAIM_STRUCTURE_CLEARANCE_HEIGHT = 18;

   private static final int CASTLE_BARN_FORBIDDEN_BUFFER_CHUNKS = 3;

   private static final int CASTLE_BARN_SEARCH_EXTRA_CHUNKS = 4;

   private static final int CASTLE_BARN_GATE_BUFFER_CHUNKS = 2;

   private static final int HARBOUR_STRUCTURE_FORBIDDEN_BUFFER_CHUNKS = 2;

   /**
    * Edge length of each decorative grid cell; the grid also steps by this amount, so cells tile
    * without overlapping.
    */
   private static final int NATURE_STRUCTURE_PLOT_SIZE = 16;

   /**
    * Gap kept between the outer wall bounds and the decorative grid, and also half the width of
    * the wall band reserved in wallReserveFootprints.
    */
   private static final int NATURE_STRUCTURE_WALL_BUFFER_BLOCKS = 8;

   private CastleWorldgenStructurePlanner() {
   }

   public static List<CastleWorldgenStructurePlan> createPlans(
      class_3218 world,
      String castleId,
      @Nullable String kingdomId,
      CastleTier tier,
      Set<CastleSubtype> subtypes,
      class_2338 bannerPos,
      int floorY,
      List<class_1923> buildingChunks,
      DynamicCastleWallPlan wallPlan,
      @Nullable class_3341 forbiddenStructureReserve
   ) {
      // A missing world, id, banner or wall plan gives an empty list rather than a partial plan.
      if (world != null
         && castleId != null
         && !castleId.isBlank()
         && bannerPos != null
         && wallPlan != null) {
         class_3485 structureManager = world.method_14183();
         CastleCityTierPlan tierPlan = CastleCityTierRegistry.forTier(tier);
         // One random source, seeded from the banner position key, the castle id hash and the tier
         // ordinal, is shared by every template fit below, so the order of the fits affects the
         // rotations chosen.
         class_5819 random = class_5819.method_43049(
            (bannerPos.method_10063() ^ (long)castleId.hashCode()) + 17L + (long)tierPlan.tier().ordinal() * 31L
         );
         List<CastleWorldgenStructurePlan> plans = new ArrayList();
         // Boxes that later candidates must not overlap in XZ; the caller's forbidden reserve goes
         // in without a margin.
         List<class_3341> reservedFootprints = new ArrayList();
         if (forbiddenStructureReserve != null) {
            reservedFootprints.add(forbiddenStructureReserve);
         }

         // Shared across all structures: a chunk is consumed whether or not the structure fitted
         // there. Each chunk is therefore tried by at most one structure, and a structure that
         // fits nowhere uses up every remaining chunk, leaving none for the structures after it.
         int chunkIndex = 0;

         for (CastleStructureResidentPlan structure : GotCastles.createCastleStructurePlansForWorldgen(
            kingdomId, tierPlan.tier(), castleId, bannerPos
         )) {
            // Walk forward through the building chunks until this structure fits somewhere
            while (chunkIndex < buildingChunks.size()) {
               class_1923 chunk = buildingChunks.get(chunkIndex++);
               Optional<CastleWorldgenStructurePlan> plan = planStructureInChunk(structureManager, structure, chunk, floorY + 1, random);
               // An empty plan means the template is missing or no rotation fits the plot.
               if (!plan.isEmpty() && !intersectsAnyXZ(plan.get().footprint(), reservedFootprints)) {
                  plans.add(plan.get());
                  // Reserving the footprint grown by 3 blocks keeps a gap: a footprint ending at
                  // x=10 reserves up to 13, so the next footprint must start at 14 or beyond,
                  // leaving 11 to 13 free.
                  reservedFootprints.add(expandXZ(plan.get().footprint(), 3));
                  break;
               }
            }
         }

         // The barn and the harbour are checked against the same reserve, so each is silently
         // dropped when it would collide with a resident structure or with the other.
         planBarnStructure(structureManager, castleId, bannerPos, tierPlan, wallPlan, floorY + 1, random)
            .filter(plan -> !intersectsAnyXZ(plan.footprint(), reservedFootprints))
            .ifPresent(plan -> {
               plans.add(plan);
               reservedFootprints.add(expandXZ(plan.footprint(), 3));
            });
         if (subtypes != null && subtypes.contains(CastleSubtype.HARBOUR)) {
            planHarbourStructure(structureManager, castleId, bannerPos, tierPlan, wallPlan, floorY + 1, random)
               .filter(plan -> !intersectsAnyXZ(plan.footprint(), reservedFootprints))
               .ifPresent(plan -> {
                  plans.add(plan);
                  reservedFootprints.add(expandXZ(plan.footprint(), 3));
               });
         }

         // Returned as an unmodifiable copy.
         return List.copyOf(plans);
      } else {
         return List.of();
      }
   }

   public static List<CastleWorldgenStructurePlan> createNaturePlans(
      class_3218 world,
      String castleId,
      CastleTier tier,
      class_2338 bannerPos,
      int floorY,
      DynamicCastleWallPlan wallPlan,
      List<CastleWorldgenStructurePlan> structures,
      CastleRoadNetworkPlan roadNetworkPlan,
      @Nullable class_3341 forbiddenStructureReserve
   ) {
      // Same guard as createPlans: missing inputs give an empty list.
      if (world != null
         && castleId != null
         && !castleId.isBlank()
         && bannerPos != null
         && wallPlan != null) {
         List<String> paths = new ArrayList<>(GotCastles.natureStructurePathsForWorldgen());
         // No decorative templates or no interior chunks means there is nothing to place.
         if (!paths.isEmpty() && !wallPlan.interiorChunkKeys().isEmpty()) {
            // A null tier is treated as SETTLEMENT for both the seed and the target count.
            CastleTier resolvedTier = tier == null ? CastleTier.SETTLEMENT : tier;
            // Seeded from the same inputs as createPlans but with other offsets.
            class_5819 random = class_5819.method_43049(
               (bannerPos.method_10063() ^ (long)castleId.hashCode()) + 91L + (long)resolvedTier.ordinal() * 43L
            );
            class_3485 structureManager = world.method_14183();
            List<class_3341> reservedFootprints = new ArrayList();
            if (forbiddenStructureReserve != null) {
               reservedFootprints.add(forbiddenStructureReserve);
            }

            // Structures that are already planned are reserved with the same 3-block margin used
            // between them.
            for (CastleWorldgenStructurePlan plan : structures) {
               reservedFootprints.add(expandXZ(plan.footprint(), 3));
            }

            // The band along the wall line is reserved too, so decorative templates stay clear of
            // the wall on both sides.
            reservedFootprints.addAll(wallReserveFootprints(wallPlan, floorY + 1));
            List<CastleWorldgenStructurePlanner.StructurePlot> plots = naturePlots(wallPlan, reservedFootprints, floorY + 1);
            if (roadNetworkPlan != null) {
               // Plots touched by the road network are dropped; the road bounds use inclusive
               // maxima, so a plot at minX 24 with width 16 is checked as 24..39.
               plots.removeIf(plot -> roadNetworkPlan.reserves(
                  new CastleRoadBounds(
                     plot.minX(),
                     plot.minZ(),
                     plot.minX() + plot.width() - 1,
                     plot.minZ() + plot.depth() - 1
                  )
               ));
            }

            if (plots.isEmpty()) {
               return List.of();
            } else {
               // Both the plot order and the path order are shuffled from the seeded stream, so
               // the grid is not filled row by row.
               Collections.shuffle(plots, new Random(random.method_43055()));
               Collections.shuffle(paths, new Random(random.method_43055()));
               // The tier target is capped by the plot count because each success takes one plot;
               // for example, 30 plots for a SETTLEMENT gives a target of 30 rather than 40.
               int targetCount = Math.min(plots.size(), natureTargetCount(resolvedTier));
               List<CastleWorldgenStructurePlan> natureStructures = new ArrayList<>(targetCount);
               // The starting path comes from the castle id hash; floorMod keeps the index in
               // range when the hash is negative.
               int pathIndex = Math.floorMod(castleId.hashCode(), paths.size());
               int attempts = 0;
               // attempts counts consecutive failures and resets on each success, so the loop ends
               // after maxAttempts misses in a row; with 5 paths and a target of 30 that is max(5,
               // 120) = 120.
               int maxAttempts = Math.max(paths.size(), targetCount * 4);

               while (natureStructures.size() < targetCount && !plots.isEmpty() && attempts < maxAttempts) {
                  // Paths are used round robin, so a path whose template fits nowhere is retried
                  // on each cycle until the failure limit stops the loop.
                  String path = paths.get(pathIndex);
                  pathIndex = (pathIndex + 1) % paths.size();
                  Optional<CastleWorldgenStructurePlan> plan = planDecorativeStructureInAvailablePlot(
                     structureManager, path, plots, floorY + 1, reservedFootprints, random
                  );
                  if (plan.isPresent()) {
                     CastleWorldgenStructurePlan naturePlan = plan.get();
                     natureStructures.add(naturePlan);
                     reservedFootprints.add(expandXZ(naturePlan.footprint(), 3));
                     attempts = 0;
                  } else {
                     attempts++;
                  }
               }

               return List.copyOf(natureStructures);
            }
         } else {
            return List.of();
         }
      } else {
         return List.of();
      }
   }

   /**
    * Loads the template for the path and tries the plots in their current order, taking the first
    * whose fitted footprint clears every reserved box. The winning plot is removed from the
    * caller's list, so each plot holds at most one decorative structure; the caller adds the
    * footprint to the reserve.
    */
   private static Optional<CastleWorldgenStructurePlan> planDecorativeStructureInAvailablePlot(
      class_3485 structureManager,
      String path,
      List<CastleWorldgenStructurePlanner.StructurePlot> plots,
      int y,
      List<class_3341> reservedFootprints,
      class_5819 random
   ) {
      class_2960 templateId = class_2960.method_60655("agob", path);
      class_3499 template = structureManager.method_15094(templateId).orElse(null);
      // A missing template is logged and counts as one failed attempt in the caller.
      if (template == null) {
         GotMod.LOGGER.warn("Missing worldgen castle nature template {}", templateId);
         return Optional.empty();
      } else {
         for (int index = 0; index < plots.size(); index++) {
            CastleWorldgenStructurePlanner.StructurePlot plot = plots.get(index);
            // No resident plan is attached to decorative structures, so the plan carries only the
            // path.
            Optional<CastleWorldgenStructurePlan> plan = planStructureInPlot(template, null, path, plot, y, random);
            if (!plan.isEmpty() && !intersectsAnyXZ(plan.get().footprint(), reservedFootprints)) {
               plots.remove(index);
               return plan;
            }
         }

         return Optional.empty();
      }
   }

   /**
    * Upper bound on decorative structures per tier, applied before the plot-count cap in
    * createNaturePlans.
    */
   private static int natureTargetCount(CastleTier tier) {
      return switch (tier) {
         case SETTLEMENT -> 40;
         case LORDSHIP -> 56;
         case CAPITAL -> 72;
      };
   }

   /**
    * Lays a 16-block grid starting 8 blocks inside the outer wall bounds and keeps cells that lie
    * wholly in interior chunks and overlap no reserved box. With outerMinX 0 and outerWidth 96,
    * minX is 8 and maxX is 96 - 8 - 16 = 72, giving columns at 8, 24, 40, 56 and 72. The last
    * column spans 72..87, which leaves 88..95 as the 8-block margin.
    */
   private static List<CastleWorldgenStructurePlanner.StructurePlot> naturePlots(
      DynamicCastleWallPlan wallPlan, List<class_3341> reservedFootprints, int y
   ) {
      // A mutable list is needed because the caller removes and shuffles plots.
      List<CastleWorldgenStructurePlanner.StructurePlot> plots = new ArrayList();
      int minX = wallPlan.outerMinX() + NATURE_STRUCTURE_WALL_BUFFER_BLOCKS;
      int maxX = wallPlan.outerMinX() + wallPlan.outerWidth() - NATURE_STRUCTURE_WALL_BUFFER_BLOCKS - NATURE_STRUCTURE_PLOT_SIZE;
      int minZ = wallPlan.outerMinZ() + NATURE_STRUCTURE_WALL_BUFFER_BLOCKS;
      int maxZ = wallPlan.outerMinZ() + wallPlan.outerDepth() - NATURE_STRUCTURE_WALL_BUFFER_BLOCKS - NATURE_STRUCTURE_PLOT_SIZE;
      int x = minX;

      while (x <= maxX) {
         int z = minZ;

         while (z <= maxZ) {
            class_3341 bounds = new class_3341(x, y, z, x + NATURE_STRUCTURE_PLOT_SIZE - 1, y + CLAIM_STRUCTURE_CLEARANCE_HEIGHT, z + NATURE_STRUCTURE_PLOT_SIZE - 1);
            if (isInsideWallInterior(wallPlan, bounds) && !intersectsAnyXZ(bounds, reservedFootprints)) {
               plots.add(new CastleWorldgenStructurePlanner.StructurePlot(x, z, NATURE_STRUCTURE_PLOT_SIZE, NATURE_STRUCTURE_PLOT_SIZE));
            }

            z += NATURE_STRUCTURE_PLOT_SIZE;
         }

         x += NATURE_STRUCTURE_PLOT_SIZE;
      }

      return plots;
   }

   /**
    * Every chunk the box touches in XZ must be an interior chunk key. Shifting a block coordinate
    * right by 4 floors it by 16, so x = -1 maps to chunk -1 and x = 16 maps to chunk 1.
    */
   private static boolean isInsideWallInterior(DynamicCastleWallPlan wallPlan, class_3341 bounds) {
      int minChunkX = bounds.method_35415() >> 4;
      int maxChunkX = bounds.method_35418() >> 4;
      int minChunkZ = bounds.method_35417() >> 4;
      int maxChunkZ = bounds.method_35420() >> 4;

      for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
         for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
            if (!wallPlan.interiorChunkKeys().contains(class_1923.method_8331(chunkX, chunkZ))) {
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Builds four boxes forming a ring around the outer wall bounds, reaching 8 blocks outside and
    * 8 inside. The north and south strips span the full widened X range, and the west and east
    * strips fill the Z range between them. With outerMinX 0 and width 96, X runs -8..104, the west
    * strip ends at 7 and the east strip starts at 88.
    */
   private static List<class_3341> wallReserveFootprints(DynamicCastleWallPlan wallPlan, int y) {
      int outerMinX = wallPlan.outerMinX() - NATURE_STRUCTURE_WALL_BUFFER_BLOCKS;
      int outerMaxX = wallPlan.outerMinX() + wallPlan.outerWidth() + NATURE_STRUCTURE_WALL_BUFFER_BLOCKS;
      int outerMinZ = wallPlan.outerMinZ() - NATURE_STRUCTURE_WALL_BUFFER_BLOCKS;
      int outerMaxZ = wallPlan.outerMinZ() + wallPlan.outerDepth() + NATURE_STRUCTURE_WALL_BUFFER_BLOCKS;
      int innerMinX = wallPlan.outerMinX() + NATURE_STRUCTURE_WALL_BUFFER_BLOCKS;
      int innerMaxX = wallPlan.outerMinX() + wallPlan.outerWidth() - NATURE_STRUCTURE_WALL_BUFFER_BLOCKS;
      int innerMinZ = wallPlan.outerMinZ() + NATURE_STRUCTURE_WALL_BUFFER_BLOCKS;
      int innerMaxZ = wallPlan.outerMinZ() + wallPlan.outerDepth() - NATURE_STRUCTURE_WALL_BUFFER_BLOCKS;
      return List.of(
         new class_3341(outerMinX, y, outerMinZ, outerMaxX, y + CLAIM_STRUCTURE_CLEARANCE_HEIGHT, innerMinZ - 1),
         new class_3341(outerMinX, y, innerMaxZ, outerMaxX, y + CLAIM_STRUCTURE_CLEARANCE_HEIGHT, outerMaxZ),
         new class_3341(outerMinX, y, innerMinZ, innerMinX - 1, y + CLAIM_STRUCTURE_CLEARANCE_HEIGHT, innerMaxZ),
         new class_3341(innerMaxX, y, innerMinZ, outerMaxX, y + CLAIM_STRUCTURE_CLEARANCE_HEIGHT, innerMaxZ)
      );
   }

   /**
    * Picks one chunk outside the walls and plans the barn from CastleOutskirtsPlanRegistry there,
    * or returns empty when no chunk qualifies. Only the single nearest chunk is tried, so a barn
    * that does not fit there is not moved elsewhere.
    */
   private static Optional<CastleWorldgenStructurePlan> planBarnStructure(
      class_3485 structureManager,
      String settlementId,
      class_2338 bannerPos,
      CastleCityTierPlan tierPlan,
      DynamicCastleWallPlan wallPlan,
      int y,
      class_5819 random
   ) {
      List<class_1923> chunks = collectDynamicBarnStructureChunks(bannerPos, wallPlan, tierPlan.claimRadiusChunks());
      class_1923 chunk = selectNearestShuffledChunk(settlementId, bannerPos, chunks, 53);
      return chunk == null
         ? Optional.empty()
         : planStructureInChunk(structureManager, CastleOutskirtsPlanRegistry.barnStructure(), chunk, y, random);
   }

   /**
    * Works like the barn but over shoreline chunks within the claim radius, using only the first
    * registered harbour structure; an empty registry gives no plan.
    */
   private static Optional<CastleWorldgenStructurePlan> planHarbourStructure(
      class_3485 structureManager,
      String settlementId,
      class_2338 bannerPos,
      CastleCityTierPlan tierPlan,
      DynamicCastleWallPlan wallPlan,
      int y,
      class_5819 random
   ) {
      List<class_1923> chunks = collectDynamicHarbourStructureChunks(bannerPos, wallPlan, tierPlan.claimRadiusChunks());
      class_1923 chunk = selectNearestShuffledChunk(settlementId, bannerPos, collectShorelineChunks(chunks), 31);
      return chunk != null && !CastleHarbourPlanRegistry.structures().isEmpty()
         ? planStructureInChunk(structureManager, CastleHarbourPlanRegistry.structures().getFirst(), chunk, y, random)
         : Optional.empty();
   }

   /**
    * Fits a resident structure into a square plot centred on the chunk and sized from the
    * template; a missing template is logged and yields empty.
    */
   private static Optional<CastleWorldgenStructurePlan> planStructureInChunk(
      class_3485 structureManager, CastleStructureResidentPlan structure, class_1923 chunk, int y, class_5819 random
   ) {
      class_2960 templateId = class_2960.method_60655("agob", structure.structurePath());
      class_3499 template = structureManager.method_15094(templateId).orElse(null);
      if (template == null) {
         GotMod.LOGGER.warn("Missing worldgen castle structure template {}", templateId);
         return Optional.empty();
      } else {
         CastleWorldgenStructurePlanner.StructurePlot plot = dynamicCastleChunkPlot(chunk, template);
         return planStructureInPlot(template, structure, structure.structurePath(), plot, y, random);
      }
   }

   /**
    * Turns a rotation choice into absolute coordinates by centring the rotated template in the
    * plot, inside the padding chooseRotation settled on. For a plot at minX 100, width 24, padding
    * 0 and a rotated X size of 10, minX is 100 + (24 - 10) / 2 = 107 and the footprint spans
    * 107..116.
    */
   private static Optional<CastleWorldgenStructurePlan> planStructureInPlot(
      class_3499 template,
      @Nullable CastleStructureResidentPlan structure,
      String structurePath,
      CastleWorldgenStructurePlanner.StructurePlot plot,
      int y,
      class_5819 random
   ) {
      CastleWorldgenStructurePlanner.ChosenRotation chosen = chooseRotation(template, plot, random);
      if (chosen == null) {
         return Optional.empty();
      } else {
         int paddedPlotWidth = Math.max(0, plot.width() - chosen.padding() * 2);
         int paddedPlotDepth = Math.max(0, plot.depth() - chosen.padding() * 2);
         int innerMinX = plot.minX() + chosen.padding();
         int innerMinZ = plot.minZ() + chosen.padding();
         int minX = innerMinX + Math.max(0, (paddedPlotWidth - chosen.size().method_10263()) / 2);
         int minZ = innerMinZ + Math.max(0, (paddedPlotDepth - chosen.size().method_10260()) / 2);
         class_2338 pos = new class_2338(minX, y, minZ);
         // The placement origin is shifted by the lower corner of the rotated local bounds, so the
         // rotated template's corner lands on (minX, y, minZ) even when rotation moves the bounds
         // into negative local coordinates.
         class_2338 placeOrigin = new class_2338(
            minX - chosen.localBounds().method_35415(),
            y - chosen.localBounds().method_35416(),
            minZ - chosen.localBounds().method_35417()
         );
         // All reserve checks compare against this footprint, built from the rotated size and
         // rising CLAIM_STRUCTURE_CLEARANCE_HEIGHT above y.
         class_3341 footprint = new class_3341(
            minX, y, minZ, minX + chosen.size().method_10263() - 1, y + CLAIM_STRUCTURE_CLEARANCE_HEIGHT, minZ + chosen.size().method_10260() - 1
         );
         // The centre is the floor-level midpoint of the footprint using integer halves, 107 + 10
         // / 2 = 112 in the example above, and it fills both centre slots of the plan.
         class_2338 center = new class_2338(
            pos.method_10263() + Math.max(0, chosen.size().method_10263() / 2),
            pos.method_10264(),
            pos.method_10260() + Math.max(0, chosen.size().method_10260() / 2)
         );
         return Optional.of(
            new CastleWorldgenStructurePlan(structure, structurePath, chosen.rotation(), placeOrigin, footprint, chosen.size(), center, center)
         );
      }
   }

   /**
    * Tries each rotation at padding 3 down to 0 and keeps the lowest score, where score is padding
    * × 1000 plus the leftover width and depth; null means no rotation fits even without padding. A
    * 10×14 footprint in a 24×24 plot scores 3000 + 8 + 4 = 3012 at padding 3 but 14 + 10 = 24 at
    * padding 0, so unless the leftover space reaches 1000 the smallest fitting padding wins.
    */
   private static CastleWorldgenStructurePlanner.ChosenRotation chooseRotation(
      class_3499 template, CastleWorldgenStructurePlanner.StructurePlot plot, class_5819 random
   ) {
      List<class_2470> rotations = new ArrayList<>(List.of(class_2470.field_11467, class_2470.field_11463, class_2470.field_11464, class_2470.field_11465));
      // The shuffle breaks ties: rotations with equal sizes get the same score, and the strict
      // comparison keeps whichever one comes first.
      Collections.shuffle(rotations, new Random(random.method_43055()));
      CastleWorldgenStructurePlanner.ChosenRotation best = null;
      int bestScore = Integer.MAX_VALUE;

      // Prefer the largest padding that still fits, then the tightest fit within it
      for (int padding = 3; padding >= 0; padding--) {
         int paddedPlotWidth = Math.max(0, plot.width() - padding * 2);
         int paddedPlotDepth = Math.max(0, plot.depth() - padding * 2);

         for (class_2470 rotation : rotations) {
            class_3341 localBounds = template.method_27267(class_2338.field_10980, rotation, class_2338.field_10980, class_2415.field_11302);
            class_2382 size = new class_2382(localBounds.method_35414(), localBounds.method_14660(), localBounds.method_14663());
            if (size.method_10263() <= paddedPlotWidth && size.method_10260() <= paddedPlotDepth) {
               int score = padding * 1000 + (paddedPlotWidth - size.method_10263()) + (paddedPlotDepth - size.method_10260());
               if (score < bestScore) {
                  bestScore = score;
                  best = new CastleWorldgenStructurePlanner.ChosenRotation(rotation, size, localBounds, padding);
               }
            }
         }
      }

      return best;
   }

   /**
    * Builds a square plot of at least 24 blocks centred on the chunk's method_8326/method_8328
    * coordinates plus 8. With size 24 the plot starts 12 blocks before that point on each axis, so
    * it can reach into neighbouring chunks.
    */
   private static CastleWorldgenStructurePlanner.StructurePlot dynamicCastleChunkPlot(class_1923 chunk, class_3499 template) {
      int size = Math.max(24, dynamicCastlePlotSize(template));
      int centerX = chunk.method_8326() + 8;
      int centerZ = chunk.method_8328() + 8;
      return new CastleWorldgenStructurePlanner.StructurePlot(centerX - size / 2, centerZ - size / 2, size, size);
   }

   /**
    * Takes the largest X or Z extent over all four rotations, so the plot suits any rotation. An
    * extent up to 24 returns 24; otherwise the extent plus 6 is divided by 8, converted with
    * class_3532.method_15386 and multiplied back, giving a multiple of 8 no smaller than 24.
    */
   private static int dynamicCastlePlotSize(class_3499 template) {
      int requiredSize = 0;

      for (class_2470 rotation : List.of(class_2470.field_11467, class_2470.field_11463, class_2470.field_11464, class_2470.field_11465)) {
         class_3341 localBounds = template.method_27267(class_2338.field_10980, rotation, class_2338.field_10980, class_2415.field_11302);
         requiredSize = Math.max(requiredSize, Math.max(localBounds.method_35414(), localBounds.method_14663()));
      }

      if (requiredSize <= 24) {
         return 24;
      } else {
         int withMargin = requiredSize + 6;
         return Math.max(24, class_3532.method_15386((float)withMargin / 8.0F) * 8);
      }
   }

   /**
    * Barn candidates lie within the claim radius plus 4 of the banner, are not water map chunks
    * and pass isAtLeastBufferOutsideArea with a buffer of 3 around the wall's chunk range. They
    * must also be more than 2 chunks from the gate road: along X when the gates face north and
    * south, along Z otherwise.
    */
   private static List<class_1923> collectDynamicBarnStructureChunks(
      class_2338 bannerPos, DynamicCastleWallPlan wallPlan, int claimRadiusChunks
   ) {
      int outerMinChunkX = wallPlan.outerMinX() >> 4;
      // The subtraction binds before the shift, so this is the chunk of the last wall block, not
      // the one past it.
      int outerMaxChunkX = wallPlan.outerMinX() + wallPlan.outerWidth() - 1 >> 4;
      int outerMinChunkZ = wallPlan.outerMinZ() >> 4;
      int outerMaxChunkZ = wallPlan.outerMinZ() + wallPlan.outerDepth() - 1 >> 4;
      // Chunk of the gate road; only one of these two values is used, chosen by the gate
      // orientation below.
      int blockedGateChunkX = wallPlan.roadX() >> 4;
      int blockedGateChunkZ = wallPlan.roadZ() >> 4;
      int maxChunkRadius = claimRadiusChunks + 4;
      return CastleStructureChunkPlanner.collectFilteredChunks(
         bannerPos,
         maxChunkRadius,
         chunk -> !GotCastles.isWaterMapChunkForWorldgen(chunk)
            && CastleStructureChunkPlanner.isAtLeastBufferOutsideArea(
               chunk, outerMinChunkX, outerMaxChunkX, outerMinChunkZ, outerMaxChunkZ, 3
            )
            && (!wallPlan.northSouthGates() || Math.abs(chunk.field_9181 - blockedGateChunkX) > 2)
            && (wallPlan.northSouthGates() || Math.abs(chunk.field_9180 - blockedGateChunkZ) > 2)
      );
   }

   /**
    * Harbour candidates are land chunks within the claim radius that touch water on one side and
    * have no interior chunk in the 5×5 square around them.
    */
   private static List<class_1923> collectDynamicHarbourStructureChunks(
      class_2338 bannerPos, DynamicCastleWallPlan wallPlan, int claimRadiusChunks
   ) {
      return CastleStructureChunkPlanner.collectFilteredChunks(
         bannerPos,
         claimRadiusChunks,
         chunk -> !GotCastles.isWaterMapChunkForWorldgen(chunk)
            && isWaterAdjacentLandChunk(chunk)
            && !isNearWallInterior(chunk, wallPlan, 2)
      );
   }

   /**
    * Keeps only chunks that are land with water on at least one side.
    */
   private static List<class_1923> collectShorelineChunks(List<class_1923> chunks) {
      List<class_1923> shorelineChunks = new ArrayList<>();

      for (class_1923 chunk : chunks) {
         if (isWaterAdjacentLandChunk(chunk)) {
            shorelineChunks.add(chunk);
         }
      }

      return shorelineChunks;
   }

   /**
    * A land chunk qualifies when at least one of its four edge neighbours is a water map chunk;
    * diagonal neighbours are not checked.
    */
   private static boolean isWaterAdjacentLandChunk(class_1923 chunk) {
      if (GotCastles.isWaterMapChunkForWorldgen(chunk)) {
         return false;
      } else {
         for (class_1923 neighbour : List.of(
            new class_1923(chunk.field_9181 + 1, chunk.field_9180),
            new class_1923(chunk.field_9181 - 1, chunk.field_9180),
            new class_1923(chunk.field_9181, chunk.field_9180 + 1),
            new class_1923(chunk.field_9181, chunk.field_9180 - 1)
         )) {
            if (GotCastles.isWaterMapChunkForWorldgen(neighbour)) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Scans the (2 × bufferChunks + 1)² square around the chunk for interior keys; a buffer of 2
    * means 25 chunks.
    */
   private static boolean isNearWallInterior(class_1923 chunk, DynamicCastleWallPlan wallPlan, int bufferChunks) {
      for (int dx = -bufferChunks; dx <= bufferChunks; dx++) {
         for (int dz = -bufferChunks; dz <= bufferChunks; dz++) {
            if (wallPlan.interiorChunkKeys().contains(class_1923.method_8331(chunk.field_9181 + dx, chunk.field_9180 + dz))) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Shuffles with a seed from the banner key, the settlement id hash and the salt, then takes the
    * chunk nearest the banner at banner height, measured by bannerPos.method_40081. The shuffled
    * order is what min sees when distances tie, so different salts can settle ties differently.
    */
   private static class_1923 selectNearestShuffledChunk(
      String settlementId, class_2338 bannerPos, List<class_1923> chunks, int salt
   ) {
      // Returns null rather than an empty Optional; the barn and harbour planners treat null as
      // having no candidate.
      if (chunks.isEmpty()) {
         return null;
      } else {
         List<class_1923> shuffled = new ArrayList<>(chunks);
         class_5819 random = class_5819.method_43049((bannerPos.method_10063() ^ (long)settlementId.hashCode()) + salt);
         Collections.shuffle(shuffled, new Random(random.method_43055()));
         return shuffled.stream()
            .min(Comparator.comparingDouble(chunk -> bannerPos.method_40081(chunk.method_33940(), bannerPos.method_10264(), chunk.method_33942())))
            .orElse(null);
      }
   }

   /**
    * Returns true on the first reserved box that overlaps in XZ.
    */
   private static boolean intersectsAnyXZ(class_3341 area, List<class_3341> forbidden) {
      for (class_3341 forbiddenArea : forbidden) {
         if (intersectsXZ(area, forbiddenArea)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Both ends are inclusive, so boxes that share an edge coordinate count as overlapping; Y is
    * ignored.
    */
   private static boolean intersectsXZ(class_3341 a, class_3341 b) {
      return a.method_35415() <= b.method_35418()
         && a.method_35418() >= b.method_35415()
         && a.method_35417() <= b.method_35420()
         && a.method_35420() >= b.method_35417();
   }

   /**
    * Grows only X and Z and keeps the Y range; a negative amount is treated as 0.
    */
   private static class_3341 expandXZ(class_3341 area, int blocks) {
      int expand = Math.max(0, blocks);
      return new class_3341(
         area.method_35415() - expand,
         area.method_35416(),
         area.method_35417() - expand,
         area.method_35418() + expand,
         area.method_35419(),
         area.method_35420() + expand
      );
   }

   /**
    * Result of chooseRotation: the rotation together with its rotated size, rotated local bounds
    * and the padding it was scored at.
    */
   private static record ChosenRotation(class_2470 rotation, class_2382 size, class_3341 localBounds, int padding) {
   }

   /**
    * A rectangle on the XZ plane, given by its lower corner and its extent in blocks.
    */
   private static record StructurePlot(int minX, int minZ, int width, int depth) {
   }
}
