/*
 * Opens the game's merchant trading screen for one server player on a MarketDisplayBlockEntity,
 * with one offer per usable column of its nine-column template. open checks access, refreshes the
 * day's stock and takes the display's single-user trading lock before the screen opens; setting
 * the customer to null releases that lock, including when the screen fails to open. Each completed
 * trade is re-checked against the live slots, moves items from the stock slot into result slot 9 +
 * column, then rebuilds and resends the offers.
 */
package trep.got.block;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1728;
import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_1915;
import net.minecraft.class_1916;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3908;
import net.minecraft.class_9306;

import org.jetbrains.annotations.Nullable;

import trep.got.access.SingleInputMerchantAccess;
import trep.got.block.entity.MarketDisplayBlockEntity;

/**
 * Opens a vanilla merchant screen backed by the market template.
 *
 * <p>The screen is only an interface. Stock counts, prices and results are read from
 * {@link MarketDisplayBlockEntity} slots every time an offer is completed.</p>
 */
public final class MarketDisplayTradeService {
	private MarketDisplayTradeService() {
	}

	public static void open(class_3222 player, MarketDisplayBlockEntity marketDisplay) {
		if (!marketDisplay.method_5443(player)) {
			return;
		}

		marketDisplay.ensureGeneratedStockForToday();
		// A display with neither a market setup nor any configured trade opens no screen at all.
		if (!marketDisplay.hasMarketSetup() && !marketDisplay.hasAnyConfiguredTrade()) {
			return;
		}

		// Only one player may trade at a time; a second player gets this message above the hotbar
		// and no screen.
		if (!marketDisplay.tryBeginTrading(player)) {
			player.method_7353(class_2561.method_43470("This market display is currently in use."), true);
			return;
		}

		MarketMerchant merchant = new MarketMerchant(player, marketDisplay);
		// Offers are built and the customer is set before the screen opens, so the menu created by
		// Factory already has them.
		merchant.rebuildOffers();
		merchant.method_8259(player);

		OptionalInt syncId = player.method_17355(new Factory(merchant));
		if (syncId.isPresent()) {
			merchant.open(syncId.getAsInt());
		} else {
			merchant.method_8259(null);
		}
	}

	private static final class Factory implements class_3908 {
		private final MarketMerchant merchant;

		private Factory(MarketMerchant merchant) {
			this.merchant = merchant;
		}

		@Override
		public class_2561 method_5476() {
			return class_2561.method_43471("container.agob.market_display_sell");
		}

