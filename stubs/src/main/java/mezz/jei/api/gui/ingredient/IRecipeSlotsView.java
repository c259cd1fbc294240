// Stand-in for JEI (mezz.jei.api): the laid-out slots of a shown recipe. Written from the mod's calls.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
