/*
 * Makes religion runes in a 3x3 grid: nine rune fragments give a level 1 rune, and eight fragments
 * around a rune of the player's religion give that rune one level higher. The grid path reads the
 * religion and the altar flag from RuneCraftingContext, so it matches only while an altar craft is
 * in progress on that thread. craftForAltar applies the same rules to a class_8566 input, with the
 * religion id passed in.
 */
package trep.got.recipe;

import net.minecraft.class_1799;
import net.minecraft.class_1852;
import net.minecraft.class_1865;
import net.minecraft.class_1937;
import net.minecraft.class_7225;
import net.minecraft.class_7710;
import net.minecraft.class_8566;
import net.minecraft.class_9694;

import org.jetbrains.annotations.Nullable;

import trep.got.item.RuneItem;
import trep.got.registry.GotItems;
import trep.got.registry.GotRecipes;

public final class RuneCraftingRecipe extends class_1852 {
	public RuneCraftingRecipe(class_7710 category) {
		super(category);
	}

	public boolean matches(class_9694 input, class_1937 world) {
		// Outside an altar craft this recipe never matches, even for an otherwise valid grid.
		if (!RuneCraftingContext.isCurrentAltarCrafting()) {
			return false;
		}

		RuneItem rune = runeForReligion(RuneCraftingContext.getCurrentReligionId());
		if (rune == null || input.method_59991() != 3 || input.method_59992() != 3) {
			return false;
		}

		// The fragment craft is tried first, and getUpgradeLevel returns 0 for any grid that is
		// not a valid upgrade.
		return isFragmentCraft(input) || getUpgradeLevel(input, rune) > 0;
	}

	public class_1799 craft(class_9694 input, class_7225.class_7874 lookup) {
		if (!RuneCraftingContext.isCurrentAltarCrafting()) {
			return class_1799.field_8037;
		}

		RuneItem rune = runeForReligion(RuneCraftingContext.getCurrentReligionId());
		if (rune == null || input.method_59991() != 3 || input.method_59992() != 3) {
			return class_1799.field_8037;
		}

		if (isFragmentCraft(input)) {
			return rune.createStack(lookup, 1);
		}

		int upgradeLevel = getUpgradeLevel(input, rune);
		if (upgradeLevel <= 0) {
			return class_1799.field_8037;
		}

		// For example, a centre rune at stored level 2 yields createStack(lookup, 3).
		return rune.createStack(lookup, upgradeLevel + 1);
	}

	@Override
	public boolean method_8113(int width, int height) {
		return width >= 3 && height >= 3;
	}

	@Override
	public class_1865<?> method_8119() {
		return GotRecipes.RUNE_CRAFTING_SERIALIZER;
	}

	private static boolean isFragmentCraft(class_9694 input) {
		// The 3x3 check runs before this method is called, so the loop sees nine slots and cannot
		// pass on an empty input.
		for (int index = 0; index < input.method_59983(); index++) {
			if (!input.method_59984(index).method_31574(GotItems.RUNE_FRAGMENT)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the centre rune's stored level when it lies from 1 up to getMaxRuneLevel() minus 1
	 * and every other slot holds a fragment, and returns 0 otherwise. With a maximum of 5, levels
	 * 1 to 4 qualify, while a level 5 rune returns 0 and is not upgraded.
	 */
	private static int getUpgradeLevel(class_9694 input, RuneItem rune) {
		for (int index = 0; index < input.method_59983(); index++) {
			class_1799 stack = input.method_59984(index);
			if (index == 4) {
				if (!stack.method_31574(rune)) {
					return 0;
				}
				int level = rune.getStoredLevel(stack);
				if (level <= 0 || level >= rune.getMaxRuneLevel()) {
					return 0;
				}
				continue;
			}

			if (!stack.method_31574(GotItems.RUNE_FRAGMENT)) {
				return 0;
			}
		}

		return rune.getStoredLevel(input.method_59984(4));
	}

	@Nullable
	public static RuneItem runeForReligion(@Nullable String religionId) {
		if (religionId == null || religionId.isBlank()) {
			return null;
		}

		// Only these four religion ids have a rune; any other id gives null, and then no craft
		// happens.
		return switch (religionId) {
			case "rhllor" -> GotItems.RUNE_FIRE;
			case "faith_of_the_drowned" -> GotItems.RUNE_UNBREAKING;
			case "faith_of_the_seven" -> GotItems.RUNE_POWER;
			case "the_old_gods" -> GotItems.RUNE_PROTECTION;
			default -> null;
		};
	}

	/**
	 * Does not consult RuneCraftingContext, because the caller supplies the religion id. The
	 * field_8037 constant is returned when there is no rune for the religion, the grid is not 3x3,
	 * or the layout is neither a fragment craft nor a valid upgrade.
	 */
	public static class_1799 craftForAltar(class_8566 input, class_7225.class_7874 lookup, @Nullable String religionId) {
		RuneItem rune = runeForReligion(religionId);
		if (rune == null) {
			return class_1799.field_8037;
		}

		if (input.method_17398() != 3 || input.method_17397() != 3) {
			return class_1799.field_8037;
		}

		if (isFragmentCraft(input)) {
			return rune.createStack(lookup, 1);
		}

		int upgradeLevel = getUpgradeLevel(input, rune);
		if (upgradeLevel <= 0) {
			return class_1799.field_8037;
		}

		return rune.createStack(lookup, upgradeLevel + 1);
	}

	private static boolean isFragmentCraft(class_8566 input) {
		for (int index = 0; index < input.method_5439(); index++) {
			if (!input.method_5438(index).method_31574(GotItems.RUNE_FRAGMENT)) {
				return false;
			}
		}

		return true;
	}

	private static int getUpgradeLevel(class_8566 input, RuneItem rune) {
		for (int index = 0; index < input.method_5439(); index++) {
			class_1799 stack = input.method_5438(index);
			if (index == 4) {
				if (!stack.method_31574(rune)) {
					return 0;
				}
				int level = rune.getStoredLevel(stack);
				if (level <= 0 || level >= rune.getMaxRuneLevel()) {
					return 0;
				}
				continue;
			}

			if (!stack.method_31574(GotItems.RUNE_FRAGMENT)) {
				return 0;
			}
		}

		return rune.getStoredLevel(input.method_5438(4));
	}

	@Override
	public class_1799 method_8116(class_9694 input, class_7225.class_7874 lookup) {
		return craft(input, lookup);
	}

	@Override
	public boolean method_8115(class_9694 input, class_1937 world) {
		return matches(input, world);
	}
}
