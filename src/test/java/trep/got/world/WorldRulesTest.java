/*
 * Pins the day arithmetic of the game-rule helpers, with days of 24000 ticks, and the tracked
 * values they give with the rule flag on and with it off.
 */
package trep.got.world;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import trep.got.registry.GotGameRules;

class WorldRulesTest {
    @Test
    void skipAwareDaysFollowTheTimeOfDayOnlyUnderTheRule() {
        assertEquals(2L, GotGameRules.skipAwareDay(1000L, 50000L));
        assertEquals(3L, GotGameRules.skipAwareDay(72000L, 5000L));
        assertEquals(23000L, GotGameRules.normalizeTimeOfDay(-1000L));
        // 50000 ticks is day 2 at time of day 2000, so the tracked time is 2 × 24000 + 2000.
        assertEquals(2L * 24000L + 2000L, GotGameRules.trackedTime(1000L, 50000L, true));
        assertEquals(1000L, GotGameRules.trackedTime(1000L, 50000L, false));
        assertEquals(0L, GotGameRules.trackedDayTime(1000L, 50000L, false));
    }
}
