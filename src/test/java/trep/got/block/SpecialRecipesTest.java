/*
 * Opens a crafting-table screen on the shared player and checks two recipes by putting stacks
 * straight into grid slots. A pattern of fence, wool, planks and stripped log gives a ship. A
 * broken oak gate mechanism surrounded by eight of one fixed item gives a mechanism that is no
 * longer broken and keeps its oak wood type.
 */
package trep.got.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import net.minecraft.class_1703;
import net.minecraft.class_1714;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_2561;
import net.minecraft.class_3914;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;
import trep.got.item.GateMechanismItem;
import trep.got.registry.GotItems;

class SpecialRecipesTest extends SharedPlayer {
    @Test
    void craftingTableMakesAShipAndRepairsAGateMechanism() {
        class_1792 fence = item("oak_fence");
        class_1792 wool = item("white_wool");
        class_1792 planks = item("oak_planks");
        class_1792 log = item("stripped_oak_log");
        class_1703 grid = openCraftingTable();
        // The grid is in row-major order: top row empty, fence, wool; middle row empty, fence,
        // wool; bottom row planks, log, planks. Each null becomes the empty stack.
        class_1792[] ship = {null, fence, wool, null, fence, wool, planks, log, planks};
        for (int index = 0; index < 9; index++) {
            grid.method_7611(1 + index).method_7673(ship[index] == null ? class_1799.field_8037 : new class_1799(ship[index], 1));
        }
        assertEquals(GotItems.SHIP, grid.method_7611(0).method_7677().method_7909());
        // The first screen is closed before the second opens, so the repair starts from a fresh,
        // empty grid.
        Play.player().method_7346();

        grid = openCraftingTable();
        for (int index = 0; index < 9; index++) {
            // Index 4 is the grid's centre, which is slot 5 of the screen.
            grid.method_7611(1 + index).method_7673(index == 4
                    ? GateMechanismItem.createBrokenStack(GateWoodType.OAK) : new class_1799(class_1802.field_8675, 1));
        }
        class_1799 repaired = grid.method_7611(0).method_7677();
        assertEquals(GotItems.GATE_MECHANISM, repaired.method_7909());
        assertFalse(GateMechanismItem.isBroken(repaired));
        assertEquals(GateWoodType.OAK, GateMechanismItem.getWoodType(repaired));
    }

    private static class_1792 item(String path) {
        // Looks up a registered item by its path alone.
        return class_7923.field_41178.method_10223(class_2960.method_60656(path));
    }

    /** The game's crafting table block opens a 3x3 crafting screen. */
    private static class_1703 openCraftingTable() {
        // No crafting table is placed at pos(70, 0); the screen is opened directly, with that
        // position only as its context.
        Play.player().method_17355(new class_747((syncId, inventory, player) ->
                new class_1714(syncId, inventory, class_3914.method_17392(Play.world(), Play.pos(70, 0))), class_2561.method_43470("crafting")));
        return Play.player().field_7512;
    }
}
