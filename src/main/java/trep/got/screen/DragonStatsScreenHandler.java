/*
 * Slot-only view showing a dragon's stats. createServer wraps a live DragonEntity in a delegate
 * that reads age, max age, hunger and max hunger as four properties. createClient has no entity,
 * only the id from DragonStatsScreenOpeningData and a plain four-value array, and both are
 * registered through method_17360. The getters read the same four indices either way. The only
 * slots are the player's own: 27 main and 9 hotbar.
 */
package trep.got.screen;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_3913;
import net.minecraft.class_3919;

import org.jetbrains.annotations.Nullable;

import trep.got.entity.DragonEntity;
import trep.got.registry.GotScreenHandlers;

public final class DragonStatsScreenHandler extends class_1703 {
	private static final int PROPERTY_COUNT = 4;

	/**
	 * Null when the handler is built by createClient, so callers of getDragon must check for null.
	 */
	@Nullable
	private final DragonEntity dragon;
	private final int entityId;
	private final class_3913 properties;

	private DragonStatsScreenHandler(
		int syncId,
		class_1661 playerInventory,
		@Nullable DragonEntity dragon,
		int entityId,
		class_3913 properties
	) {
		super(GotScreenHandlers.DRAGON_STATS, syncId);
		this.dragon = dragon;
		this.entityId = entityId;
		this.properties = properties;
		this.method_17360(properties);
		this.addPlayerSlots(playerInventory);
	}

	public static DragonStatsScreenHandler createServer(int syncId, class_1661 playerInventory, DragonEntity dragon) {
		return new DragonStatsScreenHandler(syncId, playerInventory, dragon, dragon.method_5628(), new DragonStatsPropertyDelegate(dragon));
	}

	public static DragonStatsScreenHandler createClient(int syncId, class_1661 playerInventory, DragonStatsScreenOpeningData openingData) {
		return new DragonStatsScreenHandler(syncId, playerInventory, null, openingData.entityId(), new class_3919(PROPERTY_COUNT));
	}

	@Nullable
	public DragonEntity getDragon() {
		return this.dragon;
	}

	public int getEntityId() {
		return this.entityId;
	}

	public int getAgeDays() {
		return this.properties.method_17390(0);
	}

	public int getAgeMaxDays() {
		return this.properties.method_17390(1);
	}

	public int getHunger() {
		return this.properties.method_17390(2);
	}

	public int getHungerMax() {
		return this.properties.method_17390(3);
	}

	public boolean method_7597(class_1657 player) {
		// With no dragon the check always passes; otherwise the dragon must pass method_5805 and
		// be within 4.0 of the player according to method_56094.
		return this.dragon == null || this.dragon.method_5805() && player.method_56094(this.dragon, 4.0D);
	}

	public class_1799 method_7601(class_1657 player, int slotIndex) {
		class_1799 original = class_1799.field_8037;
		class_1735 slot = this.field_7761.get(slotIndex);
		if (slot != null && slot.method_7681()) {
			class_1799 stack = slot.method_7677();
			original = stack.method_7972();
			// There is no container here, so handler indices 0-26 are the player's main rows and
			// 27-35 the hotbar; this swaps stacks between the two groups.
			if (slotIndex < 27) {
				if (!this.method_7616(stack, 27, 36, false)) {
					return class_1799.field_8037;
				}
			} else if (!this.method_7616(stack, 0, 27, false)) {
				return class_1799.field_8037;
			}

			if (stack.method_7960()) {
				slot.method_53512(class_1799.field_8037);
			} else {
				slot.method_7668();
			}
		}

		return original;
	}

	private void addPlayerSlots(class_1661 playerInventory) {
		for(int row = 0; row < 3; ++row) {
			for(int column = 0; column < 9; ++column) {
				// Main inventory indices 9-35 go in three rows at y 84, 102 and 120.
				this.method_7621(new class_1735(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
			}
		}

		for(int column = 0; column < 9; ++column) {
			// Hotbar indices 0-8 go on one row at y 142.
			this.method_7621(new class_1735(playerInventory, column, 8 + column * 18, 142));
		}
	}

	/**
	 * Reads the dragon anew on every query, in the same index order as the getters; any other
	 * index yields 0.
	 */
	private record DragonStatsPropertyDelegate(DragonEntity dragon) implements class_3913 {
		public int method_17390(int index) {
			return switch(index) {
				case 0 -> this.dragon.getAgeDays();
				case 1 -> this.dragon.getAgeMaxDays();
				case 2 -> this.dragon.getHunger();
				case 3 -> this.dragon.getHungerMax();
				default -> 0;
			};
		}

		/**
		 * Writes are ignored, so the values only ever come from the dragon.
		 */
		public void method_17391(int index, int value) {
		}

		public int method_17389() {
			return DragonStatsScreenHandler.PROPERTY_COUNT;
		}
	}
}
