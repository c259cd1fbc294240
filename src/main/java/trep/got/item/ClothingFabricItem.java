/*
 * Fabric items carry a tailor slot and a clothing id in their custom data; using one on the server
 * passes both to the tailor discovery logic and reports the outcome in the action bar. Both values
 * are stored sanitized. Reads try the main key, then several other spellings, and take the first
 * non-blank value. A lore line with the readable clothing name is written next to the data, and
 * the tooltip adds that line itself only when lore is absent.
 */
package trep.got.item;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import trep.got.registry.GotItems;
import trep.got.tailor.GotTailors;

public final class ClothingFabricItem extends class_1792 {
	/**
	 * Custom-data keys written by applyClothingData and tried first by readString.
	 */
	public static final String SLOT_KEY = "TailorSlot";
	public static final String CLOTHING_ID_KEY = "TailorClothing";

	public ClothingFabricItem(class_1792.class_1793 settings) {
		super(settings);
	}

	public static class_1799 createStack(String slot, String clothingId) {
		class_1799 stack = new class_1799(GotItems.FABRIC);
		applyClothingData(stack, slot, clothingId);
		return stack;
	}

	/**
	 * Copies the existing custom data, overwrites both keys with sanitized values and stores it
	 * back, so other keys survive; it also replaces any lore with one line, e.g. clothingId
	 * "Red_Cloak" gives "Red cloak".
	 */
	public static void applyClothingData(class_1799 stack, String slot, String clothingId) {
		class_9279 component = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
		class_2487 nbt = component.method_57461();
		nbt.method_10582(SLOT_KEY, sanitize(slot));
		nbt.method_10582(CLOTHING_ID_KEY, sanitize(clothingId));
		stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
		stack.method_57379(class_9334.field_49632, new class_9290(List.of(loreLine(clothingId))));
	}

	@Override
	public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
		class_1799 stack = user.method_5998(hand);
		// The client only reports success with a hand swing; discovery and messages happen on the
		// server.
		if (world.field_9236) {
			return class_1271.method_29237(stack, true);
		}

		if (!(user instanceof class_3222 player)) {
			return class_1271.method_22430(stack);
		}

		// Slot falls back to "slot" and "Slot", the id to five other spellings; the first
		// non-blank sanitized value wins.
		class_2487 nbt = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
		String slot = readString(nbt, SLOT_KEY, "slot", "Slot");
		String clothingId = readString(nbt, CLOTHING_ID_KEY, "clothing", "Clothing", "clothing_id", "ClothingId", "ClothingName");
		// A missing slot or id is reported but still returns success without a swing, leaving the
		// stack untouched.
		if (slot.isBlank() || clothingId.isBlank()) {
			player.method_7353(class_2561.method_43470("This fabric has no clothing pattern."), true);
			return class_1271.method_29237(stack, false);
		}

		GotTailors.DiscoveryResult result = GotTailors.discoverFromFabric(player, slot, clothingId);
		if (result == GotTailors.DiscoveryResult.DISCOVERED) {
			// A new discovery consumes one fabric unless the player is creative; known or rejected
			// patterns keep the stack.
			if (!player.method_7337()) {
				stack.method_7934(1);
			}
			player.method_7353(class_2561.method_43470("Discovered " + displayName(clothingId) + "."), true);
		} else if (result == GotTailors.DiscoveryResult.ALREADY_KNOWN) {
			player.method_7353(class_2561.method_43470("You already know this clothing pattern."), true);
		} else {
			player.method_7353(class_2561.method_43470("This fabric pattern cannot be used."), true);
		}
		return class_1271.method_29237(stack, false);
	}

	@Override
	public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
		// A stack with lore already shows it, so adding the line here would print the name twice.
		if (stack.method_57826(class_9334.field_49632)) {
			return;
		}
		String clothingId = clothingId(stack);
		if (!clothingId.isBlank()) {
			tooltip.add(loreLine(clothingId));
		}
	}

	/**
	 * Returns the sanitized id, or an empty string when no key holds a non-blank value.
	 */
	public static String clothingId(class_1799 stack) {
		class_2487 nbt = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
		return readString(nbt, CLOTHING_ID_KEY, "clothing", "Clothing", "clothing_id", "ClothingId", "ClothingName");
	}

	private static class_2561 loreLine(String clothingId) {
		return class_2561.method_43470(displayName(clothingId)).method_27692(class_124.field_1080).method_27694(style -> style.method_10978(false));
	}

	/**
	 * Underscores become spaces and only the first character is upper-cased; a blank id gives an
	 * empty string.
	 */
	private static String displayName(String clothingId) {
		String value = sanitize(clothingId).replace('_', ' ');
		if (value.isBlank()) {
			return "";
		}
		return Character.toUpperCase(value.charAt(0)) + value.substring(1);
	}

	private static String sanitize(String value) {
		// Null becomes empty; otherwise trimmed, lower-cased with the root locale and every ".."
		// removed, e.g. " A..B " becomes "ab".
		return value == null ? "" : value.trim().toLowerCase(Locale.ROOT).replace("..", "");
	}

	/**
	 * Keys are tried in order; an absent or blank value moves on to the next key, and none gives
	 * an empty string.
	 */
	private static String readString(class_2487 nbt, String... keys) {
		for (String key : keys) {
			String value = sanitize(nbt.method_10558(key));
			if (!value.isBlank()) {
				return value;
			}
		}
		return "";
	}
}
