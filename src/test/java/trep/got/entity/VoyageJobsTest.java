/*
 * Tests ship voyages on a live host: a captain NPC and a player are put on a spawned ship, the
 * ship is switched to voyage mode with both UUIDs, and the world is ticked so the test can check
 * speed, heading or who is still aboard. Each test works at its own far-off x coordinate. Its
 * finally block takes the player off and discards the entities it spawned, so a failed assertion
 * leaves no ship in the shared world. The third test drives the ship as a player would: it lays
 * water, uses the ship item, clicks the ship and holds the forward key.
 */
package trep.got.entity;

import agob.host.Host;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_304;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.block.Play;
import trep.got.registry.GotEntities;
import trep.got.registry.GotItems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VoyageJobsTest {
    @Test
    void voyageShipSteersToItsAutopilotHeadingAndSpeed() {
        class_3222 player = EntityJobs.playerAt(38000, 64, 6);
        ShipEntity ship = EntityJobs.spawn(GotEntities.SHIP, 38000, 63, 0);
        AbstractKingdomCaptainNpcEntity captain = EntityJobs.spawn(GotEntities.CROWNLANDS_CAPTAIN_NPC, 38000, 63, 0);
        try {
            captain.method_5873(ship, true);
            player.method_5873(ship, true);
            ship.setVoyageMode(captain.method_5667(), player.method_5667());
            // The autopilot gets a heading of 10 and a speed of 0.3. After 200 ticks the test
            // accepts any cruise speed above 0.25 and a yaw within 0.5 of 10, so the ship only has
            // to come close to both.
            ship.setVoyageAutopilot(10.0F, 0.3D);
            // Once voyage mode is set, method_5642 on the ship is expected to return the captain
            // rather than the player.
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
    void aVoyagePlayerWhoDisconnectsIsNoLongerAboard() {
        class_3222 sailor = Host.get().join("Sailor");
        class_3218 world = sailor.method_51469();
        ShipEntity ship = GotEntities.SHIP.method_5883(world);
        ship.method_5814(sailor.method_23317(), sailor.method_23318(), sailor.method_23321());
        world.method_8649(ship);
        AbstractKingdomCaptainNpcEntity captain = GotEntities.CROWNLANDS_CAPTAIN_NPC.method_5883(world);
        world.method_8649(captain);
        try {
            captain.method_5873(ship, true);
            sailor.method_5873(ship, true);
            ship.setVoyageMode(captain.method_5667(), sailor.method_5667());
            // The sailor leaves through Host and is never dismounted by hand, so this checks that
            // the disconnect alone takes them off the ship.
            Host.get().leave(sailor);
            assertFalse(ship.method_5626(sailor));
        } finally {
            captain.method_31472();
            ship.method_31472();
        }
    }

    @Test
    void aShipPlacedOnWaterIsBoardedByAClickAndSailsOnTheForwardKey() {
        // A 7 by 7 patch of water at y 63 around x 38100, z 0 gives the ship item a water surface
        // to be placed on.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                EntityJobs.world().method_8652(new class_2338(38100 + dx, 63, dz), class_2246.field_10382.method_9564(), 3);
            }
        }
        class_3222 player = EntityJobs.playerAt(38100.5, 64, 0.5);
        // The second angle of 90 is set back to 0 by method_36457 in the finally block, so later
        // tests get the player's usual angle.
        player.method_5808(38100.5, 64, 0.5, 0.0F, 90.0F);
        player.method_5673(class_1304.field_6173, new class_1799(GotItems.SHIP));
        Play.useItem(class_1268.field_5808);
        ShipEntity ship = null;
        // Of all entities, the loop keeps the last ShipEntity closer to the player than 4.0 by
        // method_5858. Ships elsewhere in the world are ignored, and if none was placed, ship
        // stays null for assertNotNull to report.
        for (class_1297 entity : EntityJobs.world().iterateEntities()) {
            ship = entity instanceof ShipEntity placed && placed.method_5858(player) < 4.0D ? placed : ship;
        }
        assertNotNull(ship);
        class_304 forward = Host.get().client().field_1690.field_1894;
        try {
            Host.get().useOnEntity(ship, class_1268.field_5808);
            assertSame(ship, player.method_5854());
            double startZ = ship.method_23321();
            forward.method_23481(true);
            EntityJobs.tick(60);
            assertTrue(ship.getCruiseSpeed() > 0.1F, "speed " + ship.getCruiseSpeed());
            // Held for 60 ticks, the forward key must carry the ship more than 2.0 along z from
            // where it was boarded.
            assertTrue(ship.method_23321() > startZ + 2.0D, "from " + startZ + " to " + ship.method_23321());
        } finally {
            // The key binding is client state shared by every test, so it is released here even
            // when an assertion fails.
            forward.method_23481(false);
            player.method_36457(0.0F);
            player.method_5848();
            ship.method_31472();
        }
    }
}
