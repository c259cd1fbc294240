// Stand-in for JEI (mezz.jei.api): builds a shaped crafting recipe to show. Written from the mod's calls.
package mezz.jei.api.recipe.vanilla;

import net.minecraft.class_1856;
import net.minecraft.class_3955;

public interface IJeiShapedRecipeBuilder {
    IJeiShapedRecipeBuilder pattern(String row);

    IJeiShapedRecipeBuilder group(String group);

    IJeiShapedRecipeBuilder define(char symbol, class_1856 ingredient);

    class_3955 build();
}
