/*
 * Record that holds one castle's finished worldgen plan, built by
 * CastleWorldgenPlanner.createPlan. It bundles the site and placement, the resolved tier, subtypes
 * and kingdom, and the layout pieces: footprint, keep core, walls, structures, roads, nature
 * structures and gate claims. It also keeps the merged block bounds and the chunk footprint
 * derived from them. StructurePlan is satisfied by reporting the castle id as the structure id.
 */
package trep.got.world.structure.castle;

import java.util.List;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_3341;

import trep.got.castle.CastlePlacementPlan;
import trep.got.castle.CastleSubtype;
import trep.got.castle.CastleTier;
import trep.got.castle.WallGateClaim;
import trep.got.registry.castle.overlay.CastlePresetMetadata;
import trep.got.registry.castle.overlay.OverlayCastleSite;
import trep.got.world.structure.castle.road.CastleRoadNetworkPlan;
import trep.got.world.structure.plan.StructureChunkFootprint;
import trep.got.world.structure.plan.StructurePlan;

public record CastleWorldgenPlan(
        String castleId,
        String definitionId,
        String displayName,
        OverlayCastleSite site,
        CastlePresetMetadata metadata,
        CastlePlacementPlan placementPlan,
        CastleTier effectiveTier,
        Set<CastleSubtype> subtypes,
        String structureKingdomId,
        DynamicCastleWorldgenFootprint dynamicFootprint,
        DynamicCastleCoreWorldgenPlan corePlan,
        boolean northSouthGates,
        List<class_1923> buildingChunks,
        DynamicCastleWallPlan wallPlan,
        List<CastleWorldgenStructurePlan> structures,
        CastleRoadNetworkPlan roadNetworkPlan,
        List<CastleWorldgenStructurePlan> natureStructures,
        List<WallGateClaim> wallGateClaims,
        class_3341 blockBounds,
        StructureChunkFootprint chunkFootprint) implements StructurePlan {

    @Override
    public String structureId() {
        return this.castleId;
    }

    /**
     * Reads the anchor stored on the site, not the anchor the planner resolves through
     * GotCastles.resolvePlacementAnchor.
     */
    public class_2338 anchor() {
        return this.site.anchor();
    }

    /**
     * Comes from the placement plan, whose Y the planner may already have replaced during
     * normalization.
     */
    public class_2338 origin() {
        return this.placementPlan.origin();
    }
}
