/*
 * Tells JEI how to show a beer brewing recipe: a 175 by 82 area of the barrel texture as
 * background, the brewer block as icon, five input slots and one output slot at fixed pixel
 * positions. JEI calls setRecipe to place each recipe's ingredients and draw to paint the
 * background behind them.
 */
package trep.got.client.integration.jei;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1856;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;

import trep.got.recipe.BeerBrewingRecipe;
import trep.got.registry.GotBlocks;

@Environment(EnvType.CLIENT)
public final class BeerBrewingJeiCategory implements IRecipeCategory<BeerBrewingRecipe> {
    /**
     * The agob:beer_brewing type links recipes registered with JEI to this category.
     */
    public static final RecipeType<BeerBrewingRecipe> TYPE = RecipeType.create("agob", "beer_brewing", BeerBrewingRecipe.class);

    private static final class_2960 TEXTURE = class_2960.method_60655("agob", "textures/ui/barrel_gui_rei.png");

    private final IDrawable background;
    private final IDrawable icon;

    public BeerBrewingJeiCategory(IGuiHelper guiHelper) {
        // Takes the region from (0,0) to (175,82) of the texture.
        this.background = guiHelper.createDrawable(TEXTURE, 0, 0, 175, 82);
        this.icon = guiHelper.createDrawableItemLike(GotBlocks.BREWER);
    }

    public RecipeType<BeerBrewingRecipe> getRecipeType() {
        return TYPE;
    }

    public class_2561 getTitle() {
        return class_2561.method_43471("container.agob.beer_brewing");
    }

    public IDrawable getBackground() {
        return background;
    }

    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, BeerBrewingRecipe recipe, IFocusGroup focuses) {
        // At least five ingredients are needed, since get throws for a missing index; any beyond
        // the fifth are not shown.
        List<class_1856> ingredients = recipe.ingredients();
        // The first four inputs form a 2 by 2 grid at x 28 and 46, y 26 and 44, 18 pixels apart.
        builder.addSlot(RecipeIngredientRole.INPUT, 28, 26).addIngredients(ingredients.get(0)).setStandardSlotBackground();
        builder.addSlot(RecipeIngredientRole.INPUT, 46, 26).addIngredients(ingredients.get(1)).setStandardSlotBackground();
        builder.addSlot(RecipeIngredientRole.INPUT, 28, 44).addIngredients(ingredients.get(2)).setStandardSlotBackground();
        builder.addSlot(RecipeIngredientRole.INPUT, 46, 44).addIngredients(ingredients.get(3)).setStandardSlotBackground();
        // The fifth input sits apart from the grid, at (74,50).
        builder.addSlot(RecipeIngredientRole.INPUT, 74, 50).addIngredients(ingredients.get(4)).setStandardSlotBackground();
        // The result stack goes in the single output slot at (129,34).
        builder.addSlot(RecipeIngredientRole.OUTPUT, 129, 34).addItemStack(recipe.result()).setOutputSlotBackground();
    }

    @Override
    public void draw(BeerBrewingRecipe recipe, IRecipeSlotsView recipeSlotsView, class_332 context, double mouseX, double mouseY) {
        // Paints the same 175 by 82 region as the background at the origin, from a sheet treated
        // as 256 by 256.
        context.method_25291(TEXTURE, 0, 0, 0, 0.0F, 0.0F, 175, 82, 256, 256);
    }
}
