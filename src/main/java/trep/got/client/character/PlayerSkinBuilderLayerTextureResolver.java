/*
 * Prepares skin-builder layer images so they can be drawn as 64x64 player textures, optionally
 * dyed. resolve caches, per texture and dye, the result of load. load reads the image, leaves
 * plain 64x64 undyed images as they are, widens 64x32 images with convertLegacyLayer, applies
 * tintLayer and registers the result as a dynamic texture. tintLayer and normalizeLayerImage are
 * also used directly by PlayerSkinBuilderSkinResolver when it composes a full skin.
 */
package trep.got.client.character;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1767;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import trep.got.GotMod;

@Environment(EnvType.CLIENT)
public final class PlayerSkinBuilderLayerTextureResolver {
    private static final int SKIN_WIDTH = 64;
    private static final int LEGACY_SKIN_HEIGHT = 32;
    private static final int SKIN_HEIGHT = 64;
    /**
     * Keys have the form "texture|dye". Because a value is stored even when load falls back to the
     * original texture, a failed load is not retried for that key.
     */
    private static final Map<String, class_2960> RESOLVED = new ConcurrentHashMap<>();

    private PlayerSkinBuilderLayerTextureResolver() {
    }

    public static class_2960 resolve(class_310 client, class_2960 texture) {
        return resolve(client, texture, "none");
    }

    public static class_2960 resolve(class_310 client, class_2960 texture, String dyeId) {
        if (client == null || texture == null) {
            return texture;
        }
        String safeDyeId = sanitizeDyeId(dyeId);
        // Sanitizing first makes "RED", " red" and "red" share one cache entry.
        return RESOLVED.computeIfAbsent(texture + "|" + safeDyeId,
            ignored -> load(client, texture, safeDyeId));
    }

    private static class_2960 load(class_310 client, class_2960 texture, String dyeId) {
        try (InputStream stream = client.method_1478().open(texture)) {
            class_1011 image = class_1011.method_4309(stream);
            // A full-size image with no dye needs no work, so its original texture id is reused
            // and no dynamic texture is made.
            if (image.method_4307() == SKIN_WIDTH
                && image.method_4323() == SKIN_HEIGHT
                && "none".equals(dyeId)) {
                image.close();
                return texture;
            }
            // Any width other than 64, or a height other than 32 or 64, is left as it is.
            if (image.method_4307() != SKIN_WIDTH
                || (image.method_4323() != LEGACY_SKIN_HEIGHT && image.method_4323() != SKIN_HEIGHT)) {
                image.close();
                return texture;
            }

            class_1011 converted = image.method_4323() == LEGACY_SKIN_HEIGHT
                ? convertLegacyLayer(image)
                : image;
            // When a new image was made, the source is no longer needed; otherwise converted is
            // the same image and must stay open.
            if (converted != image) {
                image.close();
            }
            tintLayer(converted, dyeId);
            // sanitize flattens the path, e.g. dye "none" and
            // "textures/entity/player/clothes/pants/a.png" give
            // "none_textures_entity_player_clothes_pants_a_png".
            class_2960 dynamicTexture = class_2960.method_60655("agob",
                "player_skin_builder_layer/" + sanitize(dyeId + "/" + texture.method_12832()));
            client.method_1531().method_4616(dynamicTexture, new class_1043(converted));
            return dynamicTexture;
        } catch (IOException ex) {
            GotMod.LOGGER.warn("Failed to normalize player skin builder layer {}", texture, ex);
            return texture;
        }
    }

