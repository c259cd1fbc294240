/*
 * Draws one row per entry of SkillAttributeType.ALL, in list order, each with a scaled icon, the
 * skill name, an effective/max points column and an info button. Values come from
 * CharacterSelectionClientState and turn light green when the shirt and pants bonuses sum above
 * zero. Hovering a row's info button draws a tooltip with the skill's help lines and, when
 * clothing adds points, a base and per-garment breakdown. Unlike the kingdom and religion
 * sections, it does not check whether the state has a player.
 */
package trep.got.client.gui.character;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

import trep.got.client.character.CharacterSelectionClientState;
import trep.got.client.gui.CharacterMenuPanelRenderer;
import trep.got.registry.GotSkillAttributes;
import trep.got.skill.SkillAttributeHelpData;
import trep.got.skill.SkillAttributeType;

@Environment(EnvType.CLIENT)
public final class SkillsCharacterMenuSection implements CharacterMenuSection {
    /**
     * Icons are 16x16 textures scaled by 9/16 = 0.5625 into the 9-pixel slot.
     */
    private static final int ICON_SOURCE_SIZE = 16;
    private static final int ICON_SIZE = 9;
    private static final int ICON_TEXT_GAP = 4;
    private static final int LINE_HEIGHT = 10;
    /**
     * Points column starts 80 pixels right of x, and the info button at INFO_X = 120.
     */
    private static final int VALUE_COLUMN_OFFSET = 80;
    private static final int INFO_U = 178;
    private static final int INFO_V = 18;
    private static final int INFO_HOVER_V = 34;
    private static final int INFO_TEXTURE_SIZE = 12;
    private static final int INFO_DRAW_SIZE = 9;
    private static final int INFO_X = 120;

    @Override
    public int getHeight(class_327 textRenderer, CharacterMenuRenderState state, int sectionWidth) {
        // Grows with the skill list; five skills would take 50 pixels.
        return SkillAttributeType.ALL.size() * LINE_HEIGHT;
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
        for (int index = 0; index < SkillAttributeType.ALL.size(); index++) {
            SkillAttributeType type = SkillAttributeType.ALL.get(index);
            // Row index 2 puts the icon at y + 20 and its text at y + 21.
            int iconY = y + index * LINE_HEIGHT;
            int lineY = iconY + 1;

            drawScaledSkillIcon(context, type, x, iconY);

            context.method_27535(
                    textRenderer,
                    class_2561.method_43470(type.getDisplayName() + ":"),
                    x + ICON_SIZE + ICON_TEXT_GAP,
                    lineY,
                    0xFFFFFF
            );

            int points = CharacterSelectionClientState.getEffectiveSkillPoints(type);
            // This total only chooses the colour; the number shown is getEffectiveSkillPoints.
            int clothingBonus = CharacterSelectionClientState.getShirtSkillBonus(type)
                    + CharacterSelectionClientState.getPantsSkillBonus(type);
            // Formatted as effective over max, for example 7/10.
            String valueText = points + "/" + CharacterSelectionClientState.getSkillMaxPoints(type);

            context.method_27535(
                    textRenderer,
                    class_2561.method_43470(valueText),
                    x + VALUE_COLUMN_OFFSET,
                    lineY,
                    clothingBonus > 0 ? 0xB8FFB8 : 0xFFFFFF
            );

            int infoX = x + INFO_X;
            // The hit box is the button's 9x9 cell at the row top; with the 10-pixel step,
            // neighbouring rows' boxes never overlap.
            boolean hovered = isWithin(mouseX, mouseY, infoX, iconY, INFO_DRAW_SIZE, INFO_DRAW_SIZE);

            drawInfoIcon(context, textRenderer, infoX, iconY, hovered);

            if (hovered) {
                drawHelpTooltip(context, textRenderer, type, mouseX, mouseY);
            }
        }
    }

    private static void drawScaledSkillIcon(class_332 context, SkillAttributeType type, int x, int y) {
        float scale = (float) ICON_SIZE / (float) ICON_SOURCE_SIZE;
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_25291(
                type.getIconTexture(),
                0,
                0,
                0,
                0.0F,
                0.0F,
                ICON_SOURCE_SIZE,
                ICON_SOURCE_SIZE,
                ICON_SOURCE_SIZE,
                ICON_SOURCE_SIZE
        );
        context.method_51448().method_22909();
    }

    /**
     * Draws the normal or hovered 9x9 cell of the panel texture at u 178, then a white "?" 2
     * pixels in and 1 down.
     */
    private static void drawInfoIcon(class_332 context, class_327 textRenderer, int x, int y, boolean hovered) {
        int sourceV = hovered ? INFO_HOVER_V : INFO_V;
        context.method_25291(
                CharacterMenuPanelRenderer.PANEL_TEXTURE,
                x,
                y,
                0,
                INFO_U,
                sourceV,
                INFO_DRAW_SIZE,
                INFO_DRAW_SIZE,
                256,
                256
        );
        context.method_27535(
                textRenderer,
                class_2561.method_43470("?"),
                x + 2,
                y + 1,
                0xFFFFFF
        );
    }

    private static void drawHelpTooltip(
            class_332 context,
            class_327 textRenderer,
            SkillAttributeType type,
            int mouseX,
            int mouseY
    ) {
        // Returns without drawing when GotSkillAttributes has no help data for the skill.
        SkillAttributeHelpData helpData = GotSkillAttributes.get(type);

        if (helpData == null) {
            return;
        }

        List<class_2561> lines = new ArrayList<>();

        for (String line : helpData.helpLines()) {
            lines.add(class_2561.method_43470(line));
        }

        int shirtBonus = CharacterSelectionClientState.getShirtSkillBonus(type);
        int pantsBonus = CharacterSelectionClientState.getPantsSkillBonus(type);

        // The breakdown appears only for positive bonuses: a blank separator, the base from
        // getSkillPoints, then one line per positive garment. Base 3, shirt 2, pants 0 gives
        // "Base: 3" and "Shirt: +2".
        if (shirtBonus > 0 || pantsBonus > 0) {
            lines.add(class_2561.method_43470(""));
            lines.add(class_2561.method_43470("Base: " + CharacterSelectionClientState.getSkillPoints(type)));

            if (shirtBonus > 0) {
                lines.add(class_2561.method_43470("Shirt: +" + shirtBonus));
            }

            if (pantsBonus > 0) {
                lines.add(class_2561.method_43470("Pants: +" + pantsBonus));
            }
        }

        context.method_51434(textRenderer, lines, mouseX, mouseY);
    }

    /**
     * Half-open test: the right and bottom edges are excluded, so a 9-pixel box at x covers x
     * through x + 8.
     */
    private static boolean isWithin(int mouseX, int mouseY, int x, int y, int width, int height) {
        return mouseX >= x
                && mouseX < x + width
                && mouseY >= y
                && mouseY < y + height;
    }
}
