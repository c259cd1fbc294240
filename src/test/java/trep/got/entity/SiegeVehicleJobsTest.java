/*
 * Tests three siege entities. A cart gets a horse attached and then carries the player. A catapult
 * is loaded with a stone and fires a munition entity. A mounted scorpion crossbow reloads and then
 * shoots an arrow. Each test sets up the player's hand or inventory, clicks the entity, and ticks
 * until the expected state or entity appears. The finally blocks dismount the player, empty the
 * hand or inventory, and discard the spawned and fired entities.
 */
package trep.got.entity;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1667;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.network.RequestScorpionCrossbowActionPayload;
import trep.got.registry.GotEntities;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each test runs at its own x, 35000, 35100 or 35200, with the player two blocks from the entity.
 */
class SiegeVehicleJobsTest {
    @Test
    void horseDrawnCartCarriesThePlayer() {
        class_3222 player = EntityJobs.playerAt(35002, 64, 0);
        CartEntity cart = EntityJobs.spawn(GotEntities.CART, 35000, 64, 0);
        // The horse stands one block off the cart on both x and z. It is flagged by method_6766
        // and given the player's uuid through method_6732 before any click.
        RounceyEntity horse = EntityJobs.spawn(GotEntities.ROUNCEY, 35001, 64, 1);
        horse.method_6766(true);
        horse.method_6732(player.method_5667());
        try {
            // With the item class_1802.field_8719 in hand, a click on the cart should attach the
            // horse within 5 ticks.
            player.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8719));
            cart.method_5688(player, class_1268.field_5808);
            assertTrue(EntityJobs.tickUntil(5, () -> CartEntity.isAttachedCartHorse(horse)));

            // With the hand cleared to the same stack the cleanup uses, the same click now seats
            // the player in the cart.
            player.method_5673(class_1304.field_6173, class_1799.field_8037);
            cart.method_5688(player, class_1268.field_5808);
            assertSame(cart, player.method_5854());
        } finally {
            player.method_5848();
            cart.method_31472();
            horse.method_31472();
        }
    }

    @Test
    void catapultLoadsAStoneAndFires() {
        class_3222 player = EntityJobs.playerAt(35102, 64, 0);
        CatapultEntity catapult = EntityJobs.spawn(GotEntities.CATAPULT, 35100, 64, 0);
        try {
            // The first click with the stone block's item loads the catapult. The second click,
            // with class_1802.field_8865 in hand, makes it fire.
            player.method_5673(class_1304.field_6173, new class_1799(class_2246.field_10340.method_8389()));
            catapult.method_5688(player, class_1268.field_5808);
            assertTrue(catapult.hasMunitionLoaded());

            player.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8865));
            catapult.method_5688(player, class_1268.field_5808);
            // Firing clears the loaded munition, then a munition entity must appear within 200
            // ticks.
            assertTrue(EntityJobs.tickUntil(200, () -> !catapult.hasMunitionLoaded()));
            assertTrue(EntityJobs.tickUntil(200, () -> anyAlive(CatapultMunitionEntity.class)));
        } finally {
            player.method_5673(class_1304.field_6173, class_1799.field_8037);
            catapult.method_31472();
            // Fired munitions are discarded by type, since the test holds no reference to them.
            EntityJobs.discardAll(CatapultMunitionEntity.class);
        }
    }

    @Test
    void mountedScorpionCrossbowReloadsAndShootsAnArrow() {
        class_3222 player = EntityJobs.playerAt(35202, 64, 0);
        ScorpionCrossbowEntity scorpion = EntityJobs.spawn(GotEntities.SCORPION_CROSSBOW, 35200, 64, 0);
        try {
            // One class_1802.field_8107 goes into the inventory before the player mounts the
            // scorpion.
            player.method_31548().method_7394(new class_1799(class_1802.field_8107, 1));
            scorpion.method_5688(player, class_1268.field_5808);
            assertSame(scorpion, player.method_5854());

            // The payload carries only the scorpion's id. The first send starts a reload, and the
            // same send once the scorpion is loaded shoots.
            EntityJobs.send(new RequestScorpionCrossbowActionPayload(scorpion.method_5628()));
            assertTrue(scorpion.isReloading());
            assertTrue(EntityJobs.tickUntil(200, scorpion::isLoaded));

            EntityJobs.send(new RequestScorpionCrossbowActionPayload(scorpion.method_5628()));
            assertFalse(scorpion.isLoaded());
            assertTrue(anyAlive(class_1667.class));
        } finally {
            player.method_5848();
            player.method_31548().method_5448();
            scorpion.method_31472();
            EntityJobs.discardAll(class_1667.class);
        }
    }

    /**
     * Scans every entity in the world and returns true on the first one of the given type that
     * method_31481 does not report. It returns false when none is found.
     */
    private static boolean anyAlive(Class<?> type) {
        for (class_1297 entity : EntityJobs.world().iterateEntities()) {
            if (type.isInstance(entity) && !entity.method_31481()) {
                return true;
            }
        }
        return false;
    }
}
