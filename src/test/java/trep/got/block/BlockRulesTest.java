/*
 * Checks what each block station refuses, every test in its own area of the world. The brewer
 * makes nothing from a wrong ingredient, drops its progress when a hop is lifted, and scatters its
 * hops when broken. A pot off a stove never cooks, a plate holds a single item, and a board
 * without a knife slices nothing. The tailor keeps the cloth when there is no loom, and a plain
 * crafting grid refuses two special shapes. Hammer hits inside the cooldown are not counted, a
 * stall stocked below one sale offers nothing, and a two-high furnace cannot go on the world's top
 * layer.
 */
package trep.got.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1703;
import net.minecraft.class_1714;
import net.minecraft.class_1728;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1935;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3914;
import net.minecraft.class_2960;
import net.minecraft.class_747;
import org.junit.jupiter.api.Test;
import trep.got.block.entity.BrewerBlockEntity;
import trep.got.block.entity.KitchenwareBlockEntity;
import trep.got.block.entity.MarketDisplayBlockEntity;
import trep.got.blacksmith.BlacksmithScreenHandler;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerTailorProfile;
import trep.got.item.ClothingFabricItem;
import trep.got.item.GateMechanismItem;
import trep.got.network.RequestTailorActionPayload;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotItems;
import trep.got.screen.MarketDisplayScreenHandler;

/** The rules the block jobs rest on: what each station refuses. */
class BlockRulesTest extends SharedPlayer {
    @Test
    void brewerKeepsNoPartialBrewAndScattersItsContentsWhenBroken() {
        class_2338 pos = Play.pos(0, 20);
        Play.place(pos, GotBlocks.BREWER);
        Play.hold(GotItems.HOP, 0);
        Play.use(pos);
        class_1703 handler = Play.player().field_7512;
        // Slots 0 to 3 take hops and slot 4 the second ingredient; slot 5 is where a brew lands,
        // as BrewingTest shows.
        for (int slot = 0; slot < 4; slot++) {
            handler.method_7611(slot).method_7673(new class_1799(GotItems.HOP, 1));
        }
        handler.method_7611(4).method_7673(new class_1799(GotItems.TOMATO, 1));
        // 201 ticks is one more than the 200 BrewingTest needs for beer, so an empty slot 5 means
        // the tomato made nothing and time did not run short.
        Play.ticks(201);
        assertTrue(handler.method_7611(5).method_7677().method_7960());

        BrewerBlockEntity brewer = (BrewerBlockEntity) Play.world().method_8321(pos);
        // With a cup the brew starts; after 100 ticks property 0 reads 100, one step per tick.
        handler.method_7611(4).method_7673(new class_1799(GotItems.EMPTY_CUP, 1));
        Play.ticks(100);
        assertEquals(100, brewer.getPropertyDelegate().method_17390(0));
        class_1799 hop = handler.method_7611(0).method_7677().method_7972();
        // Emptying one hop slot mid-brew sends progress back to 0 within a tick instead of pausing
        // it.
        handler.method_7611(0).method_7673(class_1799.field_8037);
        Play.ticks(1);
        assertEquals(0, brewer.getPropertyDelegate().method_17390(0));
        // The hop is put back before closing, so the brewer holds four hops when it is removed.
        handler.method_7611(0).method_7673(hop);
        Play.player().method_7346();

        // After the block is removed, hop item entities standing exactly at its position are
        // counted and then discarded so they do not linger into other tests.
        Play.world().method_8650(pos, false);
        int dropped = 0;
        for (class_1297 entity : Play.world().iterateEntities()) {
            if (entity instanceof class_1542 item && entity.method_24515().equals(pos) && item.getStack().method_31574(GotItems.HOP)) {
                dropped += item.getStack().method_7947();
                entity.method_31472();
            }
        }
        // Four hops went in and four must come out.
        assertEquals(4, dropped);
    }

