package trep.got.block;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;
import trep.got.entity.SeatEntity;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotItems;

class SeatTest extends SharedPlayer {
    @Test
    void playerSitsOnAChairUntilTheChairIsBroken() {
        class_2338 pos = Play.pos(100, 0);
        Play.place(pos, GotBlocks.CHAIR_BLOCK);
        Play.hold(GotItems.TOMATO, 0);
        Play.use(pos);
        SeatEntity seat = assertInstanceOf(SeatEntity.class, Play.player().method_5854());
        Play.ticks(2);
        assertSame(seat, Play.player().method_5854());

        // Breaking the chair removes the seat, and the player stands up.
        Play.world().method_8650(pos, false);
        Play.ticks(1);
        assertTrue(seat.method_31481());
        assertFalse(Play.player().method_5765());
        for (class_1297 entity : Play.world().iterateEntities()) {
            assertFalse(entity instanceof SeatEntity && entity.method_24515().equals(pos));
        }
    }
}