    /**
     * Unknown dye names are treated as "none" and the image is left unchanged.
     */
    public static void tintLayer(class_1011 image, String dyeId) {
        if (image == null || "none".equals(sanitizeDyeId(dyeId))) {
            return;
        }
        class_1767 color = class_1767.method_7793(dyeId, null);
        if (color == null) {
            return;
        }

        int rgb = color.method_7787();
        int dyeRed = rgb >> 16 & 0xFF;
        int dyeGreen = rgb >> 8 & 0xFF;
        int dyeBlue = rgb & 0xFF;

        // Image pixels are stored as ABGR; multiply each visible pixel's channels by the dye colour.
        for (int x = 0; x < image.method_4307(); x++) {
            for (int y = 0; y < image.method_4323(); y++) {
                int pixel = image.method_4315(x, y);
                int alpha = pixel >>> 24 & 0xFF;
                if (alpha == 0) {
                    continue;
                }
                // Each channel is scaled by dye/255, e.g. a channel of 200 under a dye channel of
                // 128 becomes 200*128/255 = 100; alpha is kept.
                int red = ((pixel & 0xFF) * dyeRed) / 255;
                int green = (((pixel >> 8) & 0xFF) * dyeGreen) / 255;
                int blue = (((pixel >> 16) & 0xFF) * dyeBlue) / 255;
                image.method_4305(x, y, (alpha << 24) | (blue << 16) | (green << 8) | red);
            }
        }
    }

    /**
     * Only 64x32 images are replaced; any other size, or null, comes back as the same object,
     * which callers check before closing.
     */
    public static class_1011 normalizeLayerImage(class_1011 image) {
        if (image == null || image.method_4307() != SKIN_WIDTH || image.method_4323() != LEGACY_SKIN_HEIGHT) {
            return image;
        }
        return convertLegacyLayer(image);
    }

    /**
     * The top 32 rows are copied unchanged and the new lower half starts empty.
     */
    private static class_1011 convertLegacyLayer(class_1011 image) {
        class_1011 converted = new class_1011(SKIN_WIDTH, SKIN_HEIGHT, true);
        for (int x = 0; x < SKIN_WIDTH; x++) {
            for (int y = 0; y < LEGACY_SKIN_HEIGHT; y++) {
                converted.method_4305(x, y, image.method_4315(x, y));
            }
        }

        // These copies come from the area at x 0..15, rows 16..31, shifted down by 32 rows, e.g.
        // the 4x4 block at (4,16) with offset (16,32) lands at (20,48).
        converted.method_4304(4, 16, 16, LEGACY_SKIN_HEIGHT, 4, 4, true, false);
        converted.method_4304(8, 16, 16, LEGACY_SKIN_HEIGHT, 4, 4, true, false);
        converted.method_4304(0, 20, 24, LEGACY_SKIN_HEIGHT, 4, 12, true, false);
        converted.method_4304(4, 20, 16, LEGACY_SKIN_HEIGHT, 4, 12, true, false);
        converted.method_4304(8, 20, 8, LEGACY_SKIN_HEIGHT, 4, 12, true, false);
        converted.method_4304(12, 20, 16, LEGACY_SKIN_HEIGHT, 4, 12, true, false);

        // The second group does the same from the area at x 40..55, with negative x offsets moving
        // blocks left, e.g. (44,16) with offset (-8,32) lands at (36,48).
        converted.method_4304(44, 16, -8, LEGACY_SKIN_HEIGHT, 4, 4, true, false);
        converted.method_4304(48, 16, -8, LEGACY_SKIN_HEIGHT, 4, 4, true, false);
        converted.method_4304(40, 20, 0, LEGACY_SKIN_HEIGHT, 4, 12, true, false);
        converted.method_4304(44, 20, -8, LEGACY_SKIN_HEIGHT, 4, 12, true, false);
        converted.method_4304(48, 20, -16, LEGACY_SKIN_HEIGHT, 4, 12, true, false);
        converted.method_4304(52, 20, -8, LEGACY_SKIN_HEIGHT, 4, 12, true, false);
        return converted;
    }

    /**
     * Any value that is not "none" and is not a name method_7793 recognizes falls back to "none".
     */
    private static String sanitizeDyeId(String dyeId) {
        if (dyeId == null || dyeId.isBlank()) {
            return "none";
        }
        String value = dyeId.trim().toLowerCase(java.util.Locale.ROOT);
        return "none".equals(value) || class_1767.method_7793(value, null) != null ? value : "none";
    }

    private static String sanitize(String value) {
        return value.toLowerCase(java.util.Locale.ROOT)
            .replace('/', '_')
            .replace('.', '_')
            .replace(':', '_');
    }
}