		@Override
		public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
			return new class_1728(syncId, playerInventory, this.merchant);
		}
	}

	private static final class MarketMerchant implements class_1915, SingleInputMerchantAccess {
		private final class_3222 player;
		private final MarketDisplayBlockEntity marketDisplay;
		/**
		 * Maps each offer instance, by identity, to the template column it came from; rebuilding
		 * clears it, so offers from an older build are no longer found.
		 */
		private final Map<class_1914, Integer> offerColumns = new IdentityHashMap<>();
		private class_1916 offers = new class_1916();
		private @Nullable class_1657 customer;
		/**
		 * -1 until the screen has opened; refreshAfterTrade sends offers only once this is 0 or
		 * more.
		 */
		private int syncId = -1;

		private MarketMerchant(class_3222 player, MarketDisplayBlockEntity marketDisplay) {
			this.player = player;
			this.marketDisplay = marketDisplay;
		}

		private void open(int syncId) {
			this.syncId = syncId;
			this.sendOffersToPlayer();
		}

		/** Rebuilds vanilla merchant offers from the current market-template slots. */
		private void rebuildOffers() {
			this.marketDisplay.ensureGeneratedStockForToday();
			this.offers = new class_1916();
			this.offerColumns.clear();

			// Columns without a sell item, a price, a positive sale amount, enough stock for one
			// sale or room for the result are skipped.
			for (int column = 0; column < 9; column++) {
				class_1799 sellStack = this.marketDisplay.getSellStack(column);
				class_1799 priceStack = this.marketDisplay.getPriceStack(column);
				int saleAmount = this.marketDisplay.getSaleAmount(column);
				if (sellStack.method_7960() || priceStack.method_7960() || saleAmount <= 0 || sellStack.method_7947() < saleAmount
						|| !this.marketDisplay.canAcceptTradeResult(column)) {
					continue;
				}
				// Each exchange consumes saleAmount stock items, so the available stock limits
				// the number of displayed purchases.
				int stockLimitedUses = sellStack.method_7947() / saleAmount;
				// The result slot must also have room for the received price items.
				int resultLimitedUses = maxResultUses(column, priceStack);
				// Example: 3 stock-limited uses against 1 result-limited use offers a single
				// trade.
				int maxUses = Math.min(stockLimitedUses, resultLimitedUses);
				if (maxUses <= 0) {
					continue;
				}

				class_1799 sellItem = sellStack.method_7972();
				// The player receives exactly saleAmount items and pays the full price stack
				// count, with no merchant experience and a zero price multiplier.
				sellItem.method_7939(saleAmount);
				class_1914 offer = new class_1914(
					new class_9306(priceStack.method_7909(), priceStack.method_7947()),
					Optional.empty(),
					sellItem,
					maxUses,
					0,
					0.0f
				);
				this.offers.add(offer);
				this.offerColumns.put(offer, column);
			}
		}

		private void sendOffersToPlayer() {
			// The open screen's own copy of the offers is updated too and its level, experience
			// and refresh flags are zeroed, matching the packet sent below.
			if (this.player.field_7512 instanceof class_1728 handler) {
				handler.method_17437(this.offers);
				handler.method_19257(0);
				handler.method_19255(0);
				handler.method_19253(false);
				handler.method_20700(false);
			}
			this.player.method_17354(this.syncId, this.offers.method_53882(), 0, 0, false, false);
		}

		private void refreshAfterTrade() {
			this.rebuildOffers();
			// Offers are resent only after the screen has opened and while this player is still
			// the customer.
			if (this.syncId >= 0 && this.customer == this.player) {
				this.sendOffersToPlayer();
			}
		}

		/**
		 * Calculates how many price stacks can fit into the result slot.
		 */
		private static int maxResultUses(int column, class_1799 priceStack, MarketDisplayBlockEntity marketDisplay) {
			class_1799 resultStack = marketDisplay.getResultStack(column);
			if (resultStack.method_7960()) {
				// Example: a price of 4 items with a stack limit of 64 and an empty result slot
				// allows 16 uses; if the slot already holds 60, free space is 4, giving 1 use.
				return priceStack.method_7914() / priceStack.method_7947();
			}
			int freeSpace = resultStack.method_7914() - resultStack.method_7947();
			return freeSpace / priceStack.method_7947();
		}

		private int maxResultUses(int column, class_1799 priceStack) {
			return maxResultUses(column, priceStack, this.marketDisplay);
		}

		@Override
		public void method_8259(@Nullable class_1657 customer) {
			this.customer = customer;
			// When the merchant screen handler closes, the display can be used by others again.
			if (customer == null) {
				this.marketDisplay.endTrading(this.player);
			}
		}

		@Override
		public @Nullable class_1657 method_8257() {
			return this.customer;
		}

		@Override
		public class_1916 method_8264() {
			return this.offers;
		}

		@Override
		public void method_8261(class_1916 offers) {
			this.offers = offers;
		}

		@Override
		public void method_8262(class_1914 offer) {
			// Offers not produced by the latest rebuild have no column, and the trade changes
			// nothing.
			Integer column = this.offerColumns.get(offer);
			if (column == null) {
				return;
			}

			class_1799 sellStack = this.marketDisplay.getSellStack(column);
			class_1799 priceStack = this.marketDisplay.getPriceStack(column);
			int saleAmount = this.marketDisplay.getSaleAmount(column);
			// Stock, price and result room are checked again against the live slots, since they
			// can differ from when the offer was built; if they fail, only the offers are
			// refreshed.
			if (sellStack.method_7960() || priceStack.method_7960() || sellStack.method_7947() < saleAmount) {
				this.refreshAfterTrade();
				return;
			}
			if (!this.marketDisplay.canAcceptTradeResult(column)) {
				this.refreshAfterTrade();
				return;
			}

			sellStack.method_7934(saleAmount);
			if (sellStack.method_7960()) {
				// Stock is decremented by saleAmount in place, and an emptied stock slot is
				// cleared.
				this.marketDisplay.method_5447(column, class_1799.field_8037);
			} else {
				this.marketDisplay.method_5447(column, sellStack);
			}

			// Result slots follow the nine stock slots, so column 2 stores its earnings in slot
			// 11.
			int resultSlot = 9 + column;
			class_1799 resultStack = this.marketDisplay.method_5438(resultSlot);
			if (resultStack.method_7960()) {
				this.marketDisplay.method_5447(resultSlot, priceStack.method_7972());
			} else {
				// An existing result stack grows by the price count; an empty slot gets a copy of
				// the price stack.
				resultStack.method_7933(priceStack.method_7947());
				this.marketDisplay.method_5447(resultSlot, resultStack);
			}

			offer.method_8244();
			// The display is marked changed once both slots are updated, then the offers are
			// rebuilt so their use limits reflect the new counts.
			this.marketDisplay.method_5431();
			this.refreshAfterTrade();
		}

		@Override
		public void method_8258(class_1799 stack) {
		}

		@Override
		public int method_19269() {
			// Trading here gives no merchant experience and no levels.
			return 0;
		}

		@Override
		public void method_19271(int experience) {
		}

		@Override
		public boolean method_19270() {
			return false;
		}

		@Override
		public class_3414 method_18010() {
			return class_3417.field_14815;
		}

		@Override
		public boolean method_38069() {
			return false;
		}
	}
}
