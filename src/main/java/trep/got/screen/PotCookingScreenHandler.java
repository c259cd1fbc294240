/*
 * Six-slot cooking container view with two synced properties. Slots 0-3 accept only stacks
 * carrying the class_9334.field_50075 component, slot 4 only class_1802.field_8428, and slot 5
 * refuses every insert. The player's inventory follows at handler indices 6-41. getScaledProgress
 * scales property 0 against property 1 to a bar 24 wide. method_7601 routes player stacks by the
 * same rules the slots enforce, so shift-moves cannot bypass them.
 */
package trep.got.screen;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3913;
import net.minecraft.class_3919;
import net.minecraft.class_9334;

import trep.got.registry.GotScreenHandlers;

public final class PotCookingScreenHandler extends class_1703 {
	private final class_1263 inventory;
	private final class_3913 propertyDelegate;

	public PotCookingScreenHandler(int syncId, class_1661 playerInventory) {
		this(syncId, playerInventory, new class_1277(6), new class_3919(2));
	}

	public PotCookingScreenHandler(int syncId, class_1661 playerInventory, class_1263 inventory, class_3913 propertyDelegate) {
		super(GotScreenHandlers.POT_COOKING, syncId);

		method_17359(inventory, 6);
		method_17361(propertyDelegate, 2);

		this.inventory = inventory;
		this.propertyDelegate = propertyDelegate;
		inventory.method_5435(playerInventory.field_7546);

		this.method_7621(new FoodSlot(inventory, 0, 28, 26));
		this.method_7621(new FoodSlot(inventory, 1, 46, 26));
		this.method_7621(new FoodSlot(inventory, 2, 28, 44));
		this.method_7621(new FoodSlot(inventory, 3, 46, 44));

		// Slot 4 admits only class_1802.field_8428, matching the routing in method_7601.
		this.method_7621(new class_1735(inventory, 4, 74, 50) {
			public boolean method_7680(class_1799 stack) {
				return stack.method_31574(class_1802.field_8428);
			}
		});

		this.method_7621(new class_1735(inventory, 5, 129, 34) {
			public boolean method_7680(class_1799 stack) {
				return false;
			}
		});

		this.addPlayerSlots(playerInventory, 8, 83);
		this.method_17360(propertyDelegate);
	}

	public int getScaledProgress() {
		int progress = this.propertyDelegate.method_17390(0);
		int total = this.propertyDelegate.method_17390(1);
		// For example, progress 10 of total 40 gives 10 * 24 / 40 = 6; a zero total returns 0.
		return total > 0 && progress > 0 ? progress * 24 / total : 0;
	}

	public class_1799 method_7601(class_1657 player, int slot) {
		class_1799 newStack = class_1799.field_8037;
		class_1735 source = this.field_7761.get(slot);

		if (source != null && source.method_7681()) {
			class_1799 sourceStack = source.method_7677();
			newStack = sourceStack.method_7972();

			// Slot 5 moves out like the other container slots but also calls method_7670 with the
			// changed stack and the pre-move copy.
			if (slot == 5) {
				if (!this.method_7616(sourceStack, 6, this.field_7761.size(), true)) return class_1799.field_8037;
				source.method_7670(sourceStack, newStack);
			} else if (slot < 6) {
				if (!this.method_7616(sourceStack, 6, this.field_7761.size(), true)) {
					return class_1799.field_8037;
				}
			} else if (sourceStack.method_31574(class_1802.field_8428)) {
				if (!this.method_7616(sourceStack, 4, 5, false)) return class_1799.field_8037;
			} else {
				// Anything else must carry the field_50075 component and goes to slots 0-3; a
				// stack fitting neither rule is left where it is and empty is returned.
				if (sourceStack.method_57824(class_9334.field_50075) == null) return class_1799.field_8037;
				if (!this.method_7616(sourceStack, 0, 4, false)) return class_1799.field_8037;
			}

			// An emptied source is cleared; otherwise the slot is updated after the partial move.
			if (sourceStack.method_7960()) {
				source.method_53512(class_1799.field_8037);
			} else {
				source.method_7668();
			}
		}

		return newStack;
	}

	public boolean method_7597(class_1657 player) {
		return this.inventory.method_5443(player);
	}

	public void method_7595(class_1657 player) {
		super.method_7595(player);
		this.inventory.method_5432(player);
	}

	private void addPlayerSlots(class_1661 playerInventory, int x, int y) {
		for(int row = 0; row < 3; ++row) {
			for(int col = 0; col < 9; ++col) {
				// Player indices 9-35 go in rows at y 83, 101 and 119, and the hotbar below at y
				// 141.
				this.method_7621(new class_1735(playerInventory, col + row * 9 + 9, x + col * 18, y + row * 18));
			}
		}

		for(int hotbarSlot = 0; hotbarSlot < 9; ++hotbarSlot) {
			this.method_7621(new class_1735(playerInventory, hotbarSlot, x + hotbarSlot * 18, y + 58));
		}
	}

	/**
	 * Admits a stack only when it carries class_9334.field_50075, the same test method_7601
	 * applies before moving into slots 0-3.
	 */
	private static final class FoodSlot extends class_1735 {
		private FoodSlot(class_1263 inventory, int index, int x, int y) {
			super(inventory, index, x, y);
		}

		public boolean method_7680(class_1799 stack) {
			return stack.method_57824(class_9334.field_50075) != null;
		}
	}
}
