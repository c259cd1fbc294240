/*
 * Turns a broken gate mechanism back into a fresh one of the same wood. findWood accepts only a
 * 3x3 grid with a broken mechanism in the middle and the class_1802.field_8675 item in all eight
 * other slots, and the wood type it returns drives both matching and the result from
 * GateMechanismItem.createStack.
 */
package trep.got.recipe;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1852;
import net.minecraft.class_1865;
import net.minecraft.class_1937;
import net.minecraft.class_7225;
import net.minecraft.class_7710;
import net.minecraft.class_9694;

import trep.got.block.GateWoodType;
import trep.got.item.GateMechanismItem;
import trep.got.registry.GotItems;
import trep.got.registry.GotRecipes;

public final class GateMechanismRepairingRecipe extends class_1852 {
	public GateMechanismRepairingRecipe(class_7710 category) {
		super(category);
	}

	public boolean matches(class_9694 input, class_1937 world) {
		return findWood(input) != null;
	}

	public class_1799 craft(class_9694 input, class_7225.class_7874 lookup) {
		GateWoodType wood = findWood(input);
		return wood == null ? class_1799.field_8037 : GateMechanismItem.createStack(wood);
	}

	@Override
	public boolean method_8113(int width, int height) {
		return width >= 3 && height >= 3;
	}

	@Override
	public class_1865<?> method_8119() {
		return GotRecipes.GATE_MECHANISM_REPAIRING_SERIALIZER;
	}

	private static GateWoodType findWood(class_9694 input) {
		// Any grid that is not exactly 3x3 is refused, so index 4 below is always the centre cell.
		if (input.method_59991() != 3 || input.method_59992() != 3) {
			return null;
		}

		GateWoodType wood = null;
		for (int index = 0; index < input.method_59991() * input.method_59992(); index++) {
			class_1799 stack = input.method_59984(index);
			if (index == 4) {
				if (!stack.method_31574(GotItems.GATE_MECHANISM) || !GateMechanismItem.isBroken(stack)) {
					return null;
				}
				// If getWoodType returns null, findWood returns null too and the recipe does not
				// match.
				wood = GateMechanismItem.getWoodType(stack);
				continue;
			}

			// The first wrong outer slot ends the search, so one wrong item anywhere rejects the
			// whole grid.
			if (!stack.method_31574(class_1802.field_8675)) {
				return null;
			}
		}

		return wood;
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
