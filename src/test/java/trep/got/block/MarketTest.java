/*
 * Checks the market stall. The owner, sneaking, stocks columns on the edit screen and sets each
 * column's price coin and sale amount. A plain use opens a trade screen, where a coin in slot 0
 * fills result slot 2; taking the result moves stock out and the payment into the column's result
 * stack. Other tests show that a player who is neither owner nor operator cannot edit the stall,
 * and which offer a coin buys. tomatoesAndTurnips stocks four tomatoes at a given coin and four
 * turnips at a copper crown, both at the default sale amount, and returns the customer's trade
 * screen.
 */
package trep.got.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agob.host.Host;
import net.minecraft.class_1703;
import net.minecraft.class_1727;
import net.minecraft.class_1728;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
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
        // Eight tomatoes with sales of two: one sale leaves six.
        edit.method_7611(0).method_7673(new class_1799(GotItems.TOMATO, 8));
        assertTrue(edit.method_7604(Play.player(), MarketDisplayScreenHandler.selectPriceButton(0, GotItems.COPPER_CROWN)));
        // Presses the increase button up to four times, stopping once the amount reaches two.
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
        // Taking the result completes the purchase, moving two tomatoes out of stock and the crown
        // into the column's result stack.
        output.method_7667(Play.player(), bought);
        assertEquals(6, stall.getSellStack(0).method_7947());
        assertEquals(GotItems.COPPER_CROWN, stall.getResultStack(0).method_7909());
    }

    @Test
    void anotherPlayerNeitherOwnerNorOperatorCannotEditTheStall() {
        class_2338 pos = Play.pos(52, 0);
        Play.place(pos, GotBlocks.MARKET_DISPLAY);
        // A second player joins the host; leave in finally removes them even if the check fails.
        class_3222 customer = Host.get().join("Customer");
        try {
            customer.method_5660(true);
            Play.use(customer, pos);
            // A sneaking use by this player must not open the edit screen.
            assertFalse(customer.field_7512 instanceof MarketDisplayScreenHandler);
        } finally {
            customer.method_7346();
            Host.get().leave(customer);
        }
    }

    @Test
    void aCustomerBuysTheOfferTheySelectedNotTheFirstThatTheirCoinPays() {
        class_1728 trade = tomatoesAndTurnips(Play.pos(54, 0), GotItems.COPPER_CROWN);
        // Offer 1, the turnips, is selected before paying; a crown pays both offers, and the
        // selected one must win over the first.
        trade.method_7650(1);
        trade.method_7611(0).method_7673(new class_1799(GotItems.COPPER_CROWN, 1));
        assertEquals(GotItems.TURNIP, trade.method_7611(2).method_7677().method_7909());
    }

    @Test
    void aStallSellsItsSecondOfferWithNoRowClicked() {
        class_2338 pos = Play.pos(56, 0);
        // Tomatoes cost a silver stag here, so a copper crown pays only the turnip offer, and with
        // no row clicked that is the one sold.
        class_1728 trade = tomatoesAndTurnips(pos, GotItems.SILVER_STAG);
        trade.method_7611(0).method_7673(new class_1799(GotItems.COPPER_CROWN, 1));
        class_1727 output = (class_1727) trade.method_7611(2);
        output.method_7667(Play.player(), output.method_7677());
        MarketDisplayBlockEntity stall = (MarketDisplayBlockEntity) Play.world().method_8321(pos);
        // Four turnips less one sold leaves three, so a sale amount that is never raised sells
        // one.
        assertEquals(3, stall.getSellStack(1).method_7947());
        assertEquals(GotItems.COPPER_CROWN, stall.getResultStack(1).method_7909());
    }

    /** The owner stocks a stall with tomatoes for the given coin and turnips for a copper crown; a customer opens it. */
    private static class_1728 tomatoesAndTurnips(class_2338 pos, class_1792 tomatoPrice) {
        Play.place(pos, GotBlocks.MARKET_DISPLAY);
        Play.hold(GotItems.TOMATO, 0);
        Play.player().method_5660(true);
        Play.use(pos);
        Play.player().method_5660(false);
        class_1703 edit = Play.player().field_7512;
        edit.method_7611(0).method_7673(new class_1799(GotItems.TOMATO, 4));
        edit.method_7611(1).method_7673(new class_1799(GotItems.TURNIP, 4));
        edit.method_7604(Play.player(), MarketDisplayScreenHandler.selectPriceButton(0, tomatoPrice));
        edit.method_7604(Play.player(), MarketDisplayScreenHandler.selectPriceButton(1, GotItems.COPPER_CROWN));
        Play.player().method_7346();

        Play.use(pos);
        return assertInstanceOf(class_1728.class, Play.player().field_7512);
    }
}
