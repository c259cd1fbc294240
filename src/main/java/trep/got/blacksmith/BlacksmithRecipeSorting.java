/*
 * Orders blacksmith recipes and their display entries by four keys applied in turn: the entry's
 * own order value, then the armor piece position, then the item's registry path with any armor
 * suffix removed, and last the string from the result's method_7964. The two comparators use the
 * same keys, so a recipe and its display entry get the same relative position.
 */
package trep.got.blacksmith;

import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_7923;

public final class BlacksmithRecipeSorting {
	private static final List<String> ARMOR_SUFFIX_ORDER = List.of("_helmet", "_chestplate", "_leggings", "_boots");

	private BlacksmithRecipeSorting() {
	}

	public static Comparator<BlacksmithRecipeDisplay> displayComparator() {
		return Comparator
				.comparingInt(BlacksmithRecipeDisplay::order)
				.thenComparingInt(display -> suffixOrder(display.result()))
				.thenComparing(display -> baseName(display.result()))
				.thenComparing(display -> display.result().method_7964().getString());
	}

	public static Comparator<BlacksmithRecipe> recipeComparator() {
		return Comparator
				.comparingInt(BlacksmithRecipe::order)
				.thenComparingInt(recipe -> suffixOrder(recipe.result()))
				.thenComparing(recipe -> baseName(recipe.result()))
				.thenComparing(recipe -> recipe.result().method_7964().getString());
	}

	/**
	 * Gives 0 to 3 for the helmet, chestplate, leggings and boots suffixes, and 4 for any other
	 * path. This puts non-armor results after armor that has the same order value. For example,
	 * "iron_boots" gives 3.
	 */
	private static int suffixOrder(class_1799 stack) {
		String path = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
		for (int index = 0; index < ARMOR_SUFFIX_ORDER.size(); index++) {
			if (path.endsWith(ARMOR_SUFFIX_ORDER.get(index))) {
				return index;
			}
		}
		return ARMOR_SUFFIX_ORDER.size();
	}

	/**
	 * Strips a trailing armor suffix so the pieces of one set sort together. For example,
	 * "iron_helmet" and "iron_boots" both yield "iron", and a path with no suffix is returned
	 * whole.
	 */
	private static String baseName(class_1799 stack) {
		String path = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
		for (String suffix : ARMOR_SUFFIX_ORDER) {
			if (path.endsWith(suffix)) {
				return path.substring(0, path.length() - suffix.length());
			}
		}
		return path;
	}
}
