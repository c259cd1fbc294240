/*
 * Draws the kingdom part of the character menu: a kingdom row, a house row and a reputation block
 * beneath them, in a fixed 40-pixel band. render looks up the selected kingdom option, house
 * texture and house label from CharacterSelectionClientState, and stops at the first missing piece
 * with an "Unchosen" line. Every path still ends in renderReputation at y + 20. The reputation
 * block shows the title name, a scaled progress bar and an info button whose hover swaps its
 * texture cell and opens a help tooltip from GotReputationTitles. Scaled draws wrap their
 * translate and scale in a push and pop on the matrix stack, so the transform does not carry into
 * later draws.
 */
package trep.got.client.gui.character;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import trep.got.character.CharacterSelectionOption;
import trep.got.client.character.CharacterSelectionClientState;
import trep.got.client.gui.CharacterMenuPanelRenderer;
import trep.got.client.house.PlayerHouseRenderHelper;
import trep.got.client.util.ClientTextureHelper;
import trep.got.kingdom.ReputationProfile;
import trep.got.kingdom.ReputationTitle;
import trep.got.kingdom.ReputationTitleHelpData;
import trep.got.registry.GotCharacterOptions;
import trep.got.registry.GotReputationTitles;

@Environment(EnvType.CLIENT)
public final class KingdomCharacterMenuSection implements CharacterMenuSection {
    private static final class_2960 REPUTATION_BAR_EMPTY =
            class_2960.method_60655("agob", "textures/ui/experience/reputation_expbar_empty.png");

    private static final class_2960 REPUTATION_BAR_FILLED =
            class_2960.method_60655("agob", "textures/ui/experience/reputation_expbar_filled.png");

    /**
     * Side of the square slot that kingdom and house icons are fitted into; their text starts
     * ICON_SIZE + 4 pixels to the right.
     */
    private static final int ICON_SIZE = 9;
    /**
     * Vertical step between the kingdom row, the house row and the reputation block.
     */
    private static final int LINE_HEIGHT = 10;
    /**
     * Bar texture size in source pixels; at REPUTATION_BAR_SCALE it covers about 71.4 by 3.5
     * screen pixels.
     */
    private static final int REPUTATION_BAR_WIDTH = 102;
    private static final int REPUTATION_BAR_HEIGHT = 5;
    private static final float REPUTATION_BAR_SCALE = 0.7F;
    private static final int REPUTATION_BAR_X = 0;
    /**
     * Bar offset from the reputation block origin, one row below the title text.
     */
    private static final int REPUTATION_BAR_Y = 11;

    /**
     * Texel origin of the info button in the 256x256 panel texture; INFO_HOVER_V selects the
     * hovered cell 16 rows lower.
     */
    private static final int INFO_U = 178;
    private static final int INFO_V = 18;
    private static final int INFO_HOVER_V = 34;
    private static final int INFO_DRAW_SIZE = 9;
    /**
     * Info button x offset from the block, just past the scaled bar's right end at about 71.
     */
    private static final int INFO_X = 76;

