package trep.got.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import org.junit.jupiter.api.Test;
import trep.got.castle.CastleSubtype;
import trep.got.registry.GotGameRules;
import trep.got.world.gen.RgbColor;
import trep.got.world.map.MapImage;

class WorldRulesTest {
    @Test
    void mapDataDecodingRejectsBadInput() {
        assertEquals(0x00468C, RgbColor.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("[0,70,140]")).getOrThrow().toRgb24());
        assertTrue(RgbColor.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("[0,70]")).error().isPresent());
        assertTrue(RgbColor.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("[0,70,300]")).error().isPresent());
        assertThrows(IllegalStateException.class, () -> MapImage.load("assets/agob/no_such_map.png"));
        assertEquals(CastleSubtype.HARBOUR, CastleSubtype.byId("harbour"));
        assertNull(CastleSubtype.byId("moat"));
    }

    @Test
    void skipAwareDaysFollowTheTimeOfDayOnlyUnderTheRule() {
        assertEquals(2L, GotGameRules.skipAwareDay(1000L, 50000L));
        assertEquals(3L, GotGameRules.skipAwareDay(72000L, 5000L));
        assertEquals(23000L, GotGameRules.normalizeTimeOfDay(-1000L));
        assertEquals(2L * 24000L + 2000L, GotGameRules.trackedTime(1000L, 50000L, true));
        assertEquals(1000L, GotGameRules.trackedTime(1000L, 50000L, false));
        assertEquals(0L, GotGameRules.trackedDayTime(1000L, 50000L, false));
    }
}
