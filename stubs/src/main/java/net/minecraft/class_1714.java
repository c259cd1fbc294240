// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

// yarn: screen/CraftingScreenHandler: a 3x3 grid; its result is the first crafting recipe that
// matches the grid.
public class class_1714 extends class_1703 {
    private final class_3914 context;
    private final class_1657 player;
    private final Grid input = new Grid();
    private final class_1731 result = new class_1731();

    // The crafting grid.
    private final class Grid extends class_1277 implements class_8566 {
        Grid() { super(9); }
        public int method_17398() { return 3; }
        public int method_17397() { return 3; }
        @Override public void method_5431() { class_1714.this.method_7609(this); }
        class_9694 toInput() {
            List<class_1799> stacks = new ArrayList<>();
            for (int i = 0; i < 9; i++) stacks.add(method_5438(i));
            return class_9694.create(3, 3, stacks);
        }
    }

    public class_1714(int syncId, class_1661 playerInventory) {
        this(syncId, playerInventory, class_3914.EMPTY);
    }

    public class_1714(int syncId, class_1661 playerInventory, class_3914 context) {
        super(null, syncId);
        this.context = context;
        this.player = playerInventory.field_7546;
        // A plain slot here, unlike the game's crafting result slot, so taking the result consumes
        // no ingredients.
        method_7621(new class_1735(result, 0, 124, 35));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++) method_7621(new class_1735(input, col + row * 3, 30 + col * 18, 17 + row * 18));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) method_7621(new class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) method_7621(new class_1735(playerInventory, col, 8 + col * 18, 142));
    }

    protected static void method_17399(class_1703 arg0, class_1937 arg1, class_1657 arg2, class_8566 arg3, class_1731 arg4, class_8786<class_3955> arg5) {  // updateResult
        // Unlike the game: no recipe-unlock or enabled-feature check, no slot packet, and the
        // handler, player and recipe arguments go unused.
        if (arg1.field_9236) return;
        class_1799 stack = class_1799.field_8037;
        if (arg3 instanceof Grid grid) {
            class_9694 recipeInput = grid.toInput();
            Optional<class_8786<class_3955>> match = arg1.method_8433().method_8132(class_3956.CRAFTING, recipeInput, arg1);
            if (match.isPresent()) stack = match.get().comp_1933().method_8116(recipeInput, arg1.method_30349());
        }
        arg4.method_5447(0, stack);
    }

    @Override
    public void method_7609(class_1263 arg0) {
        context.get((world, pos) -> { method_17399(this, world, player, input, result, null); return true; });
    }

    /**
     * Always true here; the game also checks the block and the player's distance.
     */
    public boolean method_7597(class_1657 arg0) { return true; }
    public class_1799 method_7601(class_1657 arg0, int arg1) { return class_1799.field_8037; }

    @Override
    public void method_7595(class_1657 arg0) {
        super.method_7595(arg0);
        for (int i = 0; i < 9; i++) {
            class_1799 s = input.method_5441(i);
            if (!s.method_7960()) arg0.method_31548().method_7398(s);
        }
    }
}
