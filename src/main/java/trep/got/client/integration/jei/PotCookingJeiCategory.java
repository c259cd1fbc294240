/*
 * JEI category for pot cooking recipes. It shows a 175x82 region of a GUI texture, four ingredient
 * slots in a 2x2 grid, a separate container slot and one output slot. TYPE is the key that
 * GotJeiPlugin uses to attach recipes and catalysts to this category.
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

import trep.got.recipe.PotCookingRecipe;
import trep.got.registry.GotBlocks;

@Environment(EnvType.CLIENT)
public final class PotCookingJeiCategory implements IRecipeCategory<PotCookingRecipe> {
	/**
	 * Shared with GotJeiPlugin; recipes and catalysts registered under a different key would not
	 * appear here.
	 */
	public static final RecipeType<PotCookingRecipe> TYPE = RecipeType.create("agob", "pot_cooking", PotCookingRecipe.class);
	private static final class_2960 TEXTURE = class_2960.method_60655("agob", "textures/ui/cooking_gui_rei.png");

	private final IDrawable background;
	private final IDrawable icon;

	public PotCookingJeiCategory(IGuiHelper guiHelper) {
		// Takes the 175x82 area from the top-left corner of the texture, the same area that draw
		// paints again.
		this.background = guiHelper.createDrawable(TEXTURE, 0, 0, 175, 82);
		this.icon = guiHelper.createDrawableItemLike(GotBlocks.POT);
	}

	@Override
	public RecipeType<PotCookingRecipe> getRecipeType() {
		return TYPE;
	}

	@Override
	public class_2561 getTitle() {
		return class_2561.method_43471("container.agob.pot_cooking");
	}

	@Override
	public IDrawable getBackground() {
		return background;
	}

	@Override
	public IDrawable getIcon() {
		return icon;
	}

	@Override
	public void setRecipe(IRecipeLayoutBuilder builder, PotCookingRecipe recipe, IFocusGroup focuses) {
		// The recipe needs at least four ingredients, since get throws on fewer, and only the
		// first four are shown.
		List<class_1856> ingredients = recipe.ingredients();
		// The 2x2 grid spaces slots 18 pixels apart: x at 28 and 46, y at 26 and 44.
		builder.addSlot(RecipeIngredientRole.INPUT, 28, 26).addIngredients(ingredients.get(0)).setStandardSlotBackground();
		builder.addSlot(RecipeIngredientRole.INPUT, 46, 26).addIngredients(ingredients.get(1)).setStandardSlotBackground();
		builder.addSlot(RecipeIngredientRole.INPUT, 28, 44).addIngredients(ingredients.get(2)).setStandardSlotBackground();
		builder.addSlot(RecipeIngredientRole.INPUT, 46, 44).addIngredients(ingredients.get(3)).setStandardSlotBackground();
		// The container is a separate input slot set apart from the grid, so it also counts as a
		// required input in lookups.
		builder.addSlot(RecipeIngredientRole.INPUT, 74, 50).addIngredients(recipe.container()).setStandardSlotBackground();
		builder.addSlot(RecipeIngredientRole.OUTPUT, 129, 34).addItemStack(recipe.result()).setOutputSlotBackground();
	}

	@Override
	public void draw(PotCookingRecipe recipe, IRecipeSlotsView recipeSlotsView, class_332 context, double mouseX, double mouseY) {
		// Paints the same 175x82 region at the origin, treating the texture sheet as 256x256.
		context.method_25291(TEXTURE, 0, 0, 0, 0.0F, 0.0F, 175, 82, 256, 256);
	}
}
