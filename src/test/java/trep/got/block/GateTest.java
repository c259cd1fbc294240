/*
 * Checks a gate mechanism placed from a stack: it registers with GateLocator, extends to
 * MAX_EXTENSION while powered with a gate fence at each depth below it, and goes back to 0 with
 * the space below cleared once power is removed.
 */
package trep.got.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;
import trep.got.item.GateMechanismItem;
import trep.got.registry.GotBlocks;

class GateTest extends SharedPlayer {
    @Test
    void poweredMechanismLowersItsFencesAndRaisesThemWhenUnpowered() {
        class_2338 pos = Play.pos(80, 0);
        Play.place(pos, GateMechanismItem.createStack(GateWoodType.OAK));
        assertTrue(GateLocator.positions(Play.world()).contains(pos));

        Play.world().setReceivingPower(pos, true);
        // Waits two ticks per extension step plus two more, long enough for the full run.
        Play.ticks(2 * GateMechanismBlock.MAX_EXTENSION + 2);
        assertEquals(GateMechanismBlock.MAX_EXTENSION, Play.world().method_8320(pos).method_11654(GateMechanismBlock.EXTENSION));
        // Every depth from 1 to MAX_EXTENSION below the mechanism must hold a gate fence.
        for (int depth = 1; depth <= GateMechanismBlock.MAX_EXTENSION; depth++) {
            assertEquals(GotBlocks.GATE_FENCE, Play.world().method_8320(pos.method_10087(depth)).method_26204());
        }

        Play.world().setReceivingPower(pos, false);
        Play.ticks(2 * GateMechanismBlock.MAX_EXTENSION + 2);
        assertEquals(0, Play.world().method_8320(pos).method_11654(GateMechanismBlock.EXTENSION));
        assertTrue(Play.world().method_8320(pos.method_10074()).method_26215());
    }
}
