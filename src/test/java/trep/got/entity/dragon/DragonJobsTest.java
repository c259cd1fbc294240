package trep.got.entity.dragon;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_304;
import net.minecraft.class_309;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_9334;
import agob.host.Host;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.jupiter.api.Test;
import trep.got.block.DragonCradleBlock;
import trep.got.block.entity.DragonCradleBlockEntity;
import trep.got.day.DailyTaskRegistry;
import trep.got.entity.DragonAge;
import trep.got.entity.DragonEntity;
import trep.got.entity.DragonFireEntity;
import trep.got.kingdom.KingdomsPlay;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotEntities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each test works at its own x (33000, 33100, 33200, 33300) so their blocks and entities never
 * meet, and undoes in finally what it placed, rode or held.
 */
class DragonJobsTest {
    /**
     * Shared by every test here, so a key pressed through it stays held into later tests unless it
     * is released in a finally block.
     */
    private static final class_309 keyboard = new class_309(Host.get().client());

    @Test
    void cradleHatchesABondedBabyThatGrowsIntoAMount() throws ReflectiveOperationException {
        Host host = Host.get();
        class_3222 player = host.player();
        class_3218 world = player.method_51469();
        // The test starts off any mount, so a ride left over from an earlier test cannot change
        // what the cradle use does.
        player.method_5848();
        player.method_5814(33000, 65, 2);
        // The cradle sits one block down and two along z from the player's feet, well within reach
        // for useOnBlock.
        class_2338 pos = new class_2338(33000, 64, 0);
        world.method_8652(pos, GotBlocks.DRAGON_CRADLE.method_9564(), 3);
        // The cast holds only because the cradle block was just set at pos; any other block entity
        // there would throw.
        DragonCradleBlockEntity cradle = (DragonCradleBlockEntity) world.method_8321(pos);
        DragonBondWorldState bonds = DragonBondWorldState.get(world);
        DragonEntity dragon = null;
        try {
            player.method_5673(class_1304.field_6173, new class_1799(GotBlocks.DRAGON_EGG.method_8389()));
            // Using the held egg on the cradle stores it and records the user as owner, which the
            // next three asserts check.
            host.useOnBlock(pos, class_1268.field_5808);
            assertTrue(cradle.hasEgg());
            assertEquals(player.method_5667(), cradle.getOwnerUuid());
            assertTrue(world.method_8320(pos).method_11654(DragonCradleBlock.HAS_EGG));

            // The egg is rolled for once an hour of game time, hatching one time in ten; here each
            // roll is made due at once. 132 rolls all fail less than once in a million runs.
            for (int attempt = 0; attempt < 132 && dragon == null; attempt++) {
                // Putting the egg back with a time 3600 ticks in the past makes the next tick's
                // roll due. 0.9^132 is about 9e-7.
                cradle.setEgg(cradle.getEggStack(), player.method_5667(), world.method_8510() - 3600L);
                host.tick();
                // The hatch spawns the dragon by itself, so it is found by its bound UUID rather
                // than by a kept reference.
                dragon = boundDragon(world, player);
            }
            assertNotNull(dragon);
            assertTrue(bonds.hasLivingDragon(world, player.method_5667()));
            assertEquals(DragonAge.BABY, dragon.getDragonAge());
            assertFalse(cradle.hasEgg());

            // One living dragon per player: a second egg is refused.
            player.method_5673(class_1304.field_6173, new class_1799(GotBlocks.DRAGON_EGG.method_8389()));
            String said = host.useOnBlock(pos, class_1268.field_5808);
            assertTrue(said.contains("Player Already has Dragon"), said);
            // The refusal also leaves the cradle empty: the second egg is not stored.
            assertFalse(cradle.hasEgg());
            // The hand is emptied so that the interactions below are made with a bare hand, not an
            // egg.
            player.method_5673(class_1304.field_6173, class_1799.field_8037);

            // A baby cannot be ridden; it grows with the days that pass.
            dragon.method_5688(player, class_1268.field_5808);
            assertNull(player.method_5854());
            // 30 days of 24000 ticks each is 720000 ticks. One tick is enough for the age to
            // follow the new time.
            world.setTimeOfDayValue(world.method_8532() + 30 * 24000L);
            host.tick();
            assertEquals(DragonAge.ADOLESCENT, dragon.getDragonAge());
            // Another 60 days makes 90 in all since hatching, which reaches ADULT.
            world.setTimeOfDayValue(world.method_8532() + 60 * 24000L);
            host.tick();
            assertEquals(DragonAge.ADULT, dragon.getDragonAge());

            dragon.method_5688(player, class_1268.field_5808);
            assertSame(dragon, player.method_5854());
        } finally {
            player.method_5848();
            player.method_5673(class_1304.field_6173, class_1799.field_8037);
            world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
            // The dragon stays null if no roll hatched, and then there is nothing to discard.
            if (dragon != null) {
                dragon.method_31472();
            }
            // The 90 days skipped queued every daily task 90 times; they are run here.
            runQueuedDailyTasks(host);
        }
    }

