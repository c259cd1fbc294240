// Stand-in for JEI (mezz.jei.api): something a category draws, of a size. Written from the mod's calls.
package mezz.jei.api.gui.drawable;

public interface IDrawable {
    int getWidth();

    int getHeight();
}
