/*
 * Six-slot container view with two synced integer properties. Slots 0-4 accept stacks and slot 5
 * refuses every insert; the player's inventory follows at handler indices 6-41. getScaledProgress
 * turns property 0 (progress) and property 1 (total) into a bar width out of 24.
 */
package trep.got.screen;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_3913;
import net.minecraft.class_3919;

import trep.got.registry.GotScreenHandlers;

public final class BrewerScreenHandler extends class_1703 {
	private final class_1263 inventory;
	private final class_3913 propertyDelegate;

	public BrewerScreenHandler(int syncId, class_1661 playerInventory) {
		this(syncId, playerInventory, new class_1277(6), new class_3919(2));
	}

	public BrewerScreenHandler(int syncId, class_1661 playerInventory, class_1263 inventory, class_3913 propertyDelegate) {
		super(GotScreenHandlers.BREWER, syncId);
		method_17359(inventory, 6);
		method_17361(propertyDelegate, 2);
		this.inventory = inventory;
		this.propertyDelegate = propertyDelegate;
		inventory.method_5435(playerInventory.field_7546);

		this.method_7621(new class_1735(inventory, 0, 28, 26));
		this.method_7621(new class_1735(inventory, 1, 46, 26));
		this.method_7621(new class_1735(inventory, 2, 28, 44));
		this.method_7621(new class_1735(inventory, 3, 46, 44));
		this.method_7621(new class_1735(inventory, 4, 74, 50));
		// Slot 5 returns false from method_7680 for every stack, and the player-to-container range
		// in method_7601 also stops short of it.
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
		// For example, progress 30 of total 120 gives 30 * 24 / 120 = 6. A total or progress of
		// zero or less returns 0, which avoids dividing by zero.
		return total > 0 && progress > 0 ? progress * 24 / total : 0;
	}

	public class_1799 method_7601(class_1657 player, int slot) {
		class_1799 newStack = class_1799.field_8037;
		class_1735 source = this.field_7761.get(slot);
		if (source != null && source.method_7681()) {
			class_1799 sourceStack = source.method_7677();
			newStack = sourceStack.method_7972();
			// Container indices 0-5 send stacks to the player range 6 to the end, which includes
			// slot 5.
			if (slot < 6) {
				if (!this.method_7616(sourceStack, 6, this.field_7761.size(), true)) {
					return class_1799.field_8037;
				}
			} else if (!this.method_7616(sourceStack, 0, 5, false)) {
				return class_1799.field_8037;
			}

			// The source stack is altered in place by method_7616; an emptied source is cleared,
			// otherwise the slot is updated.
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
				// Player indices 9-35 are the main rows; the rows are placed at y 83, 101 and 119.
				this.method_7621(new class_1735(playerInventory, col + row * 9 + 9, x + col * 18, y + row * 18));
			}
		}

		for(int hotbarSlot = 0; hotbarSlot < 9; ++hotbarSlot) {
			// Hotbar indices 0-8 are placed at y + 58 = 141.
			this.method_7621(new class_1735(playerInventory, hotbarSlot, x + hotbarSlot * 18, y + 58));
		}
	}
}
