/*
 * Contract for one block of the character menu: a section reports its pixel height for a given
 * width, then draws itself at an origin with the mouse position available for hover checks.
 */
package trep.got.client.gui.character;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public interface CharacterMenuSection {
    int getHeight(class_327 textRenderer, CharacterMenuRenderState state, int sectionWidth);

    void render(
            class_332 context,
            class_327 textRenderer,
            CharacterMenuRenderState state,
            int x,
            int y,
            int width,
            int mouseX,
            int mouseY
    );
}
