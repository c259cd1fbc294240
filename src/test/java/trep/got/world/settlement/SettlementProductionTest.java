/*
 * Founds a settlement by using a tent item on the ground, adds settlers of one profession, moves
 * the map world on by a day and reads what appears in the settlement's storage. The shared helper
 * sends the player home before the day runs and, in finally, breaks the tent and asserts the
 * settlement record is gone. One test checks a single wooden-tier farmer's yield; the other
 * searches outward for a Dorne biome and checks that its lumberjacks store acacia goods and no oak
 * ones.
 */
package trep.got.world.settlement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agob.host.Host;
import java.util.List;
import java.util.Set;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;
import trep.got.castle.CastleInstance;
import trep.got.castle.SettlerProfile;
import trep.got.entity.TentEntity;
import trep.got.registry.GotCastles;
import trep.got.registry.GotItems;
import trep.got.world.dimension.GotDimensionKeys;

class SettlementProductionTest {
    @Test
    void acceptedSettlersProduceTheirProfessionsGoodsEachDay() {
        // One day of one wooden-tier farmer: one crop in the fresh settlement's empty storage.
        List<class_1799> stored = oneDayOfSettlers(new class_2338(-7000, 70, -7000), "farmer", 1);
        // The stack counts are summed, so the check is on the total number of items, whatever
        // stacks they sit in.
        assertEquals(1, stored.stream().mapToInt(class_1799::method_7947).sum());
    }

    @Test
    void aDorneLumberjackCutsTheBiomesWood() {
        class_3218 world = Host.get().server().method_3847(GotDimensionKeys.ICEANDFIRE);
        // The player walks out from the middle of the map until the land is Dorne.
        class_2338 dorne = null;
        // Walks square rings of 32-block steps around the origin, up to ring 399 (12768 blocks
        // out), sampling all four edges of each ring; every loop stops at the first position whose
        // biome path starts with dorne.
        for (int ring = 0; dorne == null && ring < 400; ring++) {
            for (int side = -ring; dorne == null && side <= ring; side++) {
                for (class_2338 pos : List.of(new class_2338(side * 32, 70, -ring * 32), new class_2338(side * 32, 70, ring * 32),
                        new class_2338(-ring * 32, 70, side * 32), new class_2338(ring * 32, 70, side * 32))) {
                    if (world.method_23753(pos).method_40230().orElseThrow().method_29177().method_12832().startsWith("dorne")) {
                        dorne = pos;
                    }
                }
            }
        }
        // Null here means no ring up to 399 reached a Dorne biome.
        assertNotNull(dorne, "Dorne is on the map");
        // Six lumberjacks cut logs, planks or sticks; Dorne's wood is acacia.
        List<String> stored = oneDayOfSettlers(dorne, "lumberjack", 6).stream()
                .map(stack -> class_7923.field_41178.method_10221(stack.method_7909()).method_12832()).toList();
        // Acacia ids only show that the biome's wood was used; any log, plank or stick form
        // counts.
        assertTrue(stored.stream().anyMatch(id -> id.startsWith("acacia_")), stored.toString());
        // No oak id may appear, so a fallback to the default wood would fail here.
        assertTrue(stored.stream().noneMatch(id -> id.startsWith("oak_")), stored.toString());
    }

    /** A tent founds a settlement at the ground; its accepted settlers work one day, then the tent is broken. */
    private static List<class_1799> oneDayOfSettlers(class_2338 ground, String profession, int settlers) {
        Host host = Host.get();
        class_3218 world = host.server().method_3847(GotDimensionKeys.ICEANDFIRE);
        class_3222 player = host.player();
        class_243 home = player.method_19538();
        class_3218 homeWorld = player.method_51469();
        // The player stands one block above the ground block, centred on it.
        player.method_48105(world, ground.method_10263() + 0.5D, ground.method_10264() + 1, ground.method_10260() + 0.5D, Set.of(), 0.0F, 0.0F);
        player.setStackInHand(class_1268.field_5808, new class_1799(GotItems.TENT));
        // The tent is used directly on the top face of the ground block, as a right click would
        // be.
        GotItems.TENT.method_7884(new class_1838(player, class_1268.field_5808,
                new class_3965(class_243.method_24953(ground), class_2350.field_11036, ground, false)));
        // The hand is emptied so no tent stays in the inventory after the helper.
        player.setStackInHand(class_1268.field_5808, class_1799.field_8037);
        // The player goes home before the day is run.
        player.method_48105(homeWorld, home.field_1352, home.field_1351, home.field_1350, Set.of(), 0.0F, 0.0F);
        // The settlement is looked up by the claim containing the ground position.
        CastleInstance settlement = GotCastles.getWorldState(world).findClaimAt(ground);
        assertNotNull(settlement, "the tent founds a settlement");
        try {
            for (int i = 0; i < settlers; i++) {
                // Settler ids are prefixed with the settlement id and numbered by loop index, so
                // each one is distinct.
                settlement.addSettler(new SettlerProfile(settlement.getId() + ":settler:world_test" + i, "Hobb" + i, "", profession, "wooden", true, 0L));
            }
            host.tick();
            // Adding 24000 to the time of day moves the world to the same hour of the next day.
            world.method_29199(world.method_8532() + 24000L);
            // Waits up to 400 ticks for any non-empty storage stack; if nothing is produced the
            // loop ends and an empty list comes back.
            for (int i = 0; i < 400 && settlement.getStorageItems().stream().allMatch(class_1799::method_7960); i++) host.tick();
            // Only non-empty stacks are returned, as copies, so breaking the tent afterwards
            // cannot change what the caller sees.
            return settlement.getStorageItems().stream().filter(stack -> !stack.method_7960()).map(class_1799::method_7972).toList();
        } finally {
            // Only the living tent whose origin equals this settlement's banner position is
            // struck.
            for (class_1297 entity : world.iterateEntities()) {
                if (entity instanceof TentEntity tent && tent.method_5805() && settlement.getBannerPos().equals(tent.getOriginPos())) {
                    // One point of player-attack damage is enough here to break the tent and end
                    // the settlement, as checked just below.
                    tent.method_5643(player.method_48923().method_48802(player), 1.0F);
                }
            }
            // Breaking the tent must remove the settlement from the world state, or later runs
            // would find the claim still there.
            assertFalse(GotCastles.getWorldState(world).contains(settlement.getId()));
        }
    }
}
