/*
 * Container view for a market display with 18 slots: 9 sale slots in the top row and 9 result
 * slots below that never accept inserts. It also has 27 synced integers per column: the sale
 * amount (0-8), the price item's id (9-17) and the price amount (18-26). The static *Button
 * helpers encode each action as an integer id, and method_7604 decodes it, acting only when the
 * inventory is a MarketDisplayBlockEntity. Closing ends the editing session and, for a generated
 * market, may first refresh its restock template.
 */
package trep.got.screen;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3913;
import net.minecraft.class_3919;
import net.minecraft.class_7923;

import trep.got.block.entity.MarketDisplayBlockEntity;
import trep.got.registry.GotScreenHandlers;

public final class MarketDisplayScreenHandler extends class_1703 {
	public static final int SELL_SLOT_START = 0;
	public static final int SELL_SLOT_END = 9;
	public static final int RESULT_SLOT_START = 9;
	public static final int RESULT_SLOT_END = 18;
	public static final int PROPERTY_COUNT = 27;

	/**
	 * Each per-column action owns a 16-wide block of ids, but only the first 9 (one per column)
	 * are acted on; the highest range ends at 88.
	 */
	private static final int BUTTON_SALE_INC_BASE = 0;
	private static final int BUTTON_SALE_DEC_BASE = 16;
	private static final int BUTTON_SALE_INC_EIGHT_BASE = 32;
	private static final int BUTTON_SALE_DEC_EIGHT_BASE = 48;
	private static final int BUTTON_PRICE_INC_BASE = 64;
	private static final int BUTTON_PRICE_DEC_BASE = 80;
	/**
	 * Price-selection ids start above every per-column block, so they can never be mistaken for
	 * one.
	 */
	private static final int BUTTON_SET_PRICE_BASE = 1_000;
	private static final int BUTTON_SET_PRICE_COLUMN_MULTIPLIER = 100_000;

	private final class_1263 inventory;
	private final class_3913 properties;

	public MarketDisplayScreenHandler(int syncId, class_1661 playerInventory) {
		this(syncId, playerInventory, new class_1277(18), new class_3919(PROPERTY_COUNT));
	}

	public MarketDisplayScreenHandler(int syncId, class_1661 playerInventory, class_1263 inventory, class_3913 properties) {
		super(GotScreenHandlers.MARKET_DISPLAY, syncId);
		method_17359(inventory, 18);
		method_17361(properties, PROPERTY_COUNT);
		this.inventory = inventory;
		this.properties = properties;
		inventory.method_5435(playerInventory.field_7546);

		for(int column = 0; column < 9; column++) {
			method_7621(new class_1735(inventory, SELL_SLOT_START + column, 8 + column * 18, 18));
		}

		for(int column = 0; column < 9; column++) {
			method_7621(new ResultSlot(inventory, RESULT_SLOT_START + column, 8 + column * 18, 88));
		}

		addPlayerSlots(playerInventory, 8, 118);
		method_17360(properties);
	}

	public class_1799 getPriceStack(int column) {
		// Property 9 + column holds the price item's id and 18 + column its amount; a negative id
		// or an amount of zero or less means no price.
		int rawId = properties.method_17390(9 + column);
		int amount = properties.method_17390(18 + column);
		if (rawId < 0 || amount <= 0) {
			return class_1799.field_8037;
		}

		class_1792 item = class_7923.field_41178.method_10200(rawId);
		// An id with no registry entry also yields an empty stack rather than null.
		return item == null ? class_1799.field_8037 : new class_1799(item, amount);
	}

	public int getSaleAmount(int column) {
		return properties.method_17390(column);
	}

	public boolean method_7604(class_1657 player, int id) {
		// With the plain inventory from the two-argument constructor, every button id is rejected.
		if (!(inventory instanceof MarketDisplayBlockEntity marketDisplay)) {
			return false;
		}

		if (id >= BUTTON_SET_PRICE_BASE) {
			// Decodes id = 1000 + column * 100000 + rawId. For example, 201345 gives encoded
			// 200345, which is column 2 and raw id 345. Raw ids of 100000 or more would spill into
			// the column.
			int encoded = id - BUTTON_SET_PRICE_BASE;
			int column = encoded / BUTTON_SET_PRICE_COLUMN_MULTIPLIER;
			int rawId = encoded % BUTTON_SET_PRICE_COLUMN_MULTIPLIER;
			// Columns 9 and above are rejected, which also bounds the largest accepted id at
			// 900999.
			if (column < 0 || column >= SELL_SLOT_END) {
				return false;
			}

			class_1792 item = class_7923.field_41178.method_10200(rawId);
			if (item == null) {
				return false;
			}

			marketDisplay.setPriceItem(column, new class_1799(item, 1));
			return true;
		}

		// Each block is bounded on both sides, so the test order does not matter; for example, id
		// 82 is a price decrease for column 2.
		if (id >= BUTTON_PRICE_DEC_BASE && id < BUTTON_PRICE_DEC_BASE + SELL_SLOT_END) {
			marketDisplay.adjustPriceAmount(id - BUTTON_PRICE_DEC_BASE, -1);
			return true;
		}

		if (id >= BUTTON_PRICE_INC_BASE && id < BUTTON_PRICE_INC_BASE + SELL_SLOT_END) {
			marketDisplay.adjustPriceAmount(id - BUTTON_PRICE_INC_BASE, 1);
			return true;
		}

		if (id >= BUTTON_SALE_DEC_EIGHT_BASE && id < BUTTON_SALE_DEC_EIGHT_BASE + SELL_SLOT_END) {
			marketDisplay.adjustSaleAmount(id - BUTTON_SALE_DEC_EIGHT_BASE, -8);
			return true;
		}

		if (id >= BUTTON_SALE_INC_EIGHT_BASE && id < BUTTON_SALE_INC_EIGHT_BASE + SELL_SLOT_END) {
			marketDisplay.adjustSaleAmount(id - BUTTON_SALE_INC_EIGHT_BASE, 8);
			return true;
		}

		if (id >= BUTTON_SALE_DEC_BASE && id < BUTTON_SALE_DEC_BASE + SELL_SLOT_END) {
			marketDisplay.adjustSaleAmount(id - BUTTON_SALE_DEC_BASE, -1);
			return true;
		}

		if (id >= BUTTON_SALE_INC_BASE && id < BUTTON_SALE_INC_BASE + SELL_SLOT_END) {
			marketDisplay.adjustSaleAmount(id - BUTTON_SALE_INC_BASE, 1);
			return true;
		}

		// Ids in the unused tail of a block, such as 9-15 or 25-31, fall through to here.
		return false;
	}

