/*
 * Checks what the single JEI plugin loaded by the host recorded: the mod's two categories in
 * order, the blocks listed as stations for each, and recipe counts per category, including at
 * least four crafting recipes.
 */
package trep.got.client;

import agob.host.Host;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.standin.PluginRecords;
import org.junit.jupiter.api.Test;
import trep.got.client.integration.jei.BeerBrewingJeiCategory;
import trep.got.client.integration.jei.PotCookingJeiCategory;
import trep.got.registry.GotBlocks;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class JeiPluginTest {
    /** JEI, loaded by the host once the world's recipes are in, shows the categories, their stations and the mod's recipes. */
    @Test
    void jeiPluginRegistersCategoriesCatalystsAndRecipes() {
        assertEquals(1, Host.get().jeiPlugins().size());
        PluginRecords records = Host.get().jeiPlugins().get(0);

        // The order matters: brewing first, then pot cooking.
        assertEquals(List.of(BeerBrewingJeiCategory.TYPE, PotCookingJeiCategory.TYPE),
                records.categories.stream().map(IRecipeCategory::getRecipeType).toList());
        assertEquals(List.of(GotBlocks.BREWER), records.catalysts.get(BeerBrewingJeiCategory.TYPE));
        assertEquals(List.of(GotBlocks.POT, GotBlocks.STOVE), records.catalysts.get(PotCookingJeiCategory.TYPE));
        // Exactly three brewing recipes and two pot recipes are expected; adding or removing one
        // breaks these counts.
        assertEquals(3, records.recipes.get(BeerBrewingJeiCategory.TYPE).size());
        assertEquals(2, records.recipes.get(PotCookingJeiCategory.TYPE).size());
        assertTrue(records.recipes.get(RecipeTypes.CRAFTING).size() > 3);
    }
}
