/*
 * Brews beer from five input slots into one output slot. On each server tick it checks that slots
 * 0 to 4 all hold items, finds a BeerBrewingRecipe for them, and checks that the result fits in
 * slot 5. If all of that holds, brewTime counts up to 200, then one result is crafted and one item
 * is taken from every input. The recipe lookup is cached against inventoryRevision, which the
 * method_5431 override increments on each inventory change. Automation can insert into slots 0 to
 * 4 from every side except field_11033, and can extract only slot 5, from that side.
 */
package trep.got.block.entity;

import net.minecraft.class_1262;
import net.minecraft.class_1278;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_1863;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3908;
import net.minecraft.class_3913;
import net.minecraft.class_7225;
import net.minecraft.class_8786;

import org.jetbrains.annotations.Nullable;

import trep.got.inventory.ImplementedInventory;
import trep.got.recipe.BeerBrewingRecipe;
import trep.got.recipe.BrewerRecipeInput;
import trep.got.registry.GotBlockEntities;
import trep.got.registry.GotRecipes;
import trep.got.screen.BrewerScreenHandler;

public final class BrewerBlockEntity extends class_2586 implements ImplementedInventory, class_1278, class_3908 {
    private static final int[] INPUT_SLOTS = {0, 1, 2, 3, 4};
    private static final int[] OUTPUT_SLOT = {5};
    private static final int BREW_TIME_TOTAL = 200;

    private final class_2371<class_1799> items = class_2371.method_10213(6, class_1799.field_8037);
    /**
     * Index 0 is the live progress and index 1 the fixed total, so the screen can draw progress as
     * a ratio. Only index 0 accepts writes.
     */
    private final class_3913 propertyDelegate = new class_3913() {
        @Override
        public int method_17390(int index) {
            return switch (index) {
                case 0 -> brewTime;
                case 1 -> BREW_TIME_TOTAL;
                default -> 0;
            };
        }

        @Override
        public void method_17391(int index, int value) {
            if (index == 0) {
                brewTime = value;
            }
        }

        @Override
        public int method_17389() {
            return 2;
        }
    };

    private int brewTime;
    /**
     * Counts inventory changes. cachedRecipeRevision starts at -1, so the first lookup always
     * misses the cache.
     */
    private int inventoryRevision;
    private int cachedRecipeRevision = -1;
    @Nullable
    private class_1863 cachedRecipeManager;
    @Nullable
    private BeerBrewingRecipe cachedRecipe;

    public BrewerBlockEntity(class_2338 pos, class_2680 state) {
        super(GotBlockEntities.BREWER, pos, state);
    }

    public class_2371<class_1799> getItems() {
        return items;
    }

    public class_3913 getPropertyDelegate() {
        return propertyDelegate;
    }

    @Override
    public class_2561 method_5476() {
        return class_2561.method_43471("container.agob.beer_brewing");
    }

    @Override
    public class_1799 method_5441(int slot) {
        // Removing a whole stack increments the revision and notifies, but only when something was
        // actually removed.
        class_1799 result = class_1262.method_5428(items, slot);
        if (!result.method_7960()) {
            method_5431();
        }
        return result;
    }

    @Override
    public void method_5448() {
        // Clearing an inventory that is already empty does not mark it dirty.
        if (!method_5442()) {
            items.clear();
            method_5431();
        }
    }

