package trep.got.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agob.host.Host;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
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
        // The click onto the chair must leave the player riding a SeatEntity.
        Play.use(pos);
        SeatEntity seat = assertInstanceOf(SeatEntity.class, Play.player().method_5854());
        // Two ticks of play show the seat lasts beyond the click itself.
        Play.ticks(2);
        assertSame(seat, Play.player().method_5854());

        // Breaking the chair removes the seat, and the player stands up.
        Play.world().method_8650(pos, false);
        // One tick is allowed for the removal; after it no SeatEntity may be left anywhere at the
        // chair's position.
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
        // The key is pressed on the client's options rather than set on the server player, so the
        // dismount goes through the client's input.
        sneak.method_23481(true);
        Play.ticks(2);
        sneak.method_23481(false);
        Play.ticks(1);
        assertFalse(Play.player().method_5765());

        // The player stands 0.75 in front of the chair, on the server and on the client alike.
        class_2350 facing = Play.world().method_8320(pos).method_11654(SeatFurnitureBlock.field_11177);
        // For a facing with x step 1 and z step 0 at pos(102, 0), the expected spot is x 20102 +
        // 0.5 + 0.75 = 20103.25, y 100.1, z 0.5.
        class_243 front = new class_243(pos.method_10263() + 0.5 + 0.75 * facing.method_10148(), pos.method_10264() + 0.1, pos.method_10260() + 0.5 + 0.75 * facing.method_10165());
        assertEquals(front, Play.player().method_19538());
        assertEquals(front, Host.get().client().field_1724.method_19538());
    }

    @Test
    void aSeatedPlayerLookingNearlyAlongTheSeatKeepsTheirView() {
        class_2338 pos = Play.pos(104, 0);
        Play.place(pos, GotBlocks.CHAIR_BLOCK);
        Play.use(pos);
        assertInstanceOf(SeatEntity.class, Play.player().method_5854());
        float seatYaw = SeatFurnitureBlock.yawFor(Play.world().method_8320(pos).method_11654(SeatFurnitureBlock.field_11177));
        // Ten degrees off the seat's facing, a full turn down (-80 on a seat facing 270).
        float look = seatYaw + 10.0F - 360.0F;
        // The yaw is set on the client's player but read from the server's player, so the two
        // ticks also carry it across.
        Host.get().client().field_1724.method_36456(look);
        Play.ticks(2);
        assertEquals(look, Play.player().method_36454(), 1.0E-3F);
    }
}