	public class_1799 method_7601(class_1657 player, int slotIndex) {
		class_1799 copied = class_1799.field_8037;
		class_1735 slot = field_7761.get(slotIndex);
		if (slot == null || !slot.method_7681()) {
			return class_1799.field_8037;
		}

		class_1799 sourceStack = slot.method_7677();
		copied = sourceStack.method_7972();
		// Both sale and result slots send stacks to the player range from 18 to the end. Player
		// stacks go only into sale slots 0-8, never into results.
		if (slotIndex < RESULT_SLOT_END) {
			if (!method_7616(sourceStack, RESULT_SLOT_END, field_7761.size(), true)) {
				return class_1799.field_8037;
			}
		} else if (!method_7616(sourceStack, SELL_SLOT_START, SELL_SLOT_END, false)) {
			return class_1799.field_8037;
		}

		if (sourceStack.method_7960()) {
			slot.method_53512(class_1799.field_8037);
		} else {
			slot.method_7668();
		}

		return copied;
	}

	public boolean method_7597(class_1657 player) {
		return inventory.method_5443(player);
	}

	@Override
	public void method_7595(class_1657 player) {
		super.method_7595(player);
		inventory.method_5432(player);
		// This runs after the base close and method_5432, so the template update sees the final
		// stock before endEditing.
		if (inventory instanceof MarketDisplayBlockEntity marketDisplay) {
			// The refresh happens only when method_8608 is false, the market is generated, and the
			// player is a class_3222 passing method_5687(2).
			if (!player.method_37908().method_8608()
				&& marketDisplay.isGeneratedMarketSetup()
				&& player instanceof class_3222 serverPlayer
				&& serverPlayer.method_5687(2)) {
				marketDisplay.updateGeneratedRestockTemplateFromCurrentStock();
			}
			marketDisplay.endEditing(player);
		}
	}

	private void addPlayerSlots(class_1661 playerInventory, int x, int y) {
		for(int row = 0; row < 3; row++) {
			for(int column = 0; column < 9; column++) {
				method_7621(new class_1735(playerInventory, column + row * 9 + 9, x + column * 18, y + row * 18));
			}
		}

		for(int column = 0; column < 9; column++) {
			method_7621(new class_1735(playerInventory, column, x + column * 18, y + 58));
		}
	}

	public static int saleIncreaseButton(int column, boolean shift) {
		// Shift selects the 8-step block; for example, column 3 gives 35 with shift and 3 without.
		return (shift ? BUTTON_SALE_INC_EIGHT_BASE : BUTTON_SALE_INC_BASE) + column;
	}

	public static int saleDecreaseButton(int column, boolean shift) {
		return (shift ? BUTTON_SALE_DEC_EIGHT_BASE : BUTTON_SALE_DEC_BASE) + column;
	}

	public static int priceIncreaseButton(int column) {
		return BUTTON_PRICE_INC_BASE + column;
	}

	public static int priceDecreaseButton(int column) {
		return BUTTON_PRICE_DEC_BASE + column;
	}

	public static int selectPriceButton(int column, class_1792 item) {
		// Inverse of the decoding in method_7604; for example, column 2 with raw id 345 gives 1000
		// + 200000 + 345 = 201345.
		return BUTTON_SET_PRICE_BASE + column * BUTTON_SET_PRICE_COLUMN_MULTIPLIER + class_7923.field_41178.method_10206(item);
	}

	/**
	 * Refuses every insert through method_7680, so result slots can only be emptied.
	 */
	private static final class ResultSlot extends class_1735 {
		private ResultSlot(class_1263 inventory, int index, int x, int y) {
			super(inventory, index, x, y);
		}

		@Override
		public boolean method_7680(class_1799 stack) {
			return false;
		}
	}
}
