// Stand-in for JEI (mezz.jei.api): makes drawables from texture regions and items. Written from the mod's calls.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import net.minecraft.class_1935;
import net.minecraft.class_2960;

public interface IGuiHelper {
    IDrawable createDrawable(class_2960 texture, int u, int v, int width, int height);

    IDrawable createDrawableItemLike(class_1935 item);
}
