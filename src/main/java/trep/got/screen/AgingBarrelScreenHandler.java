/*
 * Container view over 27 stored slots and one synced integer property. The two-argument
 * constructor backs it with a fresh 27-slot inventory and a one-value array; the four-argument one
 * checks the sizes of whatever inventory and delegate it is given. Slots are laid out as a 3x9
 * grid followed by the player's slots. In handler indices, 0-26 are the container, 27-53 the
 * player's main rows and 54-62 the hotbar, and method_7601 moves stacks between the container
 * range and the player range.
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

public final class AgingBarrelScreenHandler extends class_1703 {
	private final class_1263 inventory;

	public AgingBarrelScreenHandler(int syncId, class_1661 playerInventory) {
		this(syncId, playerInventory, new class_1277(27), new class_3919(1));
	}

	public AgingBarrelScreenHandler(int syncId, class_1661 playerInventory, class_1263 inventory, class_3913 propertyDelegate) {
		super(GotScreenHandlers.AGING_BARREL, syncId);
		method_17359(inventory, 27);
		method_17361(propertyDelegate, 1);

		this.inventory = inventory;
		inventory.method_5435(playerInventory.field_7546);

		for(int row = 0; row < 3; ++row) {
			for(int col = 0; col < 9; ++col) {
				// Container index is col + row * 9 at an 18 px pitch; for example, row 1, col 2 is
				// index 11 drawn at (44, 36).
				method_7621(new class_1735(inventory, col + row * 9, 8 + col * 18, 18 + row * 18));
			}
		}

		addPlayerSlots(playerInventory, 8, 84);
		method_17360(propertyDelegate);
	}

	public class_1799 method_7601(class_1657 player, int slot) {
		class_1799 newStack = class_1799.field_8037;
		class_1735 source = field_7761.get(slot);
		if (source != null && source.method_7681()) {
			class_1799 sourceStack = source.method_7677();
			newStack = sourceStack.method_7972();
			// Indices below 27 are container slots, so their stacks go to the player range 27 to
			// the end; player stacks go back into 0-26.
			if (slot < 27) {
				if (!method_7616(sourceStack, 27, field_7761.size(), true)) {
					return class_1799.field_8037;
				}
			} else if (!method_7616(sourceStack, 0, 27, false)) {
				return class_1799.field_8037;
			}

			// The source stack was changed in place by method_7616, so it may now be empty, and
			// the slot is cleared or updated to match.
			if (sourceStack.method_7960()) {
				source.method_53512(class_1799.field_8037);
			} else {
				source.method_7668();
			}
		}
		return newStack;
	}

	public boolean method_7597(class_1657 player) {
		return inventory.method_5443(player);
	}

	public void method_7595(class_1657 player) {
		super.method_7595(player);
		inventory.method_5432(player);
	}

	private void addPlayerSlots(class_1661 playerInventory, int x, int y) {
		for(int row = 0; row < 3; ++row) {
			for(int col = 0; col < 9; ++col) {
				// Player inventory indices 9-35 are its three main rows, hence the +9 offset; the
				// hotbar indices 0-8 are added next.
				method_7621(new class_1735(playerInventory, col + row * 9 + 9, x + col * 18, y + row * 18));
			}
		}
		for(int hotbarSlot = 0; hotbarSlot < 9; ++hotbarSlot) {
			// Hotbar sits at y + 58, leaving a 4 px gap below the third row, which ends at y + 54.
			method_7621(new class_1735(playerInventory, hotbarSlot, x + hotbarSlot * 18, y + 58));
		}
	}
}
