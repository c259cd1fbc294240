// Stand-in for JEI (mezz.jei.api): the recipe types of the game's own categories the mod adds recipes to.
// Written from the mod's calls.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.class_2960;
import net.minecraft.class_3955;
import net.minecraft.class_8786;

public final class RecipeTypes {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final RecipeType<class_8786<class_3955>> CRAFTING =
        new RecipeType<>(class_2960.method_60656("crafting"), (Class) class_8786.class);

    private RecipeTypes() {
    }
}
