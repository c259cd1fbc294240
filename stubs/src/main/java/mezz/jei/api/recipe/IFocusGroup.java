// Stand-in for JEI (mezz.jei.api): the ingredients a recipe view is focused on. Written from the mod's calls.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
