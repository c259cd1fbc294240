/*
 * Draws an advancement-style toast built on class_368. The constructor turns the raw strings into
 * text components, an icon stack and optional texture ids once. Each call to method_1986 draws
 * either a plain layout (icon, title, description) or, when either texture resolves, a two-row
 * layout that puts textures beside the title and after a "War on " or "Peace with " prefix. The
 * return value switches once 2100 ms have passed.
 */
package trep.got.client.toast;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_368;
import net.minecraft.class_374;
import net.minecraft.class_7923;

import trep.got.client.util.ClientTextureHelper;

@Environment(EnvType.CLIENT)
public final class ModAdvancementToast implements class_368 {
    private static final class_2960 TEXTURE = class_2960.method_60656("toast/advancement");
    private static final long APPEAR_ANIMATION_MS = 600L;
    private static final long FULLY_VISIBLE_HOLD_MS = 1500L;
    /**
     * 600 + 1500 = 2100 ms.
     */
    private static final long DISPLAY_DURATION_MS = APPEAR_ANIMATION_MS + FULLY_VISIBLE_HOLD_MS;
    private static final float PRIMARY_WAR_TITLE_SCALE = 1.12f;

    private final String typeId;
    private final class_2561 title;
    private final class_2561 description;
    private final class_1799 iconStack;
    private final int titleColor;
    private final int descriptionColor;
    private final class_2960 topTexture;
    private final class_2960 bottomTexture;

    public ModAdvancementToast(String typeId, String title, String description, String iconItemId, int titleColor, int descriptionColor, String topTextureId, String bottomTextureId) {
        this.typeId = typeId;
        this.title = class_2561.method_43470(title);
        this.description = class_2561.method_43470(description);
        this.iconStack = resolveIcon(iconItemId);
        this.titleColor = titleColor;
        this.descriptionColor = descriptionColor;
        this.topTexture = resolveTexture(topTextureId);
        this.bottomTexture = resolveTexture(bottomTextureId);
    }

    @Override
    public class_368.class_369 method_1986(class_332 context, class_374 manager, long startTime) {
        context.method_52706(TEXTURE, 0, 0, this.method_29049(), this.method_29050());
        class_310 client = manager.method_1995();
        // The plain layout is used only when neither texture resolved; a single missing texture is
        // just skipped in the other layout.
        if (topTexture == null && bottomTexture == null) {
            context.method_51439(client.field_1772, title, 30, 8, resolveTitleColor(), false);
            context.method_51439(client.field_1772, description, 30, 20, descriptionColor, false);
            context.method_51445(iconStack, 8, 8);
        } else {
            drawWarStyleToast(context, client);
        }
        return startTime >= DISPLAY_DURATION_MS ? class_368.class_369.field_2209 : class_368.class_369.field_2210;
    }

    private void drawWarStyleToast(class_332 context, class_310 client) {
        int topY = 5;
        int bottomY = 20;
        int topIconX = 8;
        int textX = 20;
        int bottomPrefixX = 20;
        // Only "kingdom_war_peace" gets "Peace with "; every other type, war or not, gets "War on
        // ".
        String bottomPrefix = switch (typeId) {
            case "kingdom_war_peace" -> "Peace with ";
            default -> "War on ";
        };
        int bottomPrefixWidth = client.field_1772.method_1727(bottomPrefix);
        // The icon follows the measured prefix. A prefix 40 px wide puts the icon at x=60 and the
        // description at 72, which is the 10 px icon plus a 2 px gap.
        int bottomIconX = bottomPrefixX + bottomPrefixWidth;
        int bottomTextX = bottomIconX + 12;

        if (topTexture != null) {
            drawFittedTexture(context, client, topTexture, topIconX, topY, 10, 10);
        }
        drawScaledText(context, client, title, textX, topY, resolveTitleColor(), PRIMARY_WAR_TITLE_SCALE);
        context.method_51439(client.field_1772, class_2561.method_43470(bottomPrefix), bottomPrefixX, bottomY + 1, descriptionColor, false);
        if (bottomTexture != null) {
            drawFittedTexture(context, client, bottomTexture, bottomIconX, bottomY, 10, 10);
        }
        context.method_51439(client.field_1772, description, bottomTextX, bottomY + 1, descriptionColor, false);
    }

    /**
     * Scales to fit the box while keeping the aspect ratio, then centers the result. Example: a
     * 64x32 texture in a 10x10 box scales by min(0.156, 0.3125) = 0.156 to 10x5 and is drawn at
     * y+2, since (10-5)/2 truncates to 2. Math.max keeps each side at least 1 px.
     */
    private static void drawFittedTexture(class_332 context, class_310 client, class_2960 texture, int x, int y, int boxWidth, int boxHeight) {
        ClientTextureHelper.TextureSize size = ClientTextureHelper.resolveTextureSize(client, texture);
        float scale = Math.min((float) boxWidth / (float) size.width(), (float) boxHeight / (float) size.height());
        int drawWidth = Math.max(1, Math.round(size.width() * scale));
        int drawHeight = Math.max(1, Math.round(size.height() * scale));
        int drawX = x + (boxWidth - drawWidth) / 2;
        int drawY = y + (boxHeight - drawHeight) / 2;
        context.method_25293(texture, drawX, drawY, drawWidth, drawHeight, 0.0f, 0.0f, size.width(), size.height(), size.width(), size.height());
    }

    private static void drawScaledText(class_332 context, class_310 client, class_2561 text, int x, int y, int color, float scale) {
        // Push and pop keep the translate and scale from reaching later draws. Drawing at 0,0
        // after translating scales the text around its own corner, so its position does not move.
        context.method_51448().method_22903();
        context.method_51448().method_46416((float) x, (float) y, 0.0f);
        context.method_51448().method_22905(scale, scale, 1.0f);
        context.method_51439(client.field_1772, text, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    private int resolveTitleColor() {
        // Zero means unset, so a titleColor of 0 always falls back to the default for the type.
        if (titleColor != 0) {
            return titleColor;
        }
        return switch (typeId) {
            case "quest_accepted" -> 0xFF5DA9FF;
            case "quest_completed" -> 0xFF5FD36D;
            default -> 0xFFFFD44D;
        };
    }

    /**
     * An id that parses to null, or that has no registry entry, falls back to a field_8288 stack,
     * so iconStack is never null.
     */
    private static class_1799 resolveIcon(String iconItemId) {
        class_2960 itemId = class_2960.method_12829(iconItemId);
        if (itemId == null) {
            return new class_1799(class_1802.field_8288);
        }
        return class_7923.field_41178.method_17966(itemId).map(class_1799::new).orElseGet(() -> new class_1799(class_1802.field_8288));
    }

    /**
     * Null or blank ids, and ids that parse to null, leave the texture null, and the drawing code
     * treats that as no texture.
     */
    private static class_2960 resolveTexture(String textureId) {
        if (textureId == null || textureId.isBlank()) {
            return null;
        }
        return class_2960.method_12829(textureId);
    }
}
