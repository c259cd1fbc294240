package trep.got.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agob.host.Host;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import net.minecraft.class_1268;
import net.minecraft.class_1802;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.block.Play;
import trep.got.day.DailyTaskRegistry;
import trep.got.world.dimension.GotDimensionKeys;

class MapDimensionSleepTest {
    @Test
    void sleepingInAPlacedBedThroughTheNightInTheMapWorldStartsTheNextDayThere() throws ReflectiveOperationException {
        Host host = Host.get();
        class_3218 world = host.server().method_3847(GotDimensionKeys.ICEANDFIRE);
        class_3218 overworld = host.server().method_30002();
        class_3222 player = host.player();
        class_243 home = player.method_19538();
        class_3218 homeWorld = player.method_51469();
        // The start of the next whole day on the overworld clock: at 30500, 30500 / 24000 = 1, so
        // base is 48000.
        long base = (overworld.method_8532() / 24000L + 1L) * 24000L;
        // Players who joined in other tests stay awake in the map world: one sleeper is to be enough.
        class_1928.IntRule percentage = (class_1928.IntRule) world.method_8450().getRule(class_1928.field_28357);
        int oldPercentage = percentage.get();
        class_1934 mode = player.getGameMode();
        percentage.set(0);
        // The game mode is switched for the test and restored in the finally.
        player.method_7336(class_1934.field_9215);
        try {
            // Only the overworld clock is set, to base + 13000 (61000 in the example); the map
            // world's clock is then expected to follow it.
            overworld.method_29199(base + 13000L);
            player.method_48105(world, -359.5D, 120.0D, 40.5D, Set.of(), 0.0F, 0.0F);
            host.tick();
            class_2338 bed = new class_2338(-360, world.method_8624(class_2902.class_2903.field_13197, -360, 40), 40);
            Play.place(bed, class_1802.field_8789);
            host.useOnBlock(bed, class_1268.field_5808);
            assertTrue(player.method_6113(), "lies down in the bed at night");
            // At most 200 ticks; the loop ends as soon as the player is awake.
            for (int i = 0; i < 200 && player.method_6113(); i++) host.tick();
            assertFalse(player.method_6113(), "woken when the night is skipped");
            // base + 25000: a whole day after base, plus 1000 (73000 in the example).
            assertEquals(base + 24000L + 1000L, world.method_8532(), "the next morning in the map world");
        } finally {
            // A player still in bed after a failed check is woken so that later tests do not start
            // with a sleeper.
            if (player.method_6113()) player.method_7358(false, true);
            percentage.set(oldPercentage);
            player.method_7336(mode);
            player.method_48105(homeWorld, home.field_1352, home.field_1351, home.field_1350, Set.of(), 0.0F, 0.0F);
            // The skipped night queued the new day's daily tasks; they are run here.
            runQueuedDailyTasks(host);
        }
    }

    /** Runs the daily tasks the skipped days queued (one a server tick), leaving no backlog behind. */
    private static void runQueuedDailyTasks(Host host) throws ReflectiveOperationException {
        // The private field is read by name, so renaming QUEUES makes this throw
        // NoSuchFieldException.
        Field queues = DailyTaskRegistry.class.getDeclaredField("QUEUES");
        queues.setAccessible(true);
        Map<?, ?> pending = (Map<?, ?>) queues.get(null);
        // If the queues are still not empty after 5000 ticks, the loop just stops and does not
        // fail.
        for (int i = 0; i < 5000 && !pending.isEmpty(); i++) host.tick();
    }
}
