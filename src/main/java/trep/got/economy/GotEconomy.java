/*
 * Values three coin items in base units of 1, 9 and 81, and converts three vanilla items from
 * class_1802 into those units as legacy gold. Affordability sums every inventory slot. Payment
 * counts each coin type, picks coins largest first, removes them, then returns any overpayment as
 * change through giveCurrencyValue. That method splits a value into the fewest coins and passes
 * anything the inventory rejects to method_7328. A player for whom method_7337 returns true passes
 * every affordability check and pays nothing.
 */
package trep.got.economy;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import trep.got.registry.GotItems;

public final class GotEconomy {
    /**
     * Each tier is worth nine of the one below: 1 stag = 9 crowns, and 1 dragon = 9 stags = 81
     * crowns.
     */
    public static final int COPPER_CROWN_VALUE = 1;
    public static final int SILVER_STAG_VALUE = 9;
    public static final int GOLDEN_DRAGON_VALUE = 81;
    /**
     * Legacy amounts in base units: an ingot is 2 dragons, a nugget 2 stags, and a block 18
     * dragons or 9 ingots.
     */
    public static final int LEGACY_GOLD_INGOT_VALUE = 162;
    public static final int LEGACY_GOLD_NUGGET_VALUE = 18;
    public static final int LEGACY_GOLD_BLOCK_VALUE = 1458;

    private GotEconomy() {
    }

    public static boolean isCurrency(class_1792 item) {
        return item == GotItems.COPPER_CROWN
                || item == GotItems.SILVER_STAG
                || item == GotItems.GOLDEN_DRAGON;
    }

    /**
     * Non-coin items are worth 0, so currencyValue and priceValue give 0 for them.
     */
    public static int currencyUnitValue(class_1792 item) {
        if (item == GotItems.COPPER_CROWN) {
            return COPPER_CROWN_VALUE;
        }
        if (item == GotItems.SILVER_STAG) {
            return SILVER_STAG_VALUE;
        }
        if (item == GotItems.GOLDEN_DRAGON) {
            return GOLDEN_DRAGON_VALUE;
        }
        return 0;
    }

