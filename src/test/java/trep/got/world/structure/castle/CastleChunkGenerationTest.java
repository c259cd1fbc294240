package trep.got.world.structure.castle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agob.host.Host;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import org.junit.jupiter.api.Test;
import trep.got.world.dimension.GotDimensionKeys;
import trep.got.world.structure.cache.CastlePlanCache;

class CastleChunkGenerationTest {
    @Test
    void chunkGenerationLevelsThePlannedCastlePad() {
        class_3218 world = Host.get().server().method_3847(GotDimensionKeys.ICEANDFIRE);
        // Winterfell is a lordship on the castle overlay; its plan is made and pinned for the world.
        // (Not Duskendale: it lies by the map world's spawn and is claimed as soon as a player is near.)
        CastleWorldgenPlan plan = CastlePlanCache.get(world, "winterfell").orElseThrow();
        assertTrue(CastlePlanCache.isCurrentLayoutPinned(world, plan));
        class_2338 origin = plan.dynamicFootprint().origin();
        // A point 20 blocks into the footprint from its origin, on the pad.
        int x = origin.method_10263() + 20;
        int z = origin.method_10260() + 20;
        assertFalse(world.method_8320(new class_2338(x, plan.placementPlan().floorY(), z)).method_26215(), "the pad's ground");
        // The ground one above floorY means the levelled pad is the highest ground at that spot.
        assertEquals(plan.placementPlan().floorY() + 1, world.method_8624(class_2902.class_2903.field_13197, x, z));

        // Road planning runs with the castle plan; without gate templates (art, not in the
        // project) it finds no gate to lead a road from and says so instead of laying roads.
        assertTrue(plan.roadNetworkPlan().cellsByChunk().isEmpty());
        assertTrue(plan.roadNetworkPlan().diagnostics().contains("no_valid_gate_aperture"));
    }
}
