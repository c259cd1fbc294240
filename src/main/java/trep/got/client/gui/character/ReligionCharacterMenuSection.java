/*
 * Draws a single religion row: the selected religion's icon and name, or "Religion: Unchosen" when
 * there is no player or no valid selection. The icon is drawn as a 48x48 texture scaled by 9/48 =
 * 0.1875 to fill the 9-pixel slot; unlike the kingdom icon, its size is not read from the texture.
 */
package trep.got.client.gui.character;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

import trep.got.client.character.CharacterSelectionClientState;
import trep.got.registry.GotReligionOptions;
import trep.got.religion.ReligionSelectionOption;

@Environment(EnvType.CLIENT)
public final class ReligionCharacterMenuSection implements CharacterMenuSection {
    private static final int ICON_SIZE = 9;
    private static final int LINE_HEIGHT = 10;
    private static final int SOURCE_TEXTURE_SIZE = 48;

    @Override
    public int getHeight(class_327 textRenderer, CharacterMenuRenderState state, int sectionWidth) {
        // One row tall whether or not a religion is chosen.
        return LINE_HEIGHT;
    }

    @Override
    public void render(
            class_332 context,
            class_327 textRenderer,
            CharacterMenuRenderState state,
            int x,
            int y,
            int width,
            int mouseX,
            int mouseY
    ) {
        ReligionSelectionOption option = getSelectedReligion(state);
        int textY = y + 1;

        // A null option covers both a missing selection and an id the registry does not resolve.
        if (option == null) {
            context.method_27535(
                    textRenderer,
                    class_2561.method_43470("Religion: Unchosen"),
                    x,
                    textY,
                    0xFFFFFF
            );
            return;
        }

        drawScaledReligionIcon(context, option, x, y);

        context.method_27535(
                textRenderer,
                class_2561.method_43470(option.displayName()),
                x + ICON_SIZE + 4,
                textY,
                0xFFFFFF
        );
    }

    /**
     * Translate before scale so the icon's origin stays at x,y on screen; push and pop keep the
     * transform local to this draw.
     */
    private static void drawScaledReligionIcon(class_332 context, ReligionSelectionOption option, int x, int y) {
        float scale = (float) ICON_SIZE / (float) SOURCE_TEXTURE_SIZE;

        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);

        context.method_25291(
                option.texture(),
                0,
                0,
                0,
                0.0F,
                0.0F,
                SOURCE_TEXTURE_SIZE,
                SOURCE_TEXTURE_SIZE,
                SOURCE_TEXTURE_SIZE,
                SOURCE_TEXTURE_SIZE
        );

        context.method_51448().method_22909();
    }

    /**
     * Null without a player or with a blank id; otherwise whatever GotReligionOptions.get returns
     * for the id.
     */
    private static ReligionSelectionOption getSelectedReligion(CharacterMenuRenderState state) {
        if (!state.hasPlayer()) {
            return null;
        }

        String religionId = CharacterSelectionClientState.getSelectedReligionId();

        if (religionId.isBlank()) {
            return null;
        }

        return GotReligionOptions.get(religionId);
    }
}
