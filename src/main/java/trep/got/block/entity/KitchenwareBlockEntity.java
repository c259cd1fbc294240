/*
 * Stores six item slots shared by a pot and a pan, plus cooking progress, and drives both from the
 * static tick. tick works only on a class_3218 world and picks tickPan or tickPot by block state.
 * The pan cooks each of slots 0–3 on its own against a field_17549 recipe while on a STOVE. The
 * pot needs slots 0–4 all filled and one matching PotCookingRecipe; it counts cookTime up to
 * cookingTime, crafts into slot 5 and takes one from each input. Recipe lookups are cached against
 * inventoryRevision, which the method_5431 override bumps. Menu, side access and slot rules apply
 * only while the state is POT.
 */
package trep.got.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1262;
import net.minecraft.class_1278;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1863;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3908;
import net.minecraft.class_3913;
import net.minecraft.class_3920;
import net.minecraft.class_3956;
import net.minecraft.class_7225;
import net.minecraft.class_8786;
import net.minecraft.class_9334;
import net.minecraft.class_9696;

import org.jetbrains.annotations.Nullable;

import trep.got.block.PotBlock;
import trep.got.inventory.ImplementedInventory;
import trep.got.recipe.PotCookingRecipe;
import trep.got.recipe.PotCookingRecipeInput;
import trep.got.registry.GotBlockEntities;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotRecipes;
import trep.got.screen.PotCookingScreenHandler;

public final class KitchenwareBlockEntity extends class_2586 implements ImplementedInventory, class_1278, class_3908 {
    /**
     * Slots 0–3 hold ingredients or pan items, slot 4 is CONTAINER_SLOT and slot 5 is OUTPUT_SLOT.
     */
    public static final int INVENTORY_SIZE = 6;
    public static final int CONTAINER_SLOT = 4;
    public static final int OUTPUT_SLOT = 5;

    private static final int[] NO_AVAILABLE_SLOTS = new int[0];
    /**
     * For a pot, every side except field_11033 inserts into the four ingredient slots and the
     * container slot, and field_11033 reaches only the output slot.
     */
    private static final int[] POT_INSERT_SLOTS = {0, 1, 2, 3, CONTAINER_SLOT};
    private static final int[] POT_OUTPUT_SLOTS = {OUTPUT_SLOT};

    private final class_2371<class_1799> items = class_2371.method_10213(INVENTORY_SIZE, class_1799.field_8037);
    /**
     * Index 0 is cookTime and index 1 is cookTimeTotal; other indices read as 0, writes to them
     * are ignored, and method_17389 reports two values.
     */
    private final class_3913 propertyDelegate = new class_3913() {
        @Override
        public int method_17390(int index) {
            return switch (index) {
                case 0 -> cookTime;
                case 1 -> cookTimeTotal;
                default -> 0;
            };
        }

        @Override
        public void method_17391(int index, int value) {
            if (index == 0) {
                cookTime = value;
            } else if (index == 1) {
                cookTimeTotal = value;
            }
        }

        @Override
        public int method_17389() {
            return 2;
        }
    };

    private int cookTime;
    /**
     * 200 applies until a pot recipe sets its own time, and again when saved data has no
     * cook_time_total.
     */
    private int cookTimeTotal = 200;

    /**
     * Per-slot pan progress and the campfire recipe found for each of slots 0–3 at the last cache
     * refresh.
     */
    private final int[] panCookTime = new int[4];
    private final class_8786<?>[] cachedPanRecipes = new class_8786<?>[4];
    /**
     * Bumped by every method_5431 call and after loading. The cached revisions start at -1 against
     * 0, so the first lookup always runs, and a different recipe manager also forces a refresh.
     */
    private int inventoryRevision;
    private int cachedPotRecipeRevision = -1;
    private int cachedPanRecipeRevision = -1;
    @Nullable
    private class_1863 cachedPotRecipeManager;
    @Nullable
    private class_1863 cachedPanRecipeManager;
    @Nullable
    private PotCookingRecipe cachedPotRecipe;

    public KitchenwareBlockEntity(class_2338 pos, class_2680 state) {
        super(GotBlockEntities.KITCHENWARE, pos, state);
    }

    public class_2371<class_1799> getItems() {
        return items;
    }

    public class_3913 getPropertyDelegate() {
        return propertyDelegate;
    }

