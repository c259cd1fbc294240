package trep.got.client;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.standin.PluginRecords;
import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;
import trep.got.client.integration.jei.BeerBrewingJeiCategory;
import trep.got.client.integration.jei.PotCookingJeiCategory;
import trep.got.registry.GotBlocks;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;
import static trep.got.client.ClientPlay.*;

class JeiPluginTest {
    /** The JEI entry point registers the brewing and cooking categories, their stations and the mod's recipes. */
    @Test
    void jeiPluginRegistersCategoriesCatalystsAndRecipes() {
        client();
        List<IModPlugin> plugins = FabricLoader.getInstance().getEntrypoints("jei_mod_plugin", IModPlugin.class);
        assertEquals(1, plugins.size());
        PluginRecords records = PluginRecords.load(plugins.get(0));

        assertEquals(List.of(BeerBrewingJeiCategory.TYPE, PotCookingJeiCategory.TYPE),
                records.categories.stream().map(IRecipeCategory::getRecipeType).toList());
        assertEquals(List.of(GotBlocks.BREWER), records.catalysts.get(BeerBrewingJeiCategory.TYPE));
        assertEquals(List.of(GotBlocks.POT, GotBlocks.STOVE), records.catalysts.get(PotCookingJeiCategory.TYPE));
        assertFalse(records.recipes.get(BeerBrewingJeiCategory.TYPE).isEmpty());
        assertFalse(records.recipes.get(PotCookingJeiCategory.TYPE).isEmpty());
        assertTrue(records.recipes.get(RecipeTypes.CRAFTING).size() > 3);
    }
}
