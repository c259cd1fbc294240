/*
 * Draws a read-only village info panel from an OpenVillageScreenPayload. The background is the
 * top-left 160x192 region of a 256 sheet, scaled by resolveScale and centered. A title follows,
 * then five lines: a translated header, kingdom, house, religion and the resource stock. Layout
 * constants are source-texture pixels and go through scaled on every frame, so positions follow
 * the current panel scale. Each line passes through fitText to stay within the content width,
 * trimming with "..." when needed. method_25419 hands the nullable parent to method_1507.
 */
package trep.got.client.screen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;

import trep.got.character.CharacterSelectionOption;
import trep.got.client.house.PlayerHouseRenderHelper;
import trep.got.client.util.ClientTextureHelper;
import trep.got.network.OpenVillageScreenPayload;
import trep.got.registry.GotCharacterOptions;
import trep.got.registry.GotReligionOptions;
import trep.got.registry.GotVillageResources;
import trep.got.religion.ReligionSelectionOption;
import trep.got.village.resource.VillageResource;

@Environment(EnvType.CLIENT)
public final class VillageScreen extends class_437 {
    private static final class_2960 UI_TEXTURE = class_2960.method_60655("agob", "textures/ui/castle_ui.png");
    private static final class_2960 HORSE_ICON_TEXTURE = class_2960.method_60655("agob", "textures/ui/attributes_riding.png");
    /**
     * Size of the whole texture sheet; only the 160x192 region starting at 0,0 is drawn from it.
     */
    private static final int TEXTURE_SIZE = 256;
    private static final int UI_SOURCE_WIDTH = 160;
    private static final int UI_SOURCE_HEIGHT = 192;
    /**
     * The TITLE and CONTENT constants below are positions in source-texture pixels, not screen
     * pixels.
     */
    private static final int TITLE_LEFT = 5;
    private static final int TITLE_RIGHT = 154;
    private static final int TITLE_Y = 10;
    private static final int CONTENT_LEFT = 5;
    private static final int CONTENT_RIGHT = 154;
    private static final int CONTENT_Y = 24;
    private static final int LINE_HEIGHT = 14;
    private static final int ICON_SIZE = 9;
    private static final int LINE_ICON_TEXT_GAP = 4;
    /**
     * Extra source pixels added only before the resource line, on top of LINE_HEIGHT.
     */
    private static final int PRODUCT_LINE_GAP = 5;

    private final OpenVillageScreenPayload payload;
    /**
     * May be null; method_25419 still passes it to method_1507 as it is.
     */
    @Nullable
    private final class_437 parent;

    public VillageScreen(OpenVillageScreenPayload payload, @Nullable class_437 parent) {
        super(class_2561.method_43470(payload.villageName()));
        this.payload = payload;
        this.parent = parent;
    }

    public static void open(OpenVillageScreenPayload payload, @Nullable class_437 parent) {
        class_310.method_1551().method_1507(new VillageScreen(payload, parent));
    }

    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    protected void method_57734(float delta) {
    }

    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        // Recomputed on every frame, so a window resize takes effect at once. For example, a
        // 400x300 window gives a scale of 1.3125, panelX = (400 - 210) / 2 = 95 and panelY = (300
        // - 252) / 2 = 24.
        float scale = this.resolveScale();
        int panelX = (this.field_22789 - Math.round(UI_SOURCE_WIDTH * scale)) / 2;
        int panelY = (this.field_22790 - Math.round(UI_SOURCE_HEIGHT * scale)) / 2;

