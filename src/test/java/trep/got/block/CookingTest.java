/*
 * Checks cooking on a stove. A pot above a lit stove takes four ingredients by use, turns active
 * once a container sits in its container slot, and after 300 more ticks holds vegetable soup in
 * its output slot. A knife on a board cuts bread into two slices, and a slice laid on a plate
 * raises the food level when eaten. A pan above a stove cooks beef in 600 ticks. The item helper
 * looks up registry items by a bare id such as beef.
 */
package trep.got.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1703;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1935;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;
import trep.got.block.entity.KitchenwareBlockEntity;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotItems;
import trep.got.screen.PotCookingScreenHandler;

class CookingTest extends SharedPlayer {
    @Test
    void potOnAStoveCooksSoupAndPlateAndBoardServeBread() {
        class_2338 stove = Play.pos(20, 0);
        // The pot is placed directly on top of the stove.
        class_2338 pot = stove.method_10084();
        Play.place(stove, GotBlocks.STOVE);
        Play.place(pot, GotBlocks.POT);
        // The stove is lit as soon as it is placed, with no fuel given.
        assertTrue(Play.world().method_8320(stove).method_11654(StoveBlock.LIT));
        for (class_1935 food : new class_1935[] {GotItems.TURNIP, GotItems.TURNIP, GotItems.CHAMPIGNON, GotItems.TOMATO}) {
            Play.hold(food, 1);
            Play.use(pot);
        }
        Play.hold(class_1802.field_8428, 0);
        Play.use(pot);
        class_1703 handler = assertInstanceOf(PotCookingScreenHandler.class, Play.player().field_7512);
        handler.method_7611(KitchenwareBlockEntity.CONTAINER_SLOT).method_7673(new class_1799(class_1802.field_8428, 1));
        // One tick lets the pot pick up the container and switch to active.
        Play.ticks(1);
        assertTrue(Play.world().method_8320(pot).method_11654(PotBlock.ACTIVE));
        Play.ticks(300);
        assertEquals(GotItems.VEGETABLE_SOUP, handler.method_7611(KitchenwareBlockEntity.OUTPUT_SLOT).method_7677().method_7909());
        Play.player().method_7346();

        // Bread is sliced on the board with a knife; a slice laid on a plate is eaten from it.
        class_2338 board = Play.pos(21, 0);
        Play.place(board, GotBlocks.CUTTING_BOARD);
        Play.hold(class_1802.field_8229, 1);
        // The bread is laid on the board first; the knife use after it does the slicing.
        Play.use(board);
        Play.hold(GotItems.IRON_KNIFE, 1);
        int slices = Play.count(GotItems.SLICED_BREAD);
        Play.use(board);
        // One bread gives two slices.
        assertEquals(slices + 2, Play.count(GotItems.SLICED_BREAD));
        class_2338 plate = Play.pos(22, 0);
        Play.place(plate, GotBlocks.PLATE);
        Play.hold(GotItems.SLICED_BREAD, 1);
        Play.use(plate);
        Play.hold(class_1802.field_8229, 0);
        // The food level is set to 10 so the rise from eating off the plate can be seen.
        Play.player().method_7344().setFoodLevel(10);
        Play.use(plate);
        assertTrue(Play.player().method_7344().method_7586() > 10);
        // The plate is empty once its slice is eaten.
        assertTrue(((KitchenwareBlockEntity) Play.world().method_8321(plate)).method_5442());
    }

    @Test
    void panOnAStoveCooksRawBeefAsACampfireWould() {
        class_2338 stove = Play.pos(24, 0);
        class_2338 pan = stove.method_10084();
        Play.place(stove, GotBlocks.STOVE);
        Play.place(pan, GotBlocks.PAN);
        Play.hold(item("beef"), 1);
        Play.use(pan);
        // After 600 ticks the next use takes one cooked beef off the pan.
        Play.ticks(600);
        Play.hold(class_1802.field_8428, 0);
        Play.use(pan);
        assertEquals(1, Play.count(item("cooked_beef")));
    }

    private static class_1792 item(String id) {
        return class_7923.field_41178.method_10223(class_2960.method_60656(id));
    }
}