    @Override
    public int getHeight(class_327 textRenderer, CharacterMenuRenderState state, int sectionWidth) {
        // Fixed whatever is selected; the lowest element, the info button, ends at y + 38.
        return 40;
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
        CharacterSelectionOption kingdomOption = getSelectedKingdomOption(state);
        class_2960 houseTexture = getSelectedHouseTexture(state);
        String houseLabel = getSelectedHouseLabel(state);

        // Text sits one pixel below the row top, where the icon starts.
        int kingdomTextY = y + 1;

        // With no kingdom the house row is skipped as well, even if a house id is stored;
        // reputation still draws at its fixed row.
        if (kingdomOption == null) {
            context.method_27535(
                    textRenderer,
                    class_2561.method_43470("Kingdom: Unchosen"),
                    x,
                    kingdomTextY,
                    0xFFFFFF
            );

            renderReputation(context, textRenderer, x, y + LINE_HEIGHT * 2, mouseX, mouseY);
            return;
        }

        int houseTextY = y + LINE_HEIGHT + 1;

        drawScaledKingdomIcon(
                context,
                kingdomOption.texture(),
                x,
                y
        );

        context.method_27535(
                textRenderer,
                class_2561.method_43470(kingdomOption.displayName()),
                x + ICON_SIZE + 4,
                kingdomTextY,
                0xFFFFFF
        );

        // A missing texture or a blank label both show the Unchosen line instead of a half-drawn
        // house row.
        if (houseTexture == null || houseLabel.isBlank()) {
            context.method_27535(
                    textRenderer,
                    class_2561.method_43470("House: Unchosen"),
                    x,
                    houseTextY,
                    0xFFFFFF
            );

            renderReputation(context, textRenderer, x, y + LINE_HEIGHT * 2, mouseX, mouseY);
            return;
        }

        drawScaledKingdomIcon(
                context,
                houseTexture,
                x,
                y + LINE_HEIGHT
        );

        context.method_27535(
                textRenderer,
                class_2561.method_43470(houseLabel),
                x + ICON_SIZE + 4,
                houseTextY,
                0xFFFFFF
        );

        renderReputation(context, textRenderer, x, y + LINE_HEIGHT * 2, mouseX, mouseY);
    }

    /**
     * Fits a texture of any size into the ICON_SIZE square, keeping its aspect ratio and centring
     * the shorter side. Example: a 32x16 texture gives scale min(9/32, 9/16) = 0.28125 and draws
     * as 9 by 4.5, so offsetX = 0 and offsetY = round(2.25) = 2.
     */
    private static void drawScaledKingdomIcon(class_332 context, class_2960 texture, int x, int y) {
        ClientTextureHelper.TextureSize size = ClientTextureHelper.resolveTextureSize(class_310.method_1551(), texture);

        float scale = Math.min(
                (float) ICON_SIZE / size.width(),
                (float) ICON_SIZE / size.height()
        );

        int offsetX = Math.max(0, Math.round((ICON_SIZE - size.width() * scale) / 2.0F));
        int offsetY = Math.max(0, Math.round((ICON_SIZE - size.height() * scale) / 2.0F));

        // Translate first, then scale, so the blit at 0,0 with the full texture size lands inside
        // the slot; the pop below restores the stack.
        context.method_51448().method_22903();
        context.method_51448().method_46416(x + offsetX, y + offsetY, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);

        // Region and texture size are both the real dimensions, so the whole texture is drawn
        // once.
        context.method_25291(
                texture,
                0,
                0,
                0,
                0.0F,
                0.0F,
                size.width(),
                size.height(),
                size.width(),
                size.height()
        );

        context.method_51448().method_22909();
    }

    /**
     * Null means no player, a blank stored id, or an id that method_12829 cannot parse; otherwise
     * the GotCharacterOptions lookup is returned as is.
     */
    private static CharacterSelectionOption getSelectedKingdomOption(CharacterMenuRenderState state) {
        if (!state.hasPlayer()) {
            return null;
        }

        String kingdomId = CharacterSelectionClientState.getSelectedKingdomId();

        if (kingdomId.isBlank()) {
            return null;
        }

        class_2960 identifier = class_2960.method_12829(kingdomId);

        if (identifier == null) {
            return null;
        }

        return GotCharacterOptions.getByKingdomId(identifier);
    }

    /**
     * The resolver gets the stored kingdom id along with the house id; null when there is no
     * player or no house id.
     */
    private static class_2960 getSelectedHouseTexture(CharacterMenuRenderState state) {
        if (!state.hasPlayer()) {
            return null;
        }

        String houseId = CharacterSelectionClientState.getSelectedOptionId();

        if (houseId.isBlank()) {
            return null;
        }

        return PlayerHouseRenderHelper.resolveTexture(
                houseId,
                CharacterSelectionClientState.getSelectedKingdomId()
        );
    }

