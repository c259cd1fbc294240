/*
 * Runs a nine-column market stall: inventory slots 0..8 hold stock to sell, slots 9..17 collect
 * what buyers pay, and per-column arrays keep the sale amount, the price stack and a restock
 * template. Setups from MarketDisplaySetupRegistry fill the columns from a random source.
 * Generated setups then refill stock from the template when the tracked day advances or the time
 * of day wraps. Two UUID locks keep editing and trading apart. Every change goes through
 * method_5431, which clamps each column to 1..64 and pushes a block update, while the property
 * delegate mirrors sale and price data to the screen handler.
 */
package trep.got.block.entity;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_1262;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_3913;
import net.minecraft.class_5819;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

import trep.got.GotMod;
import trep.got.economy.GotEconomy;
import trep.got.inventory.ImplementedInventory;
import trep.got.market.MarketDisplaySetupDefinition;
import trep.got.market.MarketDisplaySetupRegistry;
import trep.got.registry.GotBlockEntities;
import trep.got.registry.GotGameRules;
import trep.got.screen.MarketDisplayScreenHandler;

public final class MarketDisplayBlockEntity extends class_2586 implements ImplementedInventory, class_3908 {
    /**
     * Sizes every per-column array and both slot ranges, and sets how many sale_amount_N,
     * price_stack_N and restock_sell_stack_N keys are saved and read.
     */
    public static final int COLUMN_COUNT = 9;
    public static final int SELL_SLOT_COUNT = COLUMN_COUNT;
    public static final int RESULT_SLOT_COUNT = COLUMN_COUNT;
    /**
     * Eighteen slots in all; getResultStack adds SELL_SLOT_COUNT to a column to reach the second
     * range, so column 3's result is slot 12.
     */
    public static final int INVENTORY_SIZE = SELL_SLOT_COUNT + RESULT_SLOT_COUNT;

    /**
     * Three synced values per column (sale amount, price item id, price count), so 27 in all.
     */
    private static final int PROPERTY_COUNT = COLUMN_COUNT * 3;

    private final class_2371<class_1799> items = class_2371.method_10213(INVENTORY_SIZE, class_1799.field_8037);
    /**
     * No entry is ever null: the constructor, applyMarketSetup and the NBT reader fill each entry
     * with the empty stack or a real stack.
     */
    private final class_1799[] priceStacks = new class_1799[COLUMN_COUNT];
    /**
     * Read only by restock paths, which copy these into the sell slots; non-generated setups never
     * refill from it.
     */
    private final class_1799[] restockSellStacks = new class_1799[COLUMN_COUNT];
    /**
     * Units handed out per trade, held in 1..64 and reset to 1 whenever the column's sell slot is
     * empty.
     */
    private final int[] saleAmounts = new int[COLUMN_COUNT];
    // Synced properties: sale amounts, then price item raw ids (-1 when empty), then price counts.
    private final class_3913 propertyDelegate = new class_3913() {
        @Override
        public int method_17390(int index) {
            // Index decoding for 9 columns: 0..8 are sale amounts, 9..17 the price item id of
            // column index-9, 18..26 the price count of column index-18; e.g. index 20 reads
            // column 2's count, or 0 when it has no price.
            if (index < COLUMN_COUNT) {
                return saleAmounts[index];
            }

            if (index < COLUMN_COUNT * 2) {
                class_1799 priceStack = priceStacks[index - COLUMN_COUNT];
                // -1 marks an empty price, so it stays apart from any raw id, which is never
                // negative.
                return priceStack.method_7960() ? -1 : class_7923.field_41178.method_10206(priceStack.method_7909());
            }

            class_1799 priceStack = priceStacks[index - (COLUMN_COUNT * 2)];
            return priceStack.method_7960() ? 0 : priceStack.method_7947();
        }

        @Override
        public void method_17391(int index, int value) {
            if (index < COLUMN_COUNT) {
                // Values written through the delegate are clamped, so 0 or 200 arrive as 1 or 64.
                saleAmounts[index] = clampAmount(value);
                return;
            }

            if (index < COLUMN_COUNT * 2) {
                int column = index - COLUMN_COUNT;
                // The id and count arrive as separate properties, so a new item is built with the
                // column's current count, or 1 when it had no price.
                priceStacks[column] = value < 0
                    ? class_1799.field_8037
                    : new class_1799((class_1935) class_7923.field_41178.method_10200(value), Math.max(1, getPriceAmount(column)));
                return;
            }

            int column = index - (COLUMN_COUNT * 2);
            // A count written while the column has no price item has nothing to land on and is
            // dropped.
            if (!priceStacks[column].method_7960()) {
                priceStacks[column].method_7939(clampAmount(value));
            }
        }

        @Override
        public int method_17389() {
            return PROPERTY_COUNT;
        }
    };

