/*
 * Feeds JEI with previews for the mod's crafting, brewing and pot cooking recipes.
 * registerCategories adds the two custom categories, registerRecipeCatalysts ties blocks to their
 * TYPE keys, and registerRecipes fills them. Crafting previews are built in code: three vessel
 * recipes for every combination of plank wood family, log wood family and wool family, with each
 * tier's output used as the next tier's centre input, plus rune creation and upgrade grids.
 * Leveled rune stacks and the brewing and cooking lists are read from the client's field_1687;
 * when it is null, runes show as plain stacks and those lists are empty.
 */
package trep.got.client.integration.jei;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.vanilla.IJeiShapedRecipeBuilder;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1935;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3955;
import net.minecraft.class_7710;
import net.minecraft.class_8786;

import trep.got.entity.VesselMaterialProfile;
import trep.got.item.RuneItem;
import trep.got.recipe.BeerBrewingRecipe;
import trep.got.recipe.PotCookingRecipe;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotItems;
import trep.got.registry.GotRecipes;

@Environment(EnvType.CLIENT)
@JeiPlugin
public final class GotJeiPlugin implements IModPlugin {
	/**
	 * JEI identifies the plugin by this value; it uses the same "agob" namespace as every preview
	 * recipe id built below.
	 */
	private static final class_2960 UID = class_2960.method_60655("agob", "jei_plugin");

	@Override
	public class_2960 getPluginUid() {
		return UID;
	}

	@Override
	public void registerCategories(IRecipeCategoryRegistration registration) {
		// Each category's TYPE constant is the key that the catalyst and recipe registration below
		// must use for the recipes to show up under it.
		registration.addRecipeCategories(
			new BeerBrewingJeiCategory(registration.getJeiHelpers().getGuiHelper()),
			new PotCookingJeiCategory(registration.getJeiHelpers().getGuiHelper())
		);
	}