    public List<class_1799> getIngredients() {
        // max is 4 for a pot or pan and 1 otherwise; only non-empty stacks among the first max
        // slots are returned, each passed through method_7972.
        int max = method_11010().method_27852(GotBlocks.POT) ? 4 : displayCapacity();
        return items.stream()
                .limit(max)
                .filter(stack -> !stack.method_7960())
                .map(class_1799::method_7972)
                .toList();
    }

    public List<class_1799> getDisplayStacks() {
        int max = method_11010().method_27852(GotBlocks.POT) ? 4 : displayCapacity();
        // Unlike getIngredients, empty slots are kept so each list index matches its slot, and the
        // returned list is unmodifiable.
        List<class_1799> stacks = new ArrayList<>(max);
        for (int slot = 0; slot < max; slot++) {
            stacks.add(items.get(slot).method_7972());
        }
        return List.copyOf(stacks);
    }

    /**
     * capacity is capped at 4, so capacity 6 checks slots 0–3 and capacity 0 or less always gives
     * false.
     */
    public boolean canAddIngredient(int capacity) {
        return firstEmptyDisplaySlot(capacity) >= 0;
    }

    public void addIngredient(class_1799 stack, int capacity) {
        if (stack.method_7960()) {
            return;
        }
        int slot = firstEmptyDisplaySlot(capacity);
        if (slot < 0) {
            return;
        }
        // Stores one item in the lowest empty slot below min(capacity, 4); sync then bumps the
        // revision so both recipe caches refresh.
        items.set(slot, stack.method_46651(1));
        sync();
    }

    public class_1799 takeLastIngredient() {
        // Scans downward, so items come out in reverse order; with slots 0 and 2 filled, slot 2 is
        // emptied first. Returns field_8037 when all display slots are empty.
        for (int slot = displayCapacity() - 1; slot >= 0; slot--) {
            class_1799 stack = items.get(slot);
            if (!stack.method_7960()) {
                items.set(slot, class_1799.field_8037);
                sync();
                return stack.method_46651(1);
            }
        }
        return class_1799.field_8037;
    }

    public boolean canAcceptIngredient(class_2680 state, class_1799 stack) {
        // Only a pan on a stove in a class_3218 world filters input: the stack needs the
        // field_50075 component and a field_17549 recipe. Every other case, including a null or
        // client world, accepts.
        if (!isPanOnStove(state, field_11863, field_11867)) {
            return true;
        }
        if (!(field_11863 instanceof class_3218 serverWorld)) {
            return true;
        }
        return stack.method_57824(class_9334.field_50075) != null && getCampfireRecipe(serverWorld, stack) != null;
    }

    @Override
    public class_2561 method_5476() {
        return class_2561.method_43471("container.agob.pot_cooking");
    }