    @Nullable
    private UUID ownerUuid;
    @Nullable
    private class_2960 marketSetupId;
    private boolean generatedMarketSetup;
    private long lastRestockDay = -1L;
    private long lastObservedRestockTimeOfDay = -1L;
    @Nullable
    private UUID editingPlayerUuid;
    @Nullable
    private UUID tradingPlayerUuid;

    public MarketDisplayBlockEntity(class_2338 pos, class_2680 state) {
        super(GotBlockEntities.MARKET_DISPLAY, pos, state);
        for (int column = 0; column < COLUMN_COUNT; column++) {
            this.saleAmounts[column] = 1;
            this.priceStacks[column] = class_1799.field_8037;
            this.restockSellStacks[column] = class_1799.field_8037;
        }
    }

    @Override
    public class_2371<class_1799> getItems() {
        return this.items;
    }

    @Override
    public boolean method_5443(class_1657 player) {
        // Usable only while this entity is still the one at its position and method_5649 to the
        // block centre is at most 64.
        return this.field_11863 != null
            && this.field_11863.method_8321(this.field_11867) == this
            && player.method_5649(
                this.field_11867.method_10263() + 0.5D,
                this.field_11867.method_10264() + 0.5D,
                this.field_11867.method_10260() + 0.5D
            ) <= 64.0D;
    }

    @Override
    public void method_5431() {
        // Clamping runs before the superclass call, so anything saved or synced after this sees
        // amounts in 1..64 and sale amount 1 on empty columns.
        this.normalizeColumns();
        super.method_5431();
        if (this.field_11863 != null) {
            // The same state is passed as old and new with flags 3, so nothing about the block
            // changes; only the entity's data is new.
            this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 3);
        }

