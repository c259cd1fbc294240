/*
 * Presents a castle's storage as a class_1263 inventory, reading and writing the list returned by
 * getStorageItems. Each change reports to the world's CastleWorldState through method_5431, which
 * calls method_80. Player access is decided by GotCastles.canAccessCastleStorage.
 */
package trep.got.castle;

import net.minecraft.class_1262;
import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import trep.got.registry.GotCastles;

public final class CastleStorageInventory implements class_1263 {
	private final class_3218 world;
	private final CastleInstance castle;

	public CastleStorageInventory(class_3218 world, CastleInstance castle) {
		this.world = world;
		this.castle = castle;
	}

	public int method_5439() {
		return this.castle.getStorageSize();
	}

	public boolean method_5442() {
		for (class_1799 stack : this.castle.getStorageItems()) {
			if (!stack.method_7960()) {
				return false;
			}
		}

		return true;
	}

	public class_1799 method_5438(int slot) {
		return this.castle.getStorageItems().get(slot);
	}

	/**
	 * The report happens only when something was removed, so taking from an empty slot changes
	 * nothing.
	 */
	public class_1799 method_5434(int slot, int amount) {
		class_1799 removed = class_1262.method_5430(this.castle.getStorageItems(), slot, amount);
		if (!removed.method_7960()) {
			this.method_5431();
		}
		return removed;
	}

	public class_1799 method_5441(int slot) {
		class_1799 removed = class_1262.method_5428(this.castle.getStorageItems(), slot);
		if (!removed.method_7960()) {
			this.method_5431();
		}
		return removed;
	}

	/**
	 * The stack is stored first and then trimmed to method_5444(). The trim acts on the same
	 * object now held in the list.
	 */
	public void method_5447(int slot, class_1799 stack) {
		this.castle.getStorageItems().set(slot, stack);
		if (!stack.method_7960() && stack.method_7947() > this.method_5444()) {
			stack.method_7939(this.method_5444());
		}
		this.method_5431();
	}

	public void method_5431() {
		CastleWorldState.get(this.world).method_80();
	}

	/**
	 * Any player that is not a class_3222 is refused.
	 */
	public boolean method_5443(class_1657 player) {
		return player instanceof class_3222 serverPlayer && GotCastles.canAccessCastleStorage(serverPlayer, this.world, this.castle);
	}

	public void method_5448() {
		this.castle.getStorageItems().clear();
		this.method_5431();
	}
}
