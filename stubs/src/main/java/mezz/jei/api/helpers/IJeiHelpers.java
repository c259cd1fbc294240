// Stand-in for JEI (mezz.jei.api): the helpers handed to plugins. Written from the mod's calls.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
