package trep.got.entity;

import agob.host.Host;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.castle.CastleInstance;
import trep.got.castle.CastleTier;
import trep.got.castle.CastleTitle;
import trep.got.castle.CastleWorldState;
import trep.got.network.RequestCancelVoyagePayload;
import trep.got.network.RequestVoyagePayload;
import trep.got.registry.GotEntities;
import trep.got.registry.GotItems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VoyageJobsTest {
    @Test
    void cartRiderDrivesThePlayerTowardAnotherCastleUntilCancelled() {
        // Land travel follows the world map, whose land lies around the world's centre.
        class_3222 player = EntityJobs.playerAt(-400, 64, 122);
        CastleWorldState castles = CastleWorldState.get(EntityJobs.world());
        castles.put(castle("entities_test_road_from", new class_2338(-400, 64, 120)));
        castles.put(castle("entities_test_road_to", new class_2338(-150, 64, 120)));
        NorthCartRiderNpcEntity driver = EntityJobs.spawn(GotEntities.NORTH_CART_RIDER_NPC, -400, 64, 120);
        driver.got$setCastle("entities_test_road_from");
        player.method_31548().method_7394(new class_1799(GotItems.GOLDEN_DRAGON, 64));
        try {
            String said = Host.get().run(() -> EntityJobs.send(new RequestVoyagePayload(driver.method_5628(), "entities_test_road_to", "cart")));
            assertTrue(said.contains("The cart sets off"), said);
            class_1297 cart = player.method_5854();
            assertInstanceOf(CartEntity.class, cart);
            assertTrue(CartEntity.isAttachedCartHorse(driver.method_5854()));

            EntityJobs.send(new RequestCancelVoyagePayload());
            assertNull(player.method_5854());
            assertTrue(cart.method_31481());
        } finally {
            player.method_5848();
            driver.method_31472();
            castles.remove("entities_test_road_from");
            castles.remove("entities_test_road_to");
            player.method_31548().method_5448();
        }
    }

    @Test
    void voyageShipSteersToItsAutopilotHeadingAndSpeed() {
        class_3222 player = EntityJobs.playerAt(38000, 64, 6);
        ShipEntity ship = EntityJobs.spawn(GotEntities.SHIP, 38000, 63, 0);
        AbstractKingdomCaptainNpcEntity captain = EntityJobs.spawn(GotEntities.CROWNLANDS_CAPTAIN_NPC, 38000, 63, 0);
        try {
            captain.method_5873(ship, true);
            player.method_5873(ship, true);
            ship.setVoyageMode(captain.method_5667(), player.method_5667());
            ship.setVoyageAutopilot(10.0F, 0.3D);
            assertEquals(captain, ship.method_5642());
            EntityJobs.tick(200);
            assertTrue(ship.getCruiseSpeed() > 0.25F, "speed " + ship.getCruiseSpeed());
            assertEquals(10.0F, ship.method_36454(), 0.5F);
        } finally {
            player.method_5848();
            captain.method_31472();
            ship.method_31472();
        }
    }

    @Test
    void aShipPlacedOnWaterIsBoardedByAClickAndSailsOnTheForwardKey() {
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                EntityJobs.world().method_8652(new class_2338(38100 + dx, 63, dz), class_2246.field_10382.method_9564(), 3);
            }
        }
        class_3222 player = EntityJobs.playerAt(38100.5, 64, 0.5);
        player.method_5808(38100.5, 64, 0.5, 0.0F, 90.0F);
        player.method_5673(class_1304.field_6173, new class_1799(GotItems.SHIP));
        GotItems.SHIP.method_7836(EntityJobs.world(), player, class_1268.field_5808);
        ShipEntity ship = null;
        for (class_1297 entity : EntityJobs.world().iterateEntities()) {
            ship = entity instanceof ShipEntity placed && placed.method_5858(player) < 4.0D ? placed : ship;
        }
        assertNotNull(ship);
        try {
            Host.get().useOnEntity(ship, class_1268.field_5808);
            assertSame(ship, player.method_5854());
            double startZ = ship.method_23321();
            player.field_6250 = 1.0F;
            EntityJobs.tick(60);
            assertTrue(ship.getCruiseSpeed() > 0.1F, "speed " + ship.getCruiseSpeed());
            assertTrue(ship.method_23321() > startZ + 2.0D, "from " + startZ + " to " + ship.method_23321());
        } finally {
            player.field_6250 = 0.0F;
            player.method_36457(0.0F);
            player.method_5848();
            ship.method_31472();
        }
    }

    private static CastleInstance castle(String id, class_2338 banner) {
        return new CastleInstance(id, "test", CastleTier.LORDSHIP, class_2960.method_60655("agob", "test"), banner, banner, 1, 1, 32, false,
                new CastleTitle("test", id, "Test", CastleTier.LORDSHIP), class_2960.method_60655("agob", "test"));
    }
}
