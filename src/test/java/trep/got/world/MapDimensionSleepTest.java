package trep.got.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agob.host.Host;
import com.mojang.authlib.GameProfile;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_1928;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.day.DailyTaskRegistry;
import trep.got.world.dimension.GotDimensionKeys;

class MapDimensionSleepTest {
    /** A player of the map world who can lie in bed (the stand-in player never sleeps). */
    private static final class Sleeper extends class_3222 {
        private boolean sleeping;
        private int sleepTimer;

        Sleeper(class_3218 world, String name, boolean sleeping) {
            super(world.method_8503(), world, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
            this.sleeping = sleeping;
        }

        @Override public boolean method_6113() { return sleeping; }
        @Override public int method_7297() { return sleepTimer; }
        @Override public void method_7358(boolean skipSleepTimer, boolean updateSleepingPlayers) { sleeping = false; }
    }

    @Test
    void enoughSleepersLongEnoughInBedSkipTheMapWorldsNight() throws ReflectiveOperationException {
        Host host = Host.get();
        class_3218 world = host.server().method_3847(GotDimensionKeys.ICEANDFIRE);
        class_3218 overworld = host.server().method_30002();
        class_1928.IntRule percentage = (class_1928.IntRule) world.method_8450().getRule(class_1928.field_28357);
        int oldPercentage = percentage.get();
        long oldTime = overworld.method_8532();
        Sleeper sleeper = new Sleeper(world, "Sleeper", true);
        Sleeper watcher = new Sleeper(world, "Watcher", false);
        world.method_8649(sleeper);
        world.method_8649(watcher);
        // With the others awake, all players must sleep at 100%; at 100 / players one will do.
        int players = world.method_18456().size();
        percentage.set(100 / players);
        try {
            long base = (world.method_8532() / 24000L + 3L) * 24000L;
            sleeper.sleepTimer = 100;
            world.method_29199(base + 2000L);
            host.tick();
            assertTrue(sleeper.sleeping, "no skip by day");

            world.method_29199(base + 13000L);
            sleeper.sleepTimer = 50;
            host.tick();
            assertTrue(sleeper.sleeping, "no skip before the sleep timer is long enough");

            sleeper.sleepTimer = 100;
            percentage.set(100);
            host.tick();
            assertTrue(sleeper.sleeping, "no skip while too few players sleep");

            percentage.set(100 / players);
            host.tick();
            assertFalse(sleeper.sleeping);
            assertEquals(base + 24000L + 1000L, overworld.method_8532(), "the shared time is set to the next morning");
        } finally {
            percentage.set(oldPercentage);
            world.removeEntity(sleeper);
            world.removeEntity(watcher);
            overworld.method_29199(oldTime);
            // Setting the shared time skipped the overworld's days up to the map world's, queueing
            // the daily tasks for each; they are run here.
            runQueuedDailyTasks(host);
        }
    }

    /** Runs the daily tasks the skipped days queued (one a server tick), leaving no backlog behind. */
    private static void runQueuedDailyTasks(Host host) throws ReflectiveOperationException {
        Field queues = DailyTaskRegistry.class.getDeclaredField("QUEUES");
        queues.setAccessible(true);
        Map<?, ?> pending = (Map<?, ?>) queues.get(null);
        for (int i = 0; i < 5000 && !pending.isEmpty(); i++) host.tick();
    }
}