    @Test
    void potNeedsAStovePlateHoldsOneDishAndBoardNeedsAKnife() {
        class_2338 pot = Play.pos(20, 20);
        Play.place(pot, GotBlocks.POT);
        // The same four ingredients CookingTest turns into soup on a stove go in, one per use.
        for (class_1935 food : new class_1935[] {GotItems.TURNIP, GotItems.TURNIP, GotItems.CHAMPIGNON, GotItems.TOMATO}) {
            Play.hold(food, 1);
            Play.use(pot);
        }
        KitchenwareBlockEntity kitchenware = (KitchenwareBlockEntity) Play.world().method_8321(pot);
        // The container is written straight into the block entity's slot, skipping the screen, so
        // only the missing stove can stop cooking.
        kitchenware.method_5447(KitchenwareBlockEntity.CONTAINER_SLOT, new class_1799(class_1802.field_8428, 1));
        // 301 ticks is more than the 300 that cook soup on a stove, so an inactive pot and an
        // empty output mean cooking never started.
        Play.ticks(301);
        assertFalse(Play.world().method_8320(pot).method_11654(PotBlock.ACTIVE));
        assertTrue(kitchenware.method_5438(KitchenwareBlockEntity.OUTPUT_SLOT).method_7960());

        class_2338 plate = Play.pos(21, 20);
        Play.place(plate, GotBlocks.PLATE);
        // Two items in hand and two uses: the plate takes the first and refuses the second,
        // leaving one in hand.
        Play.hold(class_1802.field_8229, 2);
        Play.use(plate);
        Play.use(plate);
        assertEquals(1, Play.player().method_6047().method_7947());

        class_2338 board = Play.pos(22, 20);
        Play.place(board, GotBlocks.CUTTING_BOARD);
        // The bread goes onto the board; the tomato use that follows has no knife, so nothing is
        // sliced and the tomato stays in hand.
        Play.hold(class_1802.field_8229, 1);
        Play.use(board);
        int slices = Play.count(GotItems.SLICED_BREAD);
        Play.hold(GotItems.TOMATO, 1);
        Play.use(board);
        assertEquals(1, Play.player().method_6047().method_7947());
        assertEquals(slices, Play.count(GotItems.SLICED_BREAD));
    }

    @Test
    void tailorTakesNothingWithoutAPatternOrALoom() {
        PlayerTailorProfile tailor = ((PlayerCharacterHolder) Play.player()).got$getCharacterProfile().getTailorProfile();
        Play.hold(GotItems.FABRIC, 1);
        // A plain fabric carries no pattern data, so using it in the air leaves the stack whole.
        Play.useItem();
        assertEquals(1, Play.player().method_6047().method_7947());
        Play.hold(GotItems.FABRIC, 0);

        // Away from any loom: an undiscovered piece, then a discovered one, stay locked and keep the cloth.
        Play.player().method_5814(Play.pos(130, 40).method_10263(), 100, 40);
        // Two fabrics in inventory slot 20 are cloth a craft could take; the final count shows
        // none was used.
        Play.player().method_31548().method_5447(20, new class_1799(GotItems.FABRIC, 2));
        // A craft request for a piece never discovered must leave it locked.
        ClientPlayNetworking.send(new RequestTailorActionPayload("craft", "pants", "wool_trousers", "none"));
        assertFalse(tailor.isUnlocked("pants", "wool_trousers"));
        class_1799 pattern = new class_1799(GotItems.FABRIC, 1);
        ClothingFabricItem.applyClothingData(pattern, "pants", "wool_trousers");
        Play.player().setStackInHand(class_1268.field_5808, pattern);
        // Using a fabric stamped with the trousers pattern discovers the piece, as the next
        // assertion checks.
        Play.useItem();
        assertTrue(tailor.isDiscovered("pants", "wool_trousers"));
        // Even once discovered, the piece stays locked with no loom nearby.
        ClientPlayNetworking.send(new RequestTailorActionPayload("craft", "pants", "wool_trousers", "none"));
        assertFalse(tailor.isUnlocked("pants", "wool_trousers"));
        assertEquals(2, Play.count(GotItems.FABRIC));
    }

    @Test
    void specialRecipesRefuseAnIncompleteGridOrAnUnbrokenMechanism() {
        class_1703 grid = openCraftingTable();
        // Grid slots 1 to 9 get the inputs and slot 0 is checked as the result; index 4, the
        // centre, holds an oak gate mechanism and every other cell the same plain item.
        for (int index = 0; index < 9; index++) {
            grid.method_7611(1 + index).method_7673(index == 4
                    ? GateMechanismItem.createStack(GateWoodType.OAK) : new class_1799(class_1802.field_8675, 1));
        }
        assertTrue(grid.method_7611(0).method_7677().method_7960());
        // Closing first gives the second check a freshly opened, empty grid.
        Play.player().method_7346();

        // Nine rune fragments make nothing on a plain crafting table, only at an altar.
        grid = openCraftingTable();
        for (int index = 0; index < 9; index++) {
            grid.method_7611(1 + index).method_7673(new class_1799(GotItems.RUNE_FRAGMENT, 1));
        }
        assertTrue(grid.method_7611(0).method_7677().method_7960());
    }