        // Only a server world gets this extra step; with a client world or no world, the calls
        // above are all that run.
        if (this.field_11863 instanceof class_3218 serverWorld) {
            serverWorld.method_14178().method_14128(this.field_11867);
        }
    }

    /**
     * Refused while anyone trades or another player edits; the current editor may call again and
     * keep the lock. The lock is never saved, and applyMarketSetup clears it.
     */
    public boolean tryBeginEditing(class_3222 player) {
        UUID playerUuid = player.method_5667();
        if (this.tradingPlayerUuid != null) {
            return false;
        }

        if (this.editingPlayerUuid != null && !this.editingPlayerUuid.equals(playerUuid)) {
            return false;
        }

        this.editingPlayerUuid = playerUuid;
        return true;
    }

    /**
     * Only the holder releases the lock; calls from anyone else do nothing.
     */
    public void endEditing(class_1657 player) {
        if (this.editingPlayerUuid != null && this.editingPlayerUuid.equals(player.method_5667())) {
            this.editingPlayerUuid = null;
        }
    }

    /**
     * False when nobody edits or the asking player holds the lock.
     */
    public boolean isEditLockedFor(class_1657 player) {
        return this.editingPlayerUuid != null && !this.editingPlayerUuid.equals(player.method_5667());
    }

    public boolean isTradingLockedFor(class_1657 player) {
        return this.tradingPlayerUuid != null && !this.tradingPlayerUuid.equals(player.method_5667());
    }

    /**
     * Mirror of tryBeginEditing: refused while any editor is active, even the same player, or
     * while another player trades.
     */
    public boolean tryBeginTrading(class_3222 player) {
        if (this.editingPlayerUuid != null) {
            return false;
        }

        if (this.tradingPlayerUuid != null && !this.tradingPlayerUuid.equals(player.method_5667())) {
            return false;
        }

        this.tradingPlayerUuid = player.method_5667();
        return true;
    }

    public void endTrading(class_1657 player) {
        if (this.tradingPlayerUuid != null && this.tradingPlayerUuid.equals(player.method_5667())) {
            this.tradingPlayerUuid = null;
        }
    }

    public class_3913 getPropertyDelegate() {
        return this.propertyDelegate;
    }

    /**
     * Returns a copy, unlike the sell and result getters, which hand back the stored stacks.
     */
    public class_1799 getPriceStack(int column) {
        return this.priceStacks[column].method_7972();
    }

    public int getSaleAmount(int column) {
        return this.saleAmounts[column];
    }

    /**
     * An empty price reads as 0, which the delegate's count property matches and its id setter
     * turns into a starting count of 1.
     */
    public int getPriceAmount(int column) {
        class_1799 priceStack = this.priceStacks[column];
        return priceStack.method_7960() ? 0 : priceStack.method_7947();
    }

    public class_1799 getSellStack(int column) {
        return this.items.get(column);
    }

    public class_1799 getResultStack(int column) {
        return this.items.get(SELL_SLOT_COUNT + column);
    }

    /**
     * Takes the first stocked column from 0 upward; e.g. with columns 0 and 1 empty and column 2
     * stocked, column 2's stack is returned.
     */
    public class_1799 getRenderedDisplayStack() {
        for (int column = 0; column < COLUMN_COUNT; column++) {
            class_1799 sellStack = this.getSellStack(column);
            if (!sellStack.method_7960()) {
                return sellStack;
            }
        }

        return class_1799.field_8037;
    }

    public void setOwnerUuid(@Nullable UUID ownerUuid) {
        // Only a real change goes through method_5431, so setting the same UUID again sends no
        // update.
        if (!Objects.equals(this.ownerUuid, ownerUuid)) {
            this.ownerUuid = ownerUuid;
            this.method_5431();
        }
    }

    @Nullable
    public UUID getOwnerUuid() {
        return this.ownerUuid;
    }

    @Nullable
    public class_2960 getMarketSetupId() {
        return this.marketSetupId;
    }

    public boolean hasMarketSetup() {
        return this.marketSetupId != null;
    }

    /**
     * A column counts only with both stock and a price; a price over an empty sell slot does not.
     */
    public boolean hasAnyConfiguredTrade() {
        for (int column = 0; column < COLUMN_COUNT; column++) {
            if (!this.getSellStack(column).method_7960() && !this.priceStacks[column].method_7960()) {
                return true;
            }
        }

        return false;
    }

    public boolean isGeneratedMarketSetup() {
        return this.generatedMarketSetup;
    }

    /**
     * A generated setup needs method_5687(2); otherwise an unowned display, its owner or a player
     * passing method_5687(2) may edit.
     */
    public boolean canEdit(class_3222 player) {
        if (this.generatedMarketSetup) {
            return player.method_5687(2);
        }

        return this.ownerUuid == null || this.ownerUuid.equals(player.method_5667()) || player.method_5687(2);
    }

    /**
     * An unknown id returns false and leaves the display as it was; on success every column is
     * replaced and the owner and both locks are cleared.
     */
    public boolean applyMarketSetup(class_2960 setupId, boolean generated) {
        MarketDisplaySetupDefinition definition = MarketDisplaySetupRegistry.get(setupId);
        if (definition == null) {
            return false;
        }

        this.applyMarketSetup(setupId, definition, generated, this.resolveSetupRandom());
        this.method_5431();
        return true;
    }

    /**
     * Acts on the server for generated setups only. It restocks when the tracked day passes
     * lastRestockDay, or when the normalized time is lower than the last sample, which means it
     * wrapped; e.g. last seen 900, now 50 restocks on the same day value.
     */
    public void ensureGeneratedStockForToday() {
        if (!this.generatedMarketSetup || this.field_11863 == null || this.field_11863.method_8608()) {
            return;
        }

        long currentDay = this.currentDay();
        long currentTimeOfDay = this.currentNormalizedTimeOfDay();
        boolean wrappedToNewMorning = this.lastObservedRestockTimeOfDay >= 0L
            && currentTimeOfDay < this.lastObservedRestockTimeOfDay;
        // When no restock is due, the latest time sample is still stored, so the next call
        // compares against it.
        if (currentDay <= this.lastRestockDay && !wrappedToNewMorning) {
            this.lastObservedRestockTimeOfDay = currentTimeOfDay;
            return;
        }

        this.restockFromTemplate(currentDay, currentTimeOfDay);
        this.method_5431();
    }

    /**
     * The current sell slots become the template and are refilled from it at once, which also
     * resets the restock day and time.
     */
    public void updateGeneratedRestockTemplateFromCurrentStock() {
        if (!this.generatedMarketSetup) {
            return;
        }

        for (int column = 0; column < COLUMN_COUNT; column++) {
            class_1799 sellStack = this.getSellStack(column);
            this.restockSellStacks[column] = sellStack.method_7960() ? class_1799.field_8037 : sellStack.method_7972();
        }

        this.restockFromTemplate(this.currentDay(), this.currentNormalizedTimeOfDay());
        this.method_5431();
    }

    /**
     * An empty column snaps back to 1; otherwise the sum is clamped, e.g. 63 + 5 gives 64 and 1 -
     * 3 gives 1.
     */
    public void adjustSaleAmount(int column, int delta) {
        if (this.getSellStack(column).method_7960()) {
            this.saleAmounts[column] = 1;
        } else {
            this.saleAmounts[column] = clampAmount(this.saleAmounts[column] + delta);
        }
        this.method_5431();
    }

    /**
     * A non-empty stack is reduced with method_46651(1), so the price amount starts at 1 and is
     * then changed by adjustPriceAmount.
     */
    public void setPriceItem(int column, class_1799 stack) {
        this.priceStacks[column] = stack.method_7960() ? class_1799.field_8037 : stack.method_46651(1);
        this.method_5431();
    }

    /**
     * Without a price item this returns early and sends no update.
     */
    public void adjustPriceAmount(int column, int delta) {
        if (this.priceStacks[column].method_7960()) {
            return;
        }

        this.priceStacks[column].method_7939(clampAmount(this.priceStacks[column].method_7947() + delta));
        this.method_5431();
    }

    /**
     * True when the result slot can take one whole payment: it is empty, or it matches by
     * method_31577 and the sum fits method_7914; e.g. 60 held plus a price of 5 fails against 64.
     */
    public boolean canAcceptTradeResult(int column) {
        class_1799 priceStack = this.priceStacks[column];
        if (priceStack.method_7960()) {
            return false;
        }

        class_1799 resultStack = this.getResultStack(column);
        if (resultStack.method_7960()) {
            return true;
        }

        if (!class_1799.method_31577(resultStack, priceStack)) {
            return false;
        }

        return resultStack.method_7947() + priceStack.method_7947() <= resultStack.method_7914();
    }

    /**
     * Also resets the sale amount of each empty sell slot to 1; the restock template is left
     * alone.
     */
    public void normalizeColumns() {
        for (int column = 0; column < COLUMN_COUNT; column++) {
            this.saleAmounts[column] = clampAmount(this.saleAmounts[column]);

            class_1799 sellStack = this.getSellStack(column);
            if (sellStack.method_7960()) {
                this.saleAmounts[column] = 1;
            }

            class_1799 priceStack = this.priceStacks[column];
            if (!priceStack.method_7960()) {
                priceStack.method_7939(clampAmount(priceStack.method_7947()));
            }
        }
    }

    @Override
    public class_2561 method_5476() {
        return class_2561.method_43471("container.agob.market_display");
    }

    @Override
    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        // The handler gets this entity as its inventory and the same delegate instance, so the
        // screen reads live column data.
        return new MarketDisplayScreenHandler(syncId, playerInventory, this, this.propertyDelegate);
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11007(nbt, registries);
        class_1262.method_5426(nbt, this.items, registries);

        if (this.ownerUuid != null) {
            nbt.method_25927("owner_uuid", this.ownerUuid);
        }
        if (this.marketSetupId != null) {
            nbt.method_10582("market_setup", this.marketSetupId.toString());
            nbt.method_10556("market_setup_generated", this.generatedMarketSetup);
            nbt.method_10544("market_last_restock_day", this.lastRestockDay);
            nbt.method_10544("market_last_observed_restock_time", this.lastObservedRestockTimeOfDay);
        }

        // Empty price and template stacks are left out, and the reader turns a missing key back
        // into the empty stack.
        for (int column = 0; column < COLUMN_COUNT; column++) {
            nbt.method_10569("sale_amount_" + column, this.saleAmounts[column]);
            if (!this.priceStacks[column].method_7960()) {
                nbt.method_10566("price_stack_" + column, this.priceStacks[column].method_57358(registries));
            }

            if (!this.restockSellStacks[column].method_7960()) {
                nbt.method_10566("restock_sell_stack_" + column, this.restockSellStacks[column].method_57358(registries));
            }
        }
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        // Cleared first, so slots missing from the NBT end up empty rather than keeping old
        // contents.
        this.items.clear();
        class_1262.method_5429(nbt, this.items, registries);
        for (int slot = 0; slot < this.items.size(); slot++) {
            // Each slot, and below each price and template, passes through
            // GotEconomy.normalizeLegacyCurrencyStack as it loads.
            this.items.set(slot, GotEconomy.normalizeLegacyCurrencyStack(this.items.get(slot)));
        }

        this.ownerUuid = nbt.method_25928("owner_uuid") ? nbt.method_25926("owner_uuid") : null;
        this.marketSetupId = parseIdentifier(nbt, "market_setup");
        // Reads false when the key is absent, which happens whenever no setup id was saved.
        this.generatedMarketSetup = nbt.method_10577("market_setup_generated");
        // -1 means no value was recorded; initializeGeneratedTemplateFromCurrentStateIfMissing
        // fills it in later.
        this.lastRestockDay = nbt.method_10545("market_last_restock_day") ? nbt.method_10537("market_last_restock_day") : -1L;
        this.lastObservedRestockTimeOfDay = nbt.method_10545("market_last_observed_restock_time")
            ? nbt.method_10537("market_last_observed_restock_time")
            : -1L;

        for (int column = 0; column < COLUMN_COUNT; column++) {
            this.saleAmounts[column] = nbt.method_10545("sale_amount_" + column)
                ? clampAmount(nbt.method_10550("sale_amount_" + column))
                : 1;
            this.priceStacks[column] = nbt.method_10545("price_stack_" + column)
                ? class_1799.method_57359(registries, nbt.method_10562("price_stack_" + column))
                : class_1799.field_8037;
            this.restockSellStacks[column] = nbt.method_10545("restock_sell_stack_" + column)
                ? class_1799.method_57359(registries, nbt.method_10562("restock_sell_stack_" + column))
                : class_1799.field_8037;
            this.priceStacks[column] = GotEconomy.normalizeLegacyCurrencyStack(this.priceStacks[column]);
            this.restockSellStacks[column] = GotEconomy.normalizeLegacyCurrencyStack(this.restockSellStacks[column]);

            // Saved counts get the same 1..64 clamp as every edit path.
            if (!this.priceStacks[column].method_7960()) {
                this.priceStacks[column].method_7939(clampAmount(this.priceStacks[column].method_7947()));
            }

            if (!this.restockSellStacks[column].method_7960()) {
                this.restockSellStacks[column].method_7939(clampAmount(this.restockSellStacks[column].method_7947()));
            }
        }

        // A "LootTable" entry names a setup that is applied once when the block entity is loaded.
        class_2960 pendingSetupId = parseIdentifier(nbt, "LootTable");
        if (pendingSetupId != null) {
            MarketDisplaySetupDefinition definition = MarketDisplaySetupRegistry.get(pendingSetupId);
            if (definition != null) {
                // The pending setup replaces everything just read, including the items and owner,
                // and is marked generated; the save method never writes LootTable back, so it
                // applies only on this load.
                this.applyMarketSetup(pendingSetupId, definition, true, this.resolveSetupRandom());
            } else {
                GotMod.LOGGER.warn("Unknown market setup {} for market display at {}", pendingSetupId, this.field_11867);
                this.normalizeColumns();
            }
        } else {
            // A generated display whose saved data has no template gets one built from its current
            // stock.
            this.initializeGeneratedTemplateFromCurrentStateIfMissing();
            this.normalizeColumns();
        }
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        return this.method_38244(registries);
    }

    @Nullable
    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    /**
     * Every stored amount passes through here: e.g. 0 becomes 1 and 100 becomes 64.
     */
    private static int clampAmount(int amount) {
        return Math.max(1, Math.min(64, amount));
    }

    private void applyMarketSetup(
        class_2960 setupId,
        MarketDisplaySetupDefinition definition,
        boolean generated,
        class_5819 random
    ) {
        // Clears all 18 slots and every column first, so columns past the chosen entries stay
        // empty with sale amount 1.
        for (int slot = 0; slot < INVENTORY_SIZE; slot++) {
            this.items.set(slot, class_1799.field_8037);
        }

        for (int column = 0; column < COLUMN_COUNT; column++) {
            this.saleAmounts[column] = 1;
            this.priceStacks[column] = class_1799.field_8037;
            this.restockSellStacks[column] = class_1799.field_8037;
        }

        List<MarketDisplaySetupDefinition.Entry> chosenEntries = definition.chooseEntries(random);
        for (int column = 0; column < chosenEntries.size(); column++) {
            MarketDisplaySetupDefinition.Entry setupColumn = chosenEntries.get(column);
            class_1799 stockStack = new class_1799(setupColumn.sellItem(), clampAmount(setupColumn.sellCount().roll(random)));
            // The sell slot and the template get separate copies, so selling from the slot leaves
            // the template intact.
            this.items.set(column, stockStack.method_7972());
            this.restockSellStacks[column] = stockStack.method_7972();
            this.saleAmounts[column] = clampAmount(setupColumn.saleAmount().roll(random));
            this.priceStacks[column] = GotEconomy.normalizeLegacyCurrencyStack(
                new class_1799(setupColumn.buyItem(), clampAmount(setupColumn.buyAmount().roll(random)))
            );
        }

        this.marketSetupId = setupId;
        this.generatedMarketSetup = generated;
        // Counts as restocked now, so ensureGeneratedStockForToday waits for the next day or a
        // time wrap.
        this.lastRestockDay = this.currentDay();
        this.lastObservedRestockTimeOfDay = this.currentNormalizedTimeOfDay();
        // A setup leaves the display unowned, so canEdit then turns on the generated flag and
        // permission alone.
        this.ownerUuid = null;
        this.editingPlayerUuid = null;
        this.tradingPlayerUuid = null;
        this.normalizeColumns();
    }

    @Nullable
    private static class_2960 parseIdentifier(class_2487 nbt, String key) {
        if (!nbt.method_10545(key)) {
            return null;
        }

        try {
            return class_2960.method_60654(nbt.method_10558(key));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Falls back to a new random source when no world is set, which may be the case while NBT
     * loads.
     */
    private class_5819 resolveSetupRandom() {
        if (this.field_11863 != null) {
            return this.field_11863.field_9229;
        }

        return class_5819.method_43047();
    }

    /**
     * Rewrites only sell slots 0..8 from the template, emptying any slot whose template is empty;
     * result slots, prices and amounts stay as they are.
     */
    private void restockFromTemplate(long day, long timeOfDay) {
        for (int column = 0; column < COLUMN_COUNT; column++) {
            class_1799 restockStack = this.restockSellStacks[column];
            this.items.set(column, restockStack.method_7960() ? class_1799.field_8037 : restockStack.method_7972());
        }

        this.lastRestockDay = day;
        this.lastObservedRestockTimeOfDay = timeOfDay;
    }

    /**
     * Acts only on a generated display with an all-empty template: current stock becomes the
     * template, and any missing restock marker is set to now, so no refill follows at once.
     */
    private void initializeGeneratedTemplateFromCurrentStateIfMissing() {
        if (!this.generatedMarketSetup) {
            return;
        }

        boolean hasTemplate = false;
        for (class_1799 template : this.restockSellStacks) {
            if (!template.method_7960()) {
                hasTemplate = true;
                break;
            }
        }

        if (hasTemplate) {
            return;
        }

        for (int column = 0; column < COLUMN_COUNT; column++) {
            class_1799 sellStack = this.getSellStack(column);
            this.restockSellStacks[column] = sellStack.method_7960() ? class_1799.field_8037 : sellStack.method_7972();
        }

        if (this.lastRestockDay < 0L) {
            this.lastRestockDay = this.currentDay();
        }
        if (this.lastObservedRestockTimeOfDay < 0L) {
            this.lastObservedRestockTimeOfDay = this.currentNormalizedTimeOfDay();
        }
    }

    /**
     * A server world uses GotGameRules.trackedDay; a client world divides method_8532 by 24000,
     * with a floor of 0, e.g. 50000 gives day 2; no world gives 0.
     */
    private long currentDay() {
        return this.field_11863 instanceof class_3218 serverWorld
            ? GotGameRules.trackedDay(serverWorld)
            : this.field_11863 == null ? 0L : Math.max(0L, this.field_11863.method_8532() / 24000L);
    }

    /**
     * No world gives 0; otherwise GotGameRules.normalizeTimeOfDay of the same method_8532 value
     * that currentDay uses on a client.
     */
    private long currentNormalizedTimeOfDay() {
        return this.field_11863 == null
            ? 0L
            : GotGameRules.normalizeTimeOfDay(this.field_11863.method_8532());
    }
}
