/*
 * Holds the five stacks a pot recipe checks: four ingredient slots and the container in slot 4.
 * The array is stored as given, and any other length throws.
 */
package trep.got.recipe;

import net.minecraft.class_1799;
import net.minecraft.class_9695;

public record PotCookingRecipeInput(class_1799[] stacks) implements class_9695 {
	public PotCookingRecipeInput {
		if (stacks.length != 5) {
			throw new IllegalArgumentException("Pot cooking recipes require exactly 5 inputs");
		}
	}

	@Override
	public class_1799 method_59984(int slot) {
		return this.stacks[slot];
	}

	@Override
	public int method_59983() {
		return this.stacks.length;
	}
}