    /**
     * Mounted, a double jump takes the dragon up (a single one does not); holding dracarys, it
     * breathes fire; without thrust, it glides down and the flight ends as it lands.
     */
    @Test
    void aDoubleJumpTakesOffAFireBreathingFlightThatGlidesDownAndEndsByLanding() {
        Host host = Host.get();
        // Until a character is chosen the selection screen is open and takes the key presses.
        class_3222 player = KingdomsPlay.chosenPlayer();
        class_3218 world = player.method_51469();
        // A stone strip along the way the dragon faces (its rider looks along +z).
        for (int x = 33092; x <= 33108; x++) {
            for (int z = -8; z <= 160; z++) {
                world.method_8652(new class_2338(x, 64, z), class_2246.field_10340.method_9564(), 3);
            }
        }
        player.method_5848();
        player.method_5808(33100.5, 65, 3.5, 0.0F, 0.0F);
        DragonEntity dragon = GotEntities.DRAGON.method_5883(world);
        dragon.method_5814(33100.5, 65, 0.5);
        world.method_8649(dragon);
        // The age is set after spawning; only an adult can be mounted.
        dragon.setDragonAge(DragonAge.ADULT);
        try {
            host.useOnEntity(dragon, class_1268.field_5808);
            assertSame(dragon, player.method_5854());
            // Held forward, the mounted dragon walks ahead on the ground.
            double start = dragon.method_23321();
            keyboard.method_1466(0L, 87, 0, 1, 0);
            // Forward is held for 10 ticks and then released, so the walk distance is measured
            // from a standing start.
            for (int i = 0; i < 10; i++) host.tick();
            keyboard.method_1466(0L, 87, 0, 0, 0);
            host.tick();
            assertTrue(dragon.method_23321() > start + 1.0D, "walked to " + dragon.method_19538());
            // Walking keeps the dragon on the stone top at exactly y 65.
            assertEquals(65.0D, dragon.method_23318(), 1.0E-6D);
            jump();
            assertFalse(dragon.isFlightActive());
            jump();
            assertTrue(dragon.isFlightActive());
            // One tick after the second jump, the dragon is already above the ground.
            host.tick();
            assertTrue(dragon.method_23318() > 65.0D);

            // The rider holds the dracarys key (the client sends its state each tick).
            keyboard.method_1466(0L, 45, 0, 1, 0);
            boolean fired = false;
            // Up to 40 ticks are allowed for the first fire entity to appear. The whole world is
            // scanned because the fire is not reached through the dragon.
            for (int i = 0; i < 40 && !fired; i++) {
                host.tick();
                for (class_1297 entity : world.iterateEntities()) {
                    fired |= entity instanceof DragonFireEntity;
                }
            }
            assertTrue(fired);
            // Dracarys is released first so the glide down happens without thrust or fire.
            keyboard.method_1466(0L, 45, 0, 0, 0);
            // The 400-tick cap ends a dragon that never lands in a failed assert rather than an
            // endless loop.
            for (int i = 0; i < 400 && dragon.isFlightActive(); i++) {
                host.tick();
            }
            assertFalse(dragon.isFlightActive(), "still flying at " + dragon.method_19538());
            assertTrue(dragon.method_24828());
            assertEquals(65.0D, dragon.method_23318(), 1.0E-6D);
        } finally {
            // Both keys are released again here since the keyboard is shared; fire entities are
            // discarded so later scans start clean.
            keyboard.method_1466(0L, 45, 0, 0, 0);
            keyboard.method_1466(0L, 87, 0, 0, 0);
            player.method_5848();
            dragon.method_31472();
            for (class_1297 entity : world.iterateEntities()) {
                if (entity instanceof DragonFireEntity) {
                    entity.method_31472();
                }
            }
        }
    }