    @Test
    void hammerHitsWithinTheCooldownDoNotCount() {
        class_2338 furnace = Play.pos(140, 20);
        class_2338 table = Play.pos(142, 20);
        Play.place(furnace, GotBlocks.BLACKSMITH_FURNACE);
        Play.place(table, GotBlocks.BLACKSMITH_TABLE);
        Play.hold(GotItems.BLACKSMITH_HAMMER, 1);
        // The nuggets go to slot 20 rather than into the hand, so the hammer stays held.
        Play.player().method_31548().method_5447(20, new class_1799(GotItems.COPPER_NUGGET, 4));
        int knives = Play.count(GotItems.COPPER_KNIFE);
        Play.use(table);
        BlacksmithScreenHandler handler = (BlacksmithScreenHandler) Play.player().field_7512;
        assertTrue(handler.method_7604(Play.player(), handler.getCraftButtonId(class_2960.method_60655("agob", "blacksmith_copper_knife"))));
        Play.ticks(21);
        // Three uses within a single tick: only the first is counted, the other two fall inside
        // its cooldown, so no knife appears yet.
        for (int hit = 0; hit < 3; hit++) {
            Play.use(furnace);
        }
        Play.ticks(21);
        assertEquals(knives, Play.count(GotItems.COPPER_KNIFE));
        // Two more hits, each after a 21-tick wait, bring the counted hits to three, and the knife
        // appears at once on the last one.
        Play.use(furnace);
        Play.ticks(21);
        Play.use(furnace);
        assertEquals(knives + 1, Play.count(GotItems.COPPER_KNIFE));
    }

    @Test
    void stallWithLessStockThanOneSaleOffersNothing() {
        class_2338 pos = Play.pos(50, 20);
        Play.place(pos, GotBlocks.MARKET_DISPLAY);
        Play.hold(GotItems.TOMATO, 0);
        // A sneaking use opens the owner's edit screen; a plain use, further down, opens trading.
        Play.player().method_5660(true);
        Play.use(pos);
        Play.player().method_5660(false);
        MarketDisplayBlockEntity stall = (MarketDisplayBlockEntity) Play.world().method_8321(pos);
        class_1703 edit = Play.player().field_7512;
        // Only one tomato is stocked, while the loop below raises the sale amount to two.
        edit.method_7611(0).method_7673(new class_1799(GotItems.TOMATO, 1));
        edit.method_7604(Play.player(), MarketDisplayScreenHandler.selectPriceButton(0, GotItems.COPPER_CROWN));
        // Presses the increase button up to four times, stopping as soon as the amount reaches
        // two.
        for (int click = 0; click < 4 && stall.getSaleAmount(0) < 2; click++) {
            edit.method_7604(Play.player(), MarketDisplayScreenHandler.saleIncreaseButton(0, false));
        }
        assertEquals(2, stall.getSaleAmount(0));
        Play.player().method_7346();

        Play.use(pos);
        class_1703 trade = assertInstanceOf(class_1728.class, Play.player().field_7512);
        // A crown in payment slot 0 must leave result slot 2 empty, since one tomato cannot fill a
        // two-tomato sale.
        trade.method_7611(0).method_7673(new class_1799(GotItems.COPPER_CROWN, 1));
        assertTrue(trade.method_7611(2).method_7677().method_7960());
        Play.player().method_7346();
        // After closing, the lone tomato is still in stock.
        assertEquals(1, stall.getSellStack(0).method_7947());
    }

    @Test
    void aTwoHighFurnaceFindsNoRoomOnTheTopLayerOfTheWorld() {
        // The position is moved to the world's top layer, leaving no room for the furnace's second
        // block above.
        class_2338 top = Play.pos(150, 20).method_33096(Play.world().method_31600() - 1);
        Play.place(top, GotBlocks.BLACKSMITH_FURNACE);
        assertTrue(Play.world().method_8320(top).method_26215());
    }

    private static class_1703 openCraftingTable() {
        // Opens a crafting screen for the player directly, without placing a table, and returns
        // the handler the player then has open.
        Play.player().method_17355(new class_747((syncId, inventory, player) ->
                new class_1714(syncId, inventory, class_3914.method_17392(Play.world(), Play.pos(70, 20))), class_2561.method_43470("crafting")));
        return Play.player().field_7512;
    }
}