        context.method_51448().method_22903();
        context.method_51448().method_46416(panelX, panelY, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_25291(UI_TEXTURE, 0, 0, 0, 0.0F, 0.0F, UI_SOURCE_WIDTH, UI_SOURCE_HEIGHT, TEXTURE_SIZE, TEXTURE_SIZE);
        context.method_51448().method_22909();

        // With scale 1.3125, the title spans 95 + 7 = 102 to 95 + 202 = 297, and the name is
        // centered on 102 + 195 / 2 = 199.
        int titleLeft = panelX + scaled(TITLE_LEFT, scale);
        int titleRight = panelX + scaled(TITLE_RIGHT, scale);
        int titleCenterWidth = titleRight - titleLeft;
        int titleY = panelY + scaled(TITLE_Y, scale);
        context.method_27534(
                this.field_22793,
                fitText(this.field_22793, this.payload.villageName(), titleCenterWidth),
                titleLeft + titleCenterWidth / 2,
                titleY,
                0xFFF4E6C2
        );

        int contentX = panelX + scaled(CONTENT_LEFT, scale);
        int contentY = panelY + scaled(CONTENT_Y, scale);
        int contentWidth = scaled(CONTENT_RIGHT - CONTENT_LEFT, scale);
        // These lookups can return null. The matching line then has no icon and its text starts at
        // the left edge.
        CharacterSelectionOption kingdomOption = this.resolveKingdomOption(this.payload.kingdomId());
        class_2960 houseTexture = PlayerHouseRenderHelper.resolveTexture(this.payload.houseId(), this.payload.kingdomId());
        ReligionSelectionOption religionOption = this.resolveReligionOption(this.payload.religionId());

        drawTextLine(context, class_2561.method_43471("tooltip.agob.village"), contentX, contentY, contentWidth);
        contentY += scaled(LINE_HEIGHT, scale);
        // Names come from the payload, but a null or blank name falls back to an "Unknown ..."
        // label.
        drawIconLine(context, kingdomOption != null ? kingdomOption.texture() : null, fallback(this.payload.kingdomName(), "Unknown Kingdom"),
                contentX, contentY, contentWidth, scale);
        contentY += scaled(LINE_HEIGHT, scale);
        drawIconLine(context, houseTexture,
                fallback(PlayerHouseRenderHelper.resolveDisplayName(this.payload.houseId(), this.payload.kingdomId()),
                        "Unknown House"),
                contentX, contentY, contentWidth, scale);
        contentY += scaled(LINE_HEIGHT, scale);
        drawIconLine(context, religionOption != null ? religionOption.texture() : null, fallback(this.payload.religionName(), "Unknown Religion"),
                contentX, contentY, contentWidth, scale);
        // The resource line moves down by (14 + 5) * scale, for example round(24.94) = 25 at scale
        // 1.3125.
        contentY += scaled(LINE_HEIGHT + PRODUCT_LINE_GAP, scale);
        drawProductLine(context, contentX, contentY, contentWidth, scale);
    }

    private void drawProductLine(class_332 context, int x, int y, int width, float scale) {
        // When no resource is found, only the stock text is drawn at x, with no icon and no width
        // fitting.
        VillageResource resource = GotVillageResources.get(class_2960.method_12829(this.payload.resourceId()));
        String value = this.payload.currentStock() + " / " + this.payload.maxStock();
        // The minimum here is 10, against 9 in drawIconLine, so the resource icon never drops
        // below 10 pixels.
        int iconSize = Math.max(10, Math.round(ICON_SIZE * scale));
        int textX = x;
        if (resource == null) {
            context.method_25303(this.field_22793, value, x, y, 0xFFF4F0E7);
            return;
        }

        // HORSES is matched by identity and gets its own texture instead of the resource's icon
        // stack.
        if (resource == GotVillageResources.HORSES) {
            drawScaledFullTexture(context, HORSE_ICON_TEXTURE, x, y, iconSize, iconSize);
            // The text indent is at least 12; at scale 1.3125 it is round(13 * 1.3125) = 17.
            textX += Math.max(12, Math.round((ICON_SIZE + LINE_ICON_TEXT_GAP) * scale));
        } else {
            class_1799 stack = resource.getIconStack().method_7972();
            // If method_7960 is true, no icon is drawn and the text keeps its start at x.
            if (!stack.method_7960()) {
                // Items render at 16x16; scale down to the icon size.
                context.method_51448().method_22903();
                context.method_51448().method_46416(x, y, 0.0F);
                // Scaling from 16 down to iconSize, for example 12 / 16 = 0.75 for a 12-pixel
                // icon.
                context.method_51448().method_22905(iconSize / 16.0F, iconSize / 16.0F, 1.0F);
                context.method_51427(stack, 0, 0);
                context.method_51448().method_22909();
                textX += Math.max(12, Math.round((ICON_SIZE + LINE_ICON_TEXT_GAP) * scale));
            }
        }

        // The available width shrinks by the icon indent. The +1 lines the text up with the icon.
        context.method_27535(this.field_22793, fitText(this.field_22793, value, width - (textX - x)), textX, y + 1, 0xFFF4F0E7);
    }