	@Override
	public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
		registration.addRecipeCatalyst(GotBlocks.BREWER, BeerBrewingJeiCategory.TYPE);
		registration.addRecipeCatalyst(GotBlocks.POT, PotCookingJeiCategory.TYPE);
		// Pot cooking gets two catalysts, so both the pot and the stove link to the same category.
		registration.addRecipeCatalyst(GotBlocks.STOVE, PotCookingJeiCategory.TYPE);
	}

	@Override
	public void registerRecipes(IRecipeRegistration registration) {
		List<class_8786<class_3955>> craftingRecipes = new ArrayList<>();

		// Plank and log families vary independently, so mixed-wood vessels get their own previews;
		// with 2 wood families and 3 wool families there are 2*2*3 = 12 profiles and 36 recipes.
		for (VesselMaterialProfile.WoodFamily plankWoodFamily : VesselMaterialProfile.WoodFamily.values()) {
			for (VesselMaterialProfile.WoodFamily logWoodFamily : VesselMaterialProfile.WoodFamily.values()) {
				for (VesselMaterialProfile.WoolFamily woolFamily : VesselMaterialProfile.WoolFamily.values()) {
					VesselMaterialProfile profile = new VesselMaterialProfile(plankWoodFamily, logWoodFamily, woolFamily);
					craftingRecipes.add(buildShipRecipe(registration, profile));
					craftingRecipes.add(buildGalleyRecipe(registration, profile));
					craftingRecipes.add(buildLongshipRecipe(registration, profile));
				}
			}
		}
		craftingRecipes.add(buildRuneRecipe(registration));

		// Level runs from 1 to max-1 and each recipe turns level into level+1, so a max level of 3
		// gives two recipes, 1→2 and 2→3, and the top level appears only as an output.
		for (int level = 1; level < GotItems.RUNE_UNBREAKING.getMaxRuneLevel(); level++) {
			craftingRecipes.add(buildRuneUpgradeRecipe(registration, GotItems.RUNE_UNBREAKING, "unbreaking", level));
		}
		for (int level = 1; level < GotItems.RUNE_POWER.getMaxRuneLevel(); level++) {
			craftingRecipes.add(buildRuneUpgradeRecipe(registration, GotItems.RUNE_POWER, "power", level));
		}
		for (int level = 1; level < GotItems.RUNE_FIRE.getMaxRuneLevel(); level++) {
			craftingRecipes.add(buildRuneUpgradeRecipe(registration, GotItems.RUNE_FIRE, "fire", level));
		}
		for (int level = 1; level < GotItems.RUNE_PROTECTION.getMaxRuneLevel(); level++) {
			craftingRecipes.add(buildRuneUpgradeRecipe(registration, GotItems.RUNE_PROTECTION, "protection", level));
		}

		registration.addRecipes(RecipeTypes.CRAFTING, craftingRecipes);

		// Both lists are empty when field_1687 was null at registration time.
		registration.addRecipes(BeerBrewingJeiCategory.TYPE, getBeerBrewingRecipes());
		registration.addRecipes(PotCookingJeiCategory.TYPE, getPotCookingRecipes());
	}

	/**
	 * Nine fragments with four level-1 outputs, so one grid shows that the same pattern can yield
	 * any of the four runes.
	 */
	private static class_8786<class_3955> buildRuneRecipe(IRecipeRegistration registration) {
		IJeiShapedRecipeBuilder builder = registration.getVanillaRecipeFactory().createShapedRecipeBuilder(
			class_7710.field_40251,
			List.of(
				runePreviewStack(GotItems.RUNE_UNBREAKING, 1),
				runePreviewStack(GotItems.RUNE_POWER, 1),
				runePreviewStack(GotItems.RUNE_FIRE, 1),
				runePreviewStack(GotItems.RUNE_PROTECTION, 1)
			)
		)
			.pattern("FFF")
			.pattern("FFF")
			.pattern("FFF")
			.group("agob.runes");
		builder.define('F', ingredientOf(GotItems.RUNE_FRAGMENT));
		return new class_8786<class_3955>(
			class_2960.method_60655("agob", "jei/rune/base"),
			builder.build()
		);
	}

	/**
	 * Eight fragments around the current-level rune give the next level; the id and level keep ids
	 * distinct, for example "jei/rune/power/2" for power 2→3.
	 */
	private static class_8786<class_3955> buildRuneUpgradeRecipe(IRecipeRegistration registration, RuneItem rune, String id, int level) {
		IJeiShapedRecipeBuilder builder = registration.getVanillaRecipeFactory().createShapedRecipeBuilder(
			class_7710.field_40251,
			List.of(runePreviewStack(rune, level + 1))
		)
			.pattern("FFF")
			.pattern("FRF")
			.pattern("FFF")
			.group("agob.runes." + id);
		builder.define('F', ingredientOf(GotItems.RUNE_FRAGMENT));
		builder.define('R', ingredientOf(runePreviewStack(rune, level)));
		return new class_8786<class_3955>(
			class_2960.method_60655("agob", "jei/rune/" + id + "/" + level),
			builder.build()
		);
	}

	/**
	 * The base vessel: fences and planks from the plank family, a stripped log from the log
	 * family, wool from the wool family, and an output that carries the profile.
	 */
	private static class_8786<class_3955> buildShipRecipe(IRecipeRegistration registration, VesselMaterialProfile profile) {
		IJeiShapedRecipeBuilder builder = registration.getVanillaRecipeFactory().createShapedRecipeBuilder(
			class_7710.field_40251,
			List.of(materializedStack(GotItems.SHIP, profile))
		)
			.pattern(" FW")
			.pattern(" FW")
			.pattern("PLP")
			.group("agob.ship");
		builder.define('F', ingredientOf(profile.plankWoodFamily().fenceItem()));
		builder.define('W', ingredientOf(profile.woolFamily().block()));
		builder.define('P', ingredientOf(profile.plankWoodFamily().plankItem()));
		builder.define('L', ingredientOf(profile.logWoodFamily().strippedLogItem()));
		return new class_8786<class_3955>(class_2960.method_60655("agob", "jei/ship/" + profileId(profile)), builder.build());
	}

	private static class_8786<class_3955> buildGalleyRecipe(IRecipeRegistration registration, VesselMaterialProfile profile) {
		IJeiShapedRecipeBuilder builder = registration.getVanillaRecipeFactory().createShapedRecipeBuilder(
			class_7710.field_40251,
			List.of(materializedStack(GotItems.GALLEY, profile))
		)
			.pattern(" FW")
			.pattern(" FW")
			.pattern("PLP")
			.group("agob.galley");
		// Swaps the fences for stripped logs and puts a ship with the same profile in the centre,
		// so the galley is crafted from a matching ship.
		builder.define('F', ingredientOf(profile.logWoodFamily().strippedLogItem()));
		builder.define('W', ingredientOf(profile.woolFamily().block()));
		builder.define('P', ingredientOf(profile.plankWoodFamily().plankItem()));
		builder.define('L', ingredientOf(materializedStack(GotItems.SHIP, profile)));
		return new class_8786<class_3955>(class_2960.method_60655("agob", "jei/galley/" + profileId(profile)), builder.build());
	}

	private static class_8786<class_3955> buildLongshipRecipe(IRecipeRegistration registration, VesselMaterialProfile profile) {
		IJeiShapedRecipeBuilder builder = registration.getVanillaRecipeFactory().createShapedRecipeBuilder(
			class_7710.field_40251,
			List.of(materializedStack(GotItems.LONGSHIP, profile))
		)
			.pattern(" FW")
			.pattern(" FW")
			.pattern("PLP")
			.group("agob.longship");
		// Uses raw and stripped logs of the log family and a same-profile galley in the centre,
		// which closes the ship → galley → longship chain.
		builder.define('F', ingredientOf(profile.logWoodFamily().logItem()));
		builder.define('W', ingredientOf(profile.woolFamily().block()));
		builder.define('P', ingredientOf(profile.logWoodFamily().strippedLogItem()));
		builder.define('L', ingredientOf(materializedStack(GotItems.GALLEY, profile)));
		return new class_8786<class_3955>(class_2960.method_60655("agob", "jei/longship/" + profileId(profile)), builder.build());
	}

	private static class_1856 ingredientOf(class_1935 item) {
		return class_1856.method_8091(item);
	}

	/**
	 * Used where the input must be a prepared stack, a profiled vessel or a leveled rune, rather
	 * than a bare item.
	 */
	private static class_1856 ingredientOf(class_1799 stack) {
		return class_1856.method_8101(stack);
	}

	/**
	 * Because the profile is applied the same way for outputs and inputs, one tier's output stack
	 * matches the next tier's centre ingredient.
	 */
	private static class_1799 materializedStack(class_1792 item, VesselMaterialProfile profile) {
		class_1799 stack = new class_1799(item);
		profile.apply(stack);
		return stack;
	}

	private static class_1799 runePreviewStack(RuneItem rune, int level) {
		class_310 client = class_310.method_1551();
		// Leveled stacks need field_1687; without it the plain rune stack is returned, so the
		// levels of upgrade inputs and outputs look the same.
		if (client.field_1687 != null) {
			return rune.createStack(client.field_1687.method_30349(), level);
		}
		return new class_1799(rune);
	}

	private static String profileId(VesselMaterialProfile profile) {
		// Joins three path parts with "__", giving "a__b__c" for plank part a, log part b and wool
		// part c; this keeps one recipe id per profile within each vessel group.
		return profile.plankWoodFamily().plankId().method_12832() + "__"
			+ profile.logWoodFamily().plankId().method_12832() + "__"
			+ profile.woolFamily().blockId().method_12832();
	}

	private static List<BeerBrewingRecipe> getBeerBrewingRecipes() {
		class_310 client = class_310.method_1551();
		if (client.field_1687 == null) {
			return List.of();
		}
		// Reads every recipe of the brewing type and unwraps each class_8786 to the recipe it
		// carries, since the category works on the bare recipe.
		return client.field_1687.method_8433()
			.method_30027(GotRecipes.BEER_BREWING_TYPE)
			.stream()
			.map(class_8786::comp_1933)
			.toList();
	}

	private static List<PotCookingRecipe> getPotCookingRecipes() {
		class_310 client = class_310.method_1551();
		if (client.field_1687 == null) {
			return List.of();
		}
		return client.field_1687.method_8433()
			.method_30027(GotRecipes.POT_COOKING_TYPE)
			.stream()
			.map(class_8786::comp_1933)
			.toList();
	}
}
