/*
 * Tests that skipping the time of day forward runs the registered daily tasks for the new day, and
 * only while the AGOB_AFFECTED_BY_TIME_SKIP game rule is on. A probe task records the day number
 * it runs for in this dimension. The test skips one day with the rule on and expects exactly the
 * next day, then turns the rule off, skips again and expects nothing. The finally block always
 * turns the rule back on.
 */
package trep.got.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agob.host.Host;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.class_1928;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import org.junit.jupiter.api.Test;
import trep.got.day.DailyTaskRegistry;
import trep.got.registry.GotGameRules;
import trep.got.world.dimension.GotDimensionKeys;

class DailyTaskTimeSkipTest {
    @Test
    void aTimeOfDaySkipRunsTheDailyTasksOnlyWhileTheGameRuleIsOn() {
        Host host = Host.get();
        class_3218 world = host.server().method_3847(GotDimensionKeys.ICEANDFIRE);
        class_2960 id = class_2960.method_60655("agob", "world_test_day_probe");
        List<Long> days = new CopyOnWriteArrayList<>();
        DailyTaskRegistry.register(id, (taskWorld, context) -> {
            // Other worlds' runs are ignored, since the probe is registered for every world.
            if (taskWorld == world) days.add(context.day());
        });
        // Registering the same id a second time throws, so each task id maps to one task.
        assertThrows(IllegalStateException.class, () -> DailyTaskRegistry.register(id, (taskWorld, context) -> { }));
        host.tick();
        // The day tracked after one tick is the baseline; a one-day skip should run the probe for
        // day + 1 only.
        long day = GotGameRules.trackedDay(world);

        // 24000 ticks is one full day.
        world.method_29199(world.method_8532() + 24000L);
        // The server runs one daily task a tick: those of days skipped before in play come first.
        for (int i = 0; i < 24000 && days.isEmpty(); i++) host.tick();
        assertEquals(List.of(day + 1), days);

        class_1928.class_4310 rule = (class_1928.class_4310) world.method_8450().getRule(GotGameRules.AGOB_AFFECTED_BY_TIME_SKIP);
        rule.set(false);
        try {
            // A tick before clearing lets anything still due from the first skip land in the list
            // before it is emptied, so it cannot be taken for a run caused by the second skip.
            host.tick();
            days.clear();
            world.method_29199(world.method_8532() + 24000L);
            // 200 ticks give the probe time to run if the skip still counted as a new day.
            for (int i = 0; i < 200; i++) host.tick();
            assertTrue(days.isEmpty(), "a skip is no new day when the rule is off: " + days);
        } finally {
            rule.set(true);
        }
    }
}
