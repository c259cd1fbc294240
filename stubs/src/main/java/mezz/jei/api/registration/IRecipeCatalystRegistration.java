// Stand-in for JEI (mezz.jei.api): where a plugin names the blocks and items that make a category's recipes.
// Written from the mod's calls.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.class_1935;

public interface IRecipeCatalystRegistration {
    void addRecipeCatalyst(class_1935 catalyst, RecipeType<?>... recipeTypes);
}