    public static int currencyValue(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return 0;
        }
        return currencyUnitValue(stack.method_7909()) * stack.method_7947();
    }

    /**
     * Negative item values or amounts clamp to 0, and payCurrencyValue counts a price of 0 as
     * paid.
     */
    public static int priceValue(class_1792 item, int amount) {
        return Math.max(0, currencyUnitValue(item)) * Math.max(0, amount);
    }

    public static int legacyGoldIngotsToValue(int goldIngots) {
        return Math.max(0, goldIngots) * LEGACY_GOLD_INGOT_VALUE;
    }

    /**
     * Values of 0 or less are always affordable; a null player then has a total of 0 and fails any
     * positive value.
     */
    public static boolean hasCurrencyValue(class_1657 player, int value) {
        if (value <= 0 || (player != null && player.method_7337())) {
            return true;
        }
        return totalCurrencyValue(player) >= value;
    }

    public static boolean hasLegacyGoldIngots(class_1657 player, int goldIngots) {
        return hasCurrencyValue(player, legacyGoldIngotsToValue(goldIngots));
    }

    /**
     * Non-coin stacks add 0, so each slot can be summed without filtering.
     */
    public static int totalCurrencyValue(class_1657 player) {
        if (player == null) {
            return 0;
        }
        int value = 0;
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            value += currencyValue(player.method_31548().method_5438(slot));
        }
        return value;
    }

    public static boolean payCurrencyValue(class_3222 player, int value) {
        if (value <= 0 || (player != null && player.method_7337())) {
            return true;
        }
        if (player == null || !hasCurrencyValue(player, value)) {
            return false;
        }

        int[] selected = selectPaymentCounts(player, value);
        int paidValue = selected[0] * GOLDEN_DRAGON_VALUE
                + selected[1] * SILVER_STAG_VALUE
                + selected[2] * COPPER_CROWN_VALUE;
        // The greedy pick can still fall short after its one extra coin; the method returns here
        // before any coin is removed.
        if (paidValue < value) {
            return false;
        }

        removeCurrency(player, GotItems.GOLDEN_DRAGON, selected[0]);
        removeCurrency(player, GotItems.SILVER_STAG, selected[1]);
        removeCurrency(player, GotItems.COPPER_CROWN, selected[2]);
        // Example: paying 5 with one stag selects that stag, pays 9 and returns 4 crowns as
        // change.
        giveCurrencyValue(player, paidValue - value);
        return true;
    }

    public static boolean payCurrency(class_3222 player, class_1792 item, int amount) {
        return payCurrencyValue(player, priceValue(item, amount));
    }

    public static boolean payLegacyGoldIngots(class_3222 player, int goldIngots) {
        return payCurrencyValue(player, legacyGoldIngotsToValue(goldIngots));
    }

    public static void giveLegacyGoldIngots(class_3222 player, int goldIngots) {
        giveCurrencyValue(player, legacyGoldIngotsToValue(goldIngots));
    }

    /**
     * Largest coins go first: 100 becomes 1 dragon, 2 stags and 1 crown.
     */
    public static void giveCurrencyValue(class_3222 player, int value) {
        if (player == null || value <= 0) {
            return;
        }
        int dragons = value / GOLDEN_DRAGON_VALUE;
        value %= GOLDEN_DRAGON_VALUE;
        int stags = value / SILVER_STAG_VALUE;
        value %= SILVER_STAG_VALUE;
        giveStack(player, new class_1799(GotItems.GOLDEN_DRAGON, dragons));
        giveStack(player, new class_1799(GotItems.SILVER_STAG, stags));
        giveStack(player, new class_1799(GotItems.COPPER_CROWN, value));
    }

    /**
     * Gives two dragons per ingot, matching 162 = 2 × 81; 0 or negative ingots still give one
     * dragon.
     */
    public static class_1799 itemStackForLegacyGoldIngots(int goldIngots) {
        return new class_1799(GotItems.GOLDEN_DRAGON, Math.max(1, goldIngots * 2));
    }

    public static String formatLegacyGoldIngots(int goldIngots) {
        return formatItemCount(itemStackForLegacyGoldIngots(goldIngots));
    }

    /**
     * Amounts below 1 are shown as 1.
     */
    public static String formatItemCount(class_1792 item, int amount) {
        return formatItemCount(new class_1799(item, Math.max(1, amount)));
    }

    /**
     * The plural adds "s" to the display name whenever the count is not 1; null or empty stacks
     * show a fixed zero-crown text.
     */
    public static String formatItemCount(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return "0 Copper Crowns";
        }
        String name = stack.method_7964().getString();
        return stack.method_7947() + " " + name + (stack.method_7947() == 1 ? "" : "s");
    }

    /**
     * Stacks of the three legacy items become one coin stack of equal value; other stacks come
     * back as given, and null or empty ones give class_1799.field_8037.
     */
    public static class_1799 normalizeLegacyCurrencyStack(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return class_1799.field_8037;
        }
        int value = legacyCurrencyValue(stack);
        if (value <= 0) {
            return stack;
        }
        return singleCoinStackForValue(value);
    }

    /**
     * Picks the largest denomination that divides the value evenly: 162 gives 2 dragons, 18 gives
     * 2 stags and 20 gives 20 crowns; values under 1 become 1 crown.
     */
    public static class_1799 singleCoinStackForValue(int value) {
        value = Math.max(1, value);
        if (value % GOLDEN_DRAGON_VALUE == 0) {
            return new class_1799(GotItems.GOLDEN_DRAGON, Math.max(1, value / GOLDEN_DRAGON_VALUE));
        }
        if (value % SILVER_STAG_VALUE == 0) {
            return new class_1799(GotItems.SILVER_STAG, Math.max(1, value / SILVER_STAG_VALUE));
        }
        return new class_1799(GotItems.COPPER_CROWN, value);
    }

    /**
     * Returns unit value times count, e.g. 3 items worth the ingot value give 486; other items
     * give 0.
     */
    public static int legacyCurrencyValue(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return 0;
        }
        class_1792 item = stack.method_7909();
        int unitValue = 0;
        if (item == class_1802.field_8397) {
            unitValue = LEGACY_GOLD_NUGGET_VALUE;
        } else if (item == class_1802.field_8695) {
            unitValue = LEGACY_GOLD_INGOT_VALUE;
        } else if (item == class_1802.field_8494) {
            unitValue = LEGACY_GOLD_BLOCK_VALUE;
        }
        return unitValue * stack.method_7947();
    }

    public static class_2960 currencyId(class_1792 item) {
        return class_7923.field_41178.method_10221(item);
    }

    /**
     * Example: value 100 with 2 dragons, 0 stags and 5 crowns picks 1 dragon and 5 crowns, leaving
     * 14; one more dragon makes 167 paid and 67 change.
     */
    private static int[] selectPaymentCounts(class_1657 player, int value) {
        int dragons = countItem(player, GotItems.GOLDEN_DRAGON);
        int stags = countItem(player, GotItems.SILVER_STAG);
        int crowns = countItem(player, GotItems.COPPER_CROWN);

        int remaining = value;
        int selectedDragons = Math.min(dragons, remaining / GOLDEN_DRAGON_VALUE);
        remaining -= selectedDragons * GOLDEN_DRAGON_VALUE;

        int selectedStags = Math.min(stags, remaining / SILVER_STAG_VALUE);
        remaining -= selectedStags * SILVER_STAG_VALUE;

        int selectedCrowns = Math.min(crowns, remaining);
        remaining -= selectedCrowns;

        // Not enough small coins left: overpay with one more larger coin and give change afterwards
        if (remaining > 0) {
            // Only one coin is added here, and payCurrencyValue rechecks the total.
            if (stags > selectedStags) {
                selectedStags++;
            } else if (dragons > selectedDragons) {
                selectedDragons++;
            }
        }
        return new int[]{selectedDragons, selectedStags, selectedCrowns};
    }

    private static int countItem(class_1657 player, class_1792 item) {
        int count = 0;
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (stack.method_31574(item)) {
                count += stack.method_7947();
            }
        }
        return count;
    }

    /**
     * Shrinks matching stacks in place in slot order until the amount is taken; the selected
     * counts never exceed what countItem found.
     */
    private static void removeCurrency(class_3222 player, class_1792 item, int amount) {
        int remaining = amount;
        for (int slot = 0; slot < player.method_31548().method_5439() && remaining > 0; slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (stack.method_31574(item)) {
                int removed = Math.min(remaining, stack.method_7947());
                stack.method_7934(removed);
                remaining -= removed;
            }
        }
    }

    /**
     * When method_7394 returns false, the stack is handed to method_7328.
     */
    private static void giveStack(class_3222 player, class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return;
        }
        if (!player.method_31548().method_7394(stack)) {
            player.method_7328(stack, false);
        }
    }
}
