/*
 * Recognises a galley layout through VesselMaterialRecipes.matchGalley and turns the matched
 * material profile into a GotItems.GALLEY stack by applying the profile to a new stack. matches
 * and craft each run the match on their own, and the two overridden entry points forward to them,
 * so both paths give the same answer for the same grid.
 */
package trep.got.recipe;

import net.minecraft.class_1799;
import net.minecraft.class_1852;
import net.minecraft.class_1865;
import net.minecraft.class_1937;
import net.minecraft.class_7225;
import net.minecraft.class_7710;
import net.minecraft.class_9694;

import trep.got.entity.VesselMaterialProfile;
import trep.got.entity.VesselMaterialRecipes;
import trep.got.registry.GotItems;
import trep.got.registry.GotRecipes;

public final class GalleyCraftingRecipe extends class_1852 {
	public GalleyCraftingRecipe(class_7710 category) {
		super(category);
	}

	public boolean matches(class_9694 input, class_1937 world) {
		return VesselMaterialRecipes.matchGalley(input) != null;
	}

	public class_1799 craft(class_9694 input, class_7225.class_7874 lookup) {
		VesselMaterialProfile profile = VesselMaterialRecipes.matchGalley(input);
		// Without a matched profile there is nothing to build, so the field_8037 constant is
		// returned.
		if (profile == null) {
			return class_1799.field_8037;
		}

		class_1799 stack = new class_1799(GotItems.GALLEY);
		profile.apply(stack);
		return stack;
	}

	@Override
	public boolean method_8113(int width, int height) {
		return width >= 3 && height >= 3;
	}

	@Override
	public class_1865<?> method_8119() {
		return GotRecipes.GALLEY_CRAFTING_SERIALIZER;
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
