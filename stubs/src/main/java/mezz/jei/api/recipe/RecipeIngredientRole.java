// Stand-in for JEI (mezz.jei.api): what a recipe slot's ingredients are to the recipe. Written from the mod's calls.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT,
    OUTPUT
}