    /**
     * Follows getSelectedHouseTexture but yields an empty string instead of null, which render
     * treats as missing through isBlank.
     */
    private static String getSelectedHouseLabel(CharacterMenuRenderState state) {
        if (!state.hasPlayer()) {
            return "";
        }

        String houseId = CharacterSelectionClientState.getSelectedOptionId();

        if (houseId.isBlank()) {
            return "";
        }

        return PlayerHouseRenderHelper.resolveDisplayName(
                houseId,
                CharacterSelectionClientState.getSelectedKingdomId()
        );
    }

    /**
     * Draws the title text at the block top, the bar 11 pixels down and the info button to its
     * right. The profile is read straight from CharacterSelectionClientState with no player check,
     * so this block draws even when the state has no player.
     */
    private static void renderReputation(
            class_332 context,
            class_327 textRenderer,
            int x,
            int y,
            int mouseX,
            int mouseY
    ) {
        ReputationProfile reputation = CharacterSelectionClientState.getReputationProfile();
        ReputationTitle title = reputation.getTitle();

        context.method_27535(
                textRenderer,
                class_2561.method_43470(title.getDisplayName()),
                x,
                y + 1,
                0xFFFFFF
        );

        drawReputationBar(
                context,
                x + REPUTATION_BAR_X,
                y + REPUTATION_BAR_Y,
                reputation.getProgressRatio()
        );

        // Two pixels above the bar: relative to the block top the button spans rows 9 to 17,
        // overlapping the bar's rows 11 to about 14.
        int infoY = y + REPUTATION_BAR_Y - 2;
        int infoX = x + INFO_X;
        // Hit box is the same 9x9 rectangle the button is drawn in.
        boolean hovered = isWithin(mouseX, mouseY, infoX, infoY, INFO_DRAW_SIZE, INFO_DRAW_SIZE);

        drawInfoIcon(context, textRenderer, infoX, infoY, hovered);

        if (hovered) {
            drawReputationTooltip(context, textRenderer, title, mouseX, mouseY);
        }
    }

    /**
     * Draws the empty bar, then overlays the filled texture cropped to progress, both under a 0.7
     * scale around the bar origin.
     */
    private static void drawReputationBar(class_332 context, int x, int y, float progress) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(REPUTATION_BAR_SCALE, REPUTATION_BAR_SCALE, 1.0F);
        context.method_25291(
                REPUTATION_BAR_EMPTY,
                0,
                0,
                0,
                0.0F,
                0.0F,
                REPUTATION_BAR_WIDTH,
                REPUTATION_BAR_HEIGHT,
                REPUTATION_BAR_WIDTH,
                REPUTATION_BAR_HEIGHT
        );

        // Width in unscaled texture pixels: progress 0.5 gives round(51.0) = 51, while 0.004 gives
        // round(0.408) = 0 and the overlay is skipped.
        int filledWidth = Math.round(REPUTATION_BAR_WIDTH * progress);

        if (filledWidth > 0) {
            // Source width is filledWidth but the texture size stays full, so the left part of the
            // filled texture is shown, not a squeezed copy.
            context.method_25291(
                    REPUTATION_BAR_FILLED,
                    0,
                    0,
                    0,
                    0.0F,
                    0.0F,
                    filledWidth,
                    REPUTATION_BAR_HEIGHT,
                    REPUTATION_BAR_WIDTH,
                    REPUTATION_BAR_HEIGHT
            );
        }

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

    /**
     * Nothing is drawn when GotReputationTitles has no help data for the title.
     */
    private static void drawReputationTooltip(
            class_332 context,
            class_327 textRenderer,
            ReputationTitle title,
            int mouseX,
            int mouseY
    ) {
        ReputationTitleHelpData helpData = GotReputationTitles.get(title);

        if (helpData == null) {
            return;
        }

        List<class_2561> lines = new ArrayList<>();

        for (String line : helpData.helpLines()) {
            lines.add(class_2561.method_43470(line));
        }

        // The trailing empty line is added only after at least one help line; with none, the list
        // passed on is empty.
        if (!lines.isEmpty()) {
            lines.add(class_2561.method_43473());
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
