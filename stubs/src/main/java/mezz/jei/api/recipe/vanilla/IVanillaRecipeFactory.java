// Stand-in for JEI (mezz.jei.api): makes recipes of the game's own kinds to show. Written from the mod's calls.
package mezz.jei.api.recipe.vanilla;

import java.util.List;
import net.minecraft.class_1799;
import net.minecraft.class_7710;

public interface IVanillaRecipeFactory {
    IJeiShapedRecipeBuilder createShapedRecipeBuilder(class_7710 category, List<class_1799> results);
}
