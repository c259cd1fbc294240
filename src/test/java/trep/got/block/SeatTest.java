package trep.got.block;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agob.host.Host;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_304;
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

    @Test
    void theSneakKeyStandsThePlayerUpFromASeat() {
        class_2338 pos = Play.pos(102, 0);
        Play.place(pos, GotBlocks.CHAIR_BLOCK);
        Play.use(pos);
        assertInstanceOf(SeatEntity.class, Play.player().method_5854());
        class_304 sneak = Host.get().client().field_1690.field_1832;
        sneak.method_23481(true);
        Play.ticks(2);
        sneak.method_23481(false);
        Play.ticks(1);
        assertFalse(Play.player().method_5765());
    }
}
