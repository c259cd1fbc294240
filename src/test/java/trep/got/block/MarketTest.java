package trep.got.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1703;
import net.minecraft.class_1727;
import net.minecraft.class_1728;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;
import trep.got.block.entity.MarketDisplayBlockEntity;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotItems;
import trep.got.screen.MarketDisplayScreenHandler;

class MarketTest extends SharedPlayer {
    @Test
    void ownerStocksTheStallAndACustomerBuys() {
        class_2338 pos = Play.pos(50, 0);
        Play.place(pos, GotBlocks.MARKET_DISPLAY);
        MarketDisplayBlockEntity stall = (MarketDisplayBlockEntity) Play.world().method_8321(pos);

        // The owner, sneaking, stocks column 0 with tomatoes sold two at a time for a copper crown.
        Play.hold(GotItems.TOMATO, 0);
        Play.player().method_5660(true);
        Play.use(pos);
        Play.player().method_5660(false);
        class_1703 edit = assertInstanceOf(MarketDisplayScreenHandler.class, Play.player().field_7512);
        edit.method_7611(0).method_7673(new class_1799(GotItems.TOMATO, 8));
        assertTrue(edit.method_7604(Play.player(), MarketDisplayScreenHandler.selectPriceButton(0, GotItems.COPPER_CROWN)));
        for (int click = 0; click < 4 && stall.getSaleAmount(0) < 2; click++) {
            edit.method_7604(Play.player(), MarketDisplayScreenHandler.saleIncreaseButton(0, false));
        }
        assertEquals(2, stall.getSaleAmount(0));
        Play.player().method_7346();

        // Used without sneaking, the stall trades: the crown paid lands in the column's result slot.
        Play.use(pos);
        class_1728 trade = assertInstanceOf(class_1728.class, Play.player().field_7512);
        trade.method_7611(0).method_7673(new class_1799(GotItems.COPPER_CROWN, 1));
        class_1727 output = (class_1727) trade.method_7611(2);
        class_1799 bought = output.method_7677();
        assertEquals(GotItems.TOMATO, bought.method_7909());
        assertEquals(2, bought.method_7947());
        output.method_7667(Play.player(), bought);
        assertEquals(6, stall.getSellStack(0).method_7947());
        assertEquals(GotItems.COPPER_CROWN, stall.getResultStack(0).method_7909());
    }
}