    private void drawTextLine(class_332 context, class_2561 text, int x, int y, int width) {
        context.method_27535(this.field_22793, fitText(this.field_22793, text.getString(), width), x, y, 0xFFF4F0E7);
    }

    private void drawIconLine(class_332 context, @Nullable class_2960 iconTexture, String value, int x, int y, int width, float scale) {
        int textX = x;
        if (iconTexture != null) {
            // The icon never drops below ICON_SIZE, even though resolveScale never goes below 1.
            int iconSize = Math.max(ICON_SIZE, Math.round(ICON_SIZE * scale));
            drawScaledFullTexture(context, iconTexture, x, y, iconSize, iconSize);
            textX += Math.max(12, Math.round((ICON_SIZE + LINE_ICON_TEXT_GAP) * scale));
        }
        context.method_27535(this.field_22793, fitText(this.field_22793, value, width - (textX - x)), textX, y + 1, 0xFFF4F0E7);
    }

    private void drawScaledFullTexture(class_332 context, class_2960 texture, int x, int y, int drawWidth, int drawHeight) {
        ClientTextureHelper.TextureSize size = ClientTextureHelper.resolveTextureSize(this.field_22787, texture);
        // Fits the texture's own size into the box while keeping its aspect ratio and centering
        // it. For example, a 32x16 texture in a 12x12 box gives a scale of min(0.375, 0.75) =
        // 0.375, drawn as 12x6 with offsetY = 3.
        float scale = Math.min((float) drawWidth / (float) size.width(), (float) drawHeight / (float) size.height());
        int offsetX = Math.max(0, Math.round((drawWidth - size.width() * scale) / 2.0F));
        int offsetY = Math.max(0, Math.round((drawHeight - size.height() * scale) / 2.0F));

        context.method_51448().method_22903();
        context.method_51448().method_46416(x + offsetX, y + offsetY, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        // Draws the whole texture, using its resolved size as both the region and the sheet size.
        context.method_25291(texture, 0, 0, 0, 0.0F, 0.0F, size.width(), size.height(), size.width(), size.height());
        context.method_51448().method_22909();
    }

    @Nullable
    private CharacterSelectionOption resolveKingdomOption(String kingdomId) {
        class_2960 id = class_2960.method_12829(kingdomId);
        // A null result from method_12829 skips the kingdom lookup and yields null.
        return id == null ? null : GotCharacterOptions.getByKingdomId(id);
    }

    @Nullable
    private ReligionSelectionOption resolveReligionOption(String religionId) {
        // A null or blank id yields null without a registry lookup.
        return religionId == null || religionId.isBlank() ? null : GotReligionOptions.get(religionId);
    }

    private class_2561 fitText(class_327 textRenderer, String value, int maxWidth) {
        String fitted = textRenderer.method_27523(value, Math.max(0, maxWidth));
        // If method_27523 returns the whole string, the text already fits and is returned without
        // an ellipsis.
        if (fitted.length() == value.length()) {
            return class_2561.method_43470(fitted);
        }
        String ellipsis = "...";
        // Otherwise the string is trimmed again to maxWidth minus the width of "...", and "..." is
        // appended. Math.max keeps the width from going negative on very narrow lines.
        String shortened = textRenderer.method_27523(value, Math.max(0, maxWidth - textRenderer.method_1727(ellipsis)));
        return class_2561.method_43470(shortened + ellipsis);
    }

    private static String fallback(String value, String fallback) {
        // Both null and blank strings count as missing.
        return value == null || value.isBlank() ? fallback : value;
    }

    private float resolveScale() {
        // A 24-pixel margin is kept on each side. Because each available size is at least the
        // source size, the scale never drops below 1, and it is capped at 2.
        float availableWidth = Math.max(UI_SOURCE_WIDTH, this.field_22789 - 48.0F);
        float availableHeight = Math.max(UI_SOURCE_HEIGHT, this.field_22790 - 48.0F);
        float scale = Math.min(availableWidth / UI_SOURCE_WIDTH, availableHeight / UI_SOURCE_HEIGHT);
        return Math.min(2.0F, scale);
    }

    private static int scaled(int sourcePixels, float scale) {
        // Rounds each value on its own, so sums of scaled values can differ by a pixel from
        // scaling the sum.
        return Math.round(sourcePixels * scale);
    }
}