    @Override
    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        return new BrewerScreenHandler(syncId, playerInventory, this, propertyDelegate);
    }

    @Override
    public void method_5431() {
        // The revision is incremented before anything else, so the next getCurrentRecipe call sees
        // a new revision and looks the recipe up again.
        inventoryRevision++;
        super.method_5431();
        if (field_11863 != null) {
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 2);
        }
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11007(nbt, registries);
        class_1262.method_5426(nbt, items, registries);
        nbt.method_10569("brew_time", brewTime);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        class_1262.method_5429(nbt, items, registries);
        brewTime = nbt.method_10550("brew_time");
        // Loaded items count as a change, so a recipe cached before the load is not reused.
        inventoryRevision++;
    }

    @Override
    public int[] method_5494(class_2350 side) {
        return side == class_2350.field_11033 ? OUTPUT_SLOT : INPUT_SLOTS;
    }

    @Override
    public boolean method_5492(int slot, class_1799 stack, @Nullable class_2350 dir) {
        return slot != 5;
    }

    @Override
    public boolean method_5493(int slot, class_1799 stack, class_2350 dir) {
        return slot == 5;
    }

    public static void tick(class_3218 world, class_2338 pos, class_2680 state, BrewerBlockEntity blockEntity) {
        if (!blockEntity.hasCompleteInput()) {
            blockEntity.resetBrewTime();
            return;
        }

        BeerBrewingRecipe recipe = blockEntity.getCurrentRecipe(world);
        if (recipe == null || !blockEntity.canCraft(recipe)) {
            blockEntity.resetBrewTime();
            return;
        }

        // Example: with a valid recipe, brewTime rises by 1 each tick. On the tick it reaches 200
        // it goes back to 0 and crafts, so one brew takes 200 ticks.
        blockEntity.brewTime++;
        if (blockEntity.brewTime >= BREW_TIME_TOTAL) {
            blockEntity.brewTime = 0;
            blockEntity.craft(recipe, world.method_30349());
            // The full method_5431 runs after crafting, so the revision changes and the recipe is
            // looked up again for the reduced inputs.
            blockEntity.method_5431();
            return;
        }

        // Ordinary progress ticks only save through markDirtyForSave. They skip the revision
        // increment, which keeps the cached recipe valid, and they skip the block update.
        blockEntity.markDirtyForSave();
    }

    @Nullable
    private BeerBrewingRecipe getCurrentRecipe(class_3218 world) {
        class_1863 recipeManager = world.method_8433();
        // The cache is also dropped when the world returns a different recipe manager object.
        if (cachedRecipeRevision != inventoryRevision || cachedRecipeManager != recipeManager) {
            cachedRecipe = recipeManager.method_8132(GotRecipes.BEER_BREWING_TYPE, currentInput(), world)
                    .map(class_8786::comp_1933)
                    .orElse(null);
            cachedRecipeRevision = inventoryRevision;
            cachedRecipeManager = recipeManager;
        }
        return cachedRecipe;
    }

    private boolean hasCompleteInput() {
        for (int slot = 0; slot < 5; slot++) {
            if (items.get(slot).method_7960()) {
                return false;
            }
        }
        return true;
    }

    private BrewerRecipeInput currentInput() {
        class_1799[] input = new class_1799[5];
        for (int slot = 0; slot < input.length; slot++) {
            input[slot] = items.get(slot);
        }
        return new BrewerRecipeInput(input);
    }

    /**
     * Example: with 60 items in slot 5, a result of 4 and a method_7914 limit of 64, the total is
     * 64 and the check passes, but 61 would fail. A stack in slot 5 that method_31577 does not
     * match with the result also blocks crafting.
     */
    private boolean canCraft(BeerBrewingRecipe recipe) {
        class_1799 output = items.get(5);
        class_1799 crafted = recipe.result();
        if (crafted.method_7960()) {
            return false;
        }
        if (output.method_7960()) {
            return true;
        }
        if (!class_1799.method_31577(output, crafted)) {
            return false;
        }
        return output.method_7947() + crafted.method_7947() <= output.method_7914();
    }

    private void craft(BeerBrewingRecipe recipe, class_7225.class_7874 registries) {
        if (!canCraft(recipe)) {
            return;
        }

        // The stack placed here comes from method_8116 on the current input, while canCraft
        // measured the room using recipe.result().
        class_1799 crafted = recipe.method_8116(currentInput(), registries);
        class_1799 output = items.get(5);
        if (output.method_7960()) {
            items.set(5, crafted);
        } else {
            output.method_7933(crafted.method_7947());
        }

        // Each craft takes exactly one item from each of the five input slots.
        for (int slot = 0; slot < 5; slot++) {
            items.get(slot).method_7934(1);
        }
    }

    private void resetBrewTime() {
        // Only a non-zero timer is reset and saved, so an idle brewer does not mark itself dirty
        // on every tick.
        if (brewTime != 0) {
            brewTime = 0;
            markDirtyForSave();
        }
    }

    private void markDirtyForSave() {
        // Calls the base method_5431 directly, which bypasses this class's override along with its
        // revision increment and block update.
        super.method_5431();
    }
}