    @Override
    @Nullable
    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        // Non-pot states open no menu.
        if (!method_11010().method_27852(GotBlocks.POT)) {
            return null;
        }
        return new PotCookingScreenHandler(syncId, playerInventory, this, propertyDelegate);
    }

    @Override
    public int[] method_5494(class_2350 side) {
        if (!method_11010().method_27852(GotBlocks.POT)) {
            return NO_AVAILABLE_SLOTS;
        }
        return (side == class_2350.field_11033) ? POT_OUTPUT_SLOTS : POT_INSERT_SLOTS;
    }

    @Override
    public boolean method_5492(int slot, class_1799 stack, @Nullable class_2350 dir) {
        // Slot 4 accepts only field_8428 items, slots 0–3 accept stacks with the field_50075
        // component, and slot 5 or a non-pot state accepts nothing here.
        if (!method_11010().method_27852(GotBlocks.POT)) {
            return false;
        }
        if (slot == CONTAINER_SLOT) {
            return stack.method_31574(class_1802.field_8428);
        }
        return slot >= 0 && slot < CONTAINER_SLOT && stack.method_57824(class_9334.field_50075) != null;
    }

    @Override
    public boolean method_5493(int slot, class_1799 stack, class_2350 dir) {
        return method_11010().method_27852(GotBlocks.POT) && slot == OUTPUT_SLOT;
    }

    @Override
    public class_1799 method_5441(int slot) {
        // method_5431 runs only when something was removed, so an empty slot does not bump the
        // revision.
        class_1799 result = class_1262.method_5428(items, slot);
        if (!result.method_7960()) {
            method_5431();
        }
        return result;
    }

    @Override
    public void method_5448() {
        // Clears only when method_5442 returns false, avoiding a needless revision bump.
        if (!method_5442()) {
            clearItems(items);
            method_5431();
        }
    }

    public static void tick(class_1937 world, class_2338 pos, class_2680 state, KitchenwareBlockEntity blockEntity) {
        if (!(world instanceof class_3218 serverWorld)) {
            return;
        }

        // PAN is checked first; a state that is neither PAN nor POT does nothing.
        if (state.method_27852(GotBlocks.PAN)) {
            tickPan(serverWorld, pos, state, blockEntity);
            return;
        }

        if (state.method_27852(GotBlocks.POT)) {
            tickPot(serverWorld, pos, state, blockEntity);
        }
    }

    private static void tickPan(class_3218 world, class_2338 pos, class_2680 state, KitchenwareBlockEntity blockEntity) {
        // Off the stove every pan counter is reset, saving only if one was non-zero.
        if (!isPanOnStove(state, world, pos)) {
            blockEntity.clearPanCookingProgress();
            return;
        }

        boolean changed = false;
        boolean dirty = false;
        // Refreshing before the loop means slots changed since the last tick use fresh recipes.
        blockEntity.refreshPanRecipeCache(world);
        for (int index = 0; index < 4; index++) {
            class_1799 stack = blockEntity.items.get(index);
            class_8786<class_3920> recipe = blockEntity.getCachedPanRecipe(index);
            // A slot with no recipe, empty or not cookable, loses any progress.
            if (recipe == null) {
                if (blockEntity.panCookTime[index] != 0) {
                    blockEntity.panCookTime[index] = 0;
                    dirty = true;
                }
                continue;
            }

            blockEntity.panCookTime[index]++;
            // Each slot counts on its own; with a method_8167 value of 600, a slot turns into its
            // result on its 600th tick on the stove while other slots keep their counts.
            if (blockEntity.panCookTime[index] >= recipe.comp_1933().method_8167()) {
                class_1799 cooked = recipe.comp_1933().method_59982(new class_9696(stack), world.method_30349());
                // Only one item of the result is kept, so each slot holds at most one cooked item.
                blockEntity.items.set(index, cooked.method_46651(1));
                blockEntity.panCookTime[index] = 0;
                changed = true;
            } else {
                dirty = true;
            }
        }

        // A finished slot goes through sync, whose revision bump rebuilds the cache next tick;
        // mere progress uses markDirtyForSave and keeps the cache.
        if (changed) {
            blockEntity.sync();
        } else if (dirty) {
            blockEntity.markDirtyForSave();
        }
    }

    private static void tickPot(class_3218 world, class_2338 pos, class_2680 state, KitchenwareBlockEntity blockEntity) {
        // Progress drops to 0 whenever the pot is off the stove or any of slots 0–4, the container
        // slot included, is empty.
        if (!isPotOnStove(state, world, pos) || !blockEntity.hasCompletePotInput()) {
            blockEntity.resetPotProgress();
            setPotActive(world, pos, state, false);
            return;
        }

        PotCookingRecipe recipe = blockEntity.getCurrentPotRecipe(world);
        // No matching recipe or no room in the output also resets progress, so partial cooking is
        // not kept.
        if (recipe == null || !blockEntity.canCraft(recipe)) {
            blockEntity.resetPotProgress();
            setPotActive(world, pos, state, false);
            return;
        }

        // Set every tick from the recipe, so the delegate reports the current recipe's time.
        blockEntity.cookTimeTotal = recipe.cookingTime();
        blockEntity.cookTime++;
        setPotActive(world, pos, state, true);
        // With cookingTime 200, the 200th qualifying tick crafts and sets cookTime back to 0.
        if (blockEntity.cookTime >= blockEntity.cookTimeTotal) {
            blockEntity.cookTime = 0;
            blockEntity.craft(recipe, world.method_30349());
            // The state is read again because the earlier call set ACTIVE to true; passing the old
            // state would match false and skip the update.
            setPotActive(world, pos, world.method_8320(pos), false);
            blockEntity.sync();
            return;
        }

        // Ongoing progress saves without a revision bump, keeping the cached recipe.
        blockEntity.markDirtyForSave();
    }

    @Nullable
    private PotCookingRecipe getCurrentPotRecipe(class_3218 world) {
        class_1863 recipeManager = world.method_8433();
        // Looks up again only when the revision or the recipe manager changed; a null result is
        // cached too, so a non-matching input is not retried each tick.
        if (cachedPotRecipeRevision != inventoryRevision || cachedPotRecipeManager != recipeManager) {
            cachedPotRecipe = recipeManager.method_8132(GotRecipes.POT_COOKING_TYPE, currentPotInput(), world)
                    .<PotCookingRecipe>map(recipe -> recipe.comp_1933())
                    .orElse(null);
            cachedPotRecipeRevision = inventoryRevision;
            cachedPotRecipeManager = recipeManager;
        }
        return cachedPotRecipe;
    }

    private boolean hasCompletePotInput() {
        // All of slots 0–4 must be non-empty.
        for (int slot = 0; slot < CONTAINER_SLOT + 1; slot++) {
            if (items.get(slot).method_7960()) {
                return false;
            }
        }
        return true;
    }

    private PotCookingRecipeInput currentPotInput() {
        // The array holds the live stacks of slots 0–4 in slot order.
        class_1799[] stacks = new class_1799[CONTAINER_SLOT + 1];
        for (int slot = 0; slot < CONTAINER_SLOT + 1; slot++) {
            stacks[slot] = items.get(slot);
        }
        return new PotCookingRecipeInput(stacks);
    }

    private boolean canCraft(PotCookingRecipe recipe) {
        class_1799 crafted = recipe.result();
        // Needs a non-empty result and an output that is empty, or passes method_31577 and has
        // room; output 60 with max 64 and a result of 8 fails since 68 > 64.
        if (crafted.method_7960()) {
            return false;
        }
        class_1799 output = items.get(OUTPUT_SLOT);
        if (output.method_7960()) {
            return true;
        }
        if (!class_1799.method_31577(output, crafted)) {
            return false;
        }
        return output.method_7947() + crafted.method_7947() <= output.method_7914();
    }

    private void craft(PotCookingRecipe recipe, class_7225.class_7874 registries) {
        // Re-checks room, builds the result with method_8116 on the current input, then removes
        // one from each of slots 0–4.
        if (!canCraft(recipe)) {
            return;
        }
        class_1799 crafted = recipe.method_8116(currentPotInput(), registries);
        class_1799 output = items.get(OUTPUT_SLOT);
        if (output.method_7960()) {
            items.set(OUTPUT_SLOT, crafted);
        } else {
            output.method_7933(crafted.method_7947());
        }
        // These removals skip method_5431, so the revision bump comes from the sync tickPot calls
        // right after.
        for (int slot = 0; slot < CONTAINER_SLOT + 1; slot++) {
            items.get(slot).method_7934(1);
        }
    }

    @Override
    public void method_5431() {
        // Every call bumps inventoryRevision, invalidating both recipe caches, then runs the
        // inherited method_5431, method_8413 with unchanged state and flag 3, and on a class_3218
        // world method_14128 for this position.
        inventoryRevision++;
        super.method_5431();
        if (field_11863 != null) {
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }
        if (field_11863 instanceof class_3218 serverWorld) {
            serverWorld.method_14178().method_14128(field_11867);
        }
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11007(nbt, registries);
        class_1262.method_5426(nbt, items, registries);
        nbt.method_10569("cook_time", cookTime);
        nbt.method_10569("cook_time_total", cookTimeTotal);
        // Saves all six slots, the pot counters and the four pan counters.
        nbt.method_10539("pan_cook_time", panCookTime);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        // Clearing first makes slots and pan counters missing from the tag end up empty or zero
        // instead of keeping old values.
        clearItems(items);
        clearPanCookingProgressValues();
        class_1262.method_5429(nbt, items, registries);
        // A tag with an ingredients list is read too; its first four entries overwrite slots 0–3,
        // one item each.
        if (nbt.method_10545("ingredients")) {
            readLegacyIngredients(nbt, registries);
        }
        cookTime = nbt.method_10550("cook_time");
        cookTimeTotal = nbt.method_10545("cook_time_total") ? nbt.method_10550("cook_time_total") : 200;
        int[] panTimes = nbt.method_10561("pan_cook_time");
        // Copies only as many counters as both arrays hold; a shorter saved array leaves the rest
        // at 0.
        for (int index = 0; index < panCookTime.length && index < panTimes.length; index++) {
            panCookTime[index] = panTimes[index];
        }
        // Loaded data counts as an inventory change, so cached recipes are looked up again.
        inventoryRevision++;
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        return method_38244(registries);
    }

    @Nullable
    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    private int displayCapacity() {
        class_2680 state = method_11010();
        // Pot and pan expose four display slots; any other state exposes one.
        if (state.method_27852(GotBlocks.POT) || state.method_27852(GotBlocks.PAN)) {
            return 4;
        }
        return 1;
    }

    private int firstEmptyDisplaySlot(int capacity) {
        int max = Math.min(capacity, 4);
        for (int slot = 0; slot < max; slot++) {
            if (items.get(slot).method_7960()) {
                return slot;
            }
        }
        return -1;
    }

    private void sync() {
        method_5431();
    }

    private void markDirtyForSave() {
        // Runs only the inherited method_5431, skipping the revision bump and the override's extra
        // calls, so caches stay valid.
        super.method_5431();
    }

    private void clearPanCookingProgress() {
        boolean changed = false;
        for (int index = 0; index < panCookTime.length; index++) {
            if (panCookTime[index] != 0) {
                panCookTime[index] = 0;
                changed = true;
            }
        }
        if (changed) {
            markDirtyForSave();
        }
    }

    private void clearPanCookingProgressValues() {
        // Zeroes counters without marking anything, for use while loading.
        for (int index = 0; index < panCookTime.length; index++) {
            panCookTime[index] = 0;
        }
    }

    private void resetPotProgress() {
        if (cookTime != 0) {
            cookTime = 0;
            markDirtyForSave();
        }
    }

    private void refreshPanRecipeCache(class_3218 world) {
        class_1863 recipeManager = world.method_8433();
        if (cachedPanRecipeRevision == inventoryRevision && cachedPanRecipeManager == recipeManager) {
            return;
        }
        for (int slot = 0; slot < 4; slot++) {
            cachedPanRecipes[slot] = getCampfireRecipe(world, items.get(slot));
        }
        cachedPanRecipeRevision = inventoryRevision;
        cachedPanRecipeManager = recipeManager;
    }

    @Nullable
    private class_8786<class_3920> getCachedPanRecipe(int slot) {
        // The array only ever holds getCampfireRecipe results or null, so the cast matches what
        // was stored.
        return (class_8786<class_3920>) cachedPanRecipes[slot];
    }

    private static void clearItems(class_2371<class_1799> items) {
        for (int index = 0; index < items.size(); index++) {
            items.set(index, class_1799.field_8037);
        }
    }

    private static boolean isPanOnStove(class_2680 state, @Nullable class_1937 world, class_2338 pos) {
        // Needs a non-null world, a PAN state and a STOVE at pos.method_10074().
        return world != null
                && state.method_27852(GotBlocks.PAN)
                && world.method_8320(pos.method_10074()).method_27852(GotBlocks.STOVE);
    }

    private static boolean isPotOnStove(class_2680 state, class_1937 world, class_2338 pos) {
        return state.method_27852(GotBlocks.POT)
                && world.method_8320(pos.method_10074()).method_27852(GotBlocks.STOVE);
    }

    @Nullable
    private static class_8786<class_3920> getCampfireRecipe(class_3218 world, class_1799 stack) {
        // Empty stacks or stacks without field_50075 return null before the recipe manager is
        // queried.
        if (stack.method_7960() || stack.method_57824(class_9334.field_50075) == null) {
            return null;
        }
        return world.method_8433()
                .method_8132(class_3956.field_17549, new class_9696(stack), world)
                .orElse(null);
    }

    private static void setPotActive(class_3218 world, class_2338 pos, class_2680 state, boolean active) {
        // Does nothing for non-pot states or states lacking ACTIVE, and skips the world write when
        // the value already matches, so repeated ticks do not rewrite the block.
        if (!state.method_27852(GotBlocks.POT) || !state.method_28498(PotBlock.ACTIVE)) {
            return;
        }
        if (state.method_11654(PotBlock.ACTIVE).booleanValue() == active) {
            return;
        }
        world.method_8652(pos, state.method_11657(PotBlock.ACTIVE, active), 3);
    }

    private void readLegacyIngredients(class_2487 nbt, class_7225.class_7874 registries) {
        // Reads entries of tag type 10; an entry that decodes to an empty stack leaves its slot
        // empty after the earlier clear.
        class_2499 list = nbt.method_10554("ingredients", 10);
        for (int index = 0; index < list.size() && index < 4; index++) {
            class_1799 stack = class_1799.method_57359(registries, list.method_10602(index));
            if (!stack.method_7960()) {
                items.set(index, stack.method_46651(1));
            }
        }
    }
}