    @Test
    void aDragonLeftInFlightByItsRiderComesDown() {
        Host host = Host.get();
        class_3222 player = KingdomsPlay.chosenPlayer();
        class_3218 world = player.method_51469();
        // A 9-by-9 pad is enough, as the dragon only rises a little before its rider leaves.
        for (int x = 33296; x <= 33304; x++) {
            for (int z = -4; z <= 4; z++) {
                world.method_8652(new class_2338(x, 64, z), class_2246.field_10340.method_9564(), 3);
            }
        }
        player.method_5848();
        player.method_5808(33300.5, 65, 3.5, 0.0F, 0.0F);
        DragonEntity dragon = GotEntities.DRAGON.method_5883(world);
        dragon.method_5814(33300.5, 65, 0.5);
        world.method_8649(dragon);
        dragon.setDragonAge(DragonAge.ADULT);
        class_304 sneak = host.client().field_1690.field_1832;
        try {
            host.useOnEntity(dragon, class_1268.field_5808);
            jump();
            jump();
            host.tick();
            assertTrue(dragon.isFlightActive());
            assertTrue(dragon.method_23318() > 65.0D);

            // The rider sneaks off in the air; the riderless dragon stops flying (and falls).
            sneak.method_23481(true);
            host.tick();
            host.tick();
            sneak.method_23481(false);
            host.tick();
            assertNull(player.method_5854());
            assertFalse(dragon.isFlightActive());
        } finally {
            sneak.method_23481(false);
            player.method_5848();
            dragon.method_31472();
        }
    }

    /** Holds the jump key through one tick, then lets it go through the next. */
    private static void jump() {
        // Press and release go in separate runs, so the key is seen down for one tick and up for
        // the next.
        Host.get().run(() -> keyboard.method_1466(0L, 32, 0, 1, 0));
        Host.get().run(() -> keyboard.method_1466(0L, 32, 0, 0, 0));
    }

    @Test
    void aDragonEatsMeatFromTheHand() {
        Host host = Host.get();
        class_3222 player = host.player();
        class_3218 world = player.method_51469();
        player.method_5848();
        player.method_5808(33200.5, 65, 3.5, 0.0F, 0.0F);
        DragonEntity dragon = GotEntities.DRAGON.method_5883(world);
        dragon.method_5814(33200.5, 65, 0.5);
        world.method_8649(dragon);
        // Two beef are given so that exactly one can be seen eaten, leaving a count of 1.
        class_1799 beef = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60656("beef")), 2);
        // Hunger is read before feeding; the gain is compared with the food component's nutrition
        // of one beef.
        int hunger = dragon.getHunger();
        try {
            player.method_5673(class_1304.field_6173, beef);
            host.useOnEntity(dragon, class_1268.field_5808);
            assertEquals(hunger + beef.method_57824(class_9334.field_50075).comp_2491(), dragon.getHunger());
            assertEquals(1, beef.method_7947());
        } finally {
            player.method_5673(class_1304.field_6173, class_1799.field_8037);
            dragon.method_31472();
        }
    }

    /** Runs the daily tasks the skipped days queued (one a server tick), leaving no backlog behind. */
    private static void runQueuedDailyTasks(Host host) throws ReflectiveOperationException {
        // QUEUES is a private static map, read by reflection. The same live map is checked after
        // each tick.
        Field queues = DailyTaskRegistry.class.getDeclaredField("QUEUES");
        queues.setAccessible(true);
        Map<?, ?> pending = (Map<?, ?>) queues.get(null);
        // The 5000-tick cap bounds the wait should the queues never empty.
        for (int i = 0; i < 5000 && !pending.isEmpty(); i++) host.tick();
    }

    private static DragonEntity boundDragon(class_3218 world, class_3222 player) {
        for (class_1297 entity : world.iterateEntities()) {
            // Removed dragons are skipped. A dragon with no bound player never matches, since
            // equals is called on the player's UUID.
            if (entity instanceof DragonEntity dragon && !dragon.method_31481() && player.method_5667().equals(dragon.getBoundPlayerUuid())) {
                return dragon;
            }
        }
        return null;
    }
}
