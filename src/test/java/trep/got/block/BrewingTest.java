/*
 * Checks the brewer's normal run: four hops in slots 0 to 3 and an empty cup in slot 4 become beer
 * in slot 5 after 200 ticks, and the hop in slot 0 is used up.
 */
package trep.got.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import net.minecraft.class_1703;
import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotItems;
import trep.got.screen.BrewerScreenHandler;

class BrewingTest extends SharedPlayer {
    @Test
    void brewerTurnsHopsAndCupIntoBeer() {
        class_2338 pos = Play.pos(0, 0);
        Play.place(pos, GotBlocks.BREWER);
        Play.hold(GotItems.HOP, 0);
        Play.use(pos);
        class_1703 handler = assertInstanceOf(BrewerScreenHandler.class, Play.player().field_7512);
        for (int slot = 0; slot < 4; slot++) {
            handler.method_7611(slot).method_7673(new net.minecraft.class_1799(GotItems.HOP, 1));
        }
        handler.method_7611(4).method_7673(new net.minecraft.class_1799(GotItems.EMPTY_CUP, 1));
        // 200 ticks is the full brew; BlockRulesTest reads progress 100 after 100 ticks.
        Play.ticks(200);
        assertEquals(GotItems.BEER, handler.method_7611(5).method_7677().method_7909());
        assertEquals(true, handler.method_7611(0).method_7677().method_7960());
    }
}
