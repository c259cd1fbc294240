/*
 * Puts a troop definition's configured items onto a living entity and its mount, resolving each
 * identifier through a registry lookup. A null argument makes each public method return without
 * effect.
 */
package trep.got.troop;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1498;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3419;
import net.minecraft.class_7923;

import trep.got.GotMod;

public final class DynamicTroopLoadoutApplier {
	private DynamicTroopLoadoutApplier() {
	}

	public static void clearEquipment(class_1309 entity) {
		if (entity == null) {
			return;
		}

		for (class_1304 slot : class_1304.values()) {
			entity.method_5673(slot, class_1799.field_8037);
		}
	}

	public static void applyEquipment(class_1309 entity, DynamicTroopDefinition definition) {
		if (entity == null || definition == null) {
			return;
		}

		// Clearing first means slots that are absent from the definition, or hold invalid ids, are
		// left with class_1799.field_8037 instead of earlier gear.
		clearEquipment(entity);
		for (class_1304 slot : class_1304.values()) {
			class_2960 itemId = definition.equipment(slot);
			if (itemId == null) {
				continue;
			}

			class_1792 item = class_7923.field_41178.method_10223(itemId);
			// A lookup equal to class_1802.field_8162 is treated as invalid; it is logged with the
			// troop id and skipped, so the other slots still get their items.
			if (item == class_1802.field_8162) {
				GotMod.LOGGER.error("Invalid troop equipment item {} for troop {}", itemId, definition.id());
				continue;
			}

			entity.method_5673(slot, new class_1799(item));
		}
	}

	public static void applyMountEquipment(class_1498 horse, DynamicTroopDefinition definition) {
		if (horse == null || definition == null) {
			return;
		}

		// Mount attributes are applied even when no saddle or armor is configured.
		TroopStatResolver.applyMountAttributes(horse, definition);

		// Only the "saddle" and "armor" keys are read; invalid ids there are skipped without
		// logging, unlike rider equipment.
		class_2960 saddleId = definition.mountEquipment("saddle");
		if (saddleId != null) {
			class_1792 saddle = class_7923.field_41178.method_10223(saddleId);
			if (saddle != class_1802.field_8162) {
				horse.method_6576(new class_1799(saddle), class_3419.field_15254);
			}
		}

		class_2960 armorId = definition.mountEquipment("armor");
		if (armorId != null) {
			class_1792 armor = class_7923.field_41178.method_10223(armorId);
			if (armor != class_1802.field_8162) {
				horse.method_56680().method_5447(1, new class_1799(armor));
			}
		}
	}
}
