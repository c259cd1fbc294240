/*
 * Turns skin images, read from resources or produced by a caller's supplier, into registered
 * dynamic textures and skin records, keeping one cached result per namespace, image key and model.
 * resolve and resolveComposite build the cache key and run load or loadComposite once per key.
 * Both pass the image to registerLoadedSkin, which runs remapSkin and registers the result under a
 * generated id. Images that are not 64 wide and 32 or 64 tall give the caller's fallback, as does
 * a failed read.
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
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8685;

import trep.got.GotMod;

@Environment(EnvType.CLIENT)
public final class CustomPlayerSkinResolver {
    private static final int SKIN_WIDTH = 64;
    private static final int SKIN_HEIGHT = 64;
    private static final int LEGACY_SKIN_HEIGHT = 32;
    /**
     * Shared across threads; computeIfAbsent runs each loader once per key, and a fallback
     * returned after a failure is cached too, so that key is not loaded again.
     */
    private static final Map<String, class_8685> LOADED_SKINS = new ConcurrentHashMap<>();

    private CustomPlayerSkinResolver() {
    }

    public static class_8685 resolve(
            class_310 client,
            class_2960 texture,
            boolean usesSlimModel,
            class_8685 fallback,
            String cacheNamespace) {
        // A null texture returns the fallback without touching the cache.
        if (texture == null) {
            return fallback;
        }
        // Example: namespace "a", texture "foo:bar.png" and a slim model give
        // "a|foo:bar.png|true", so slim and wide versions are cached apart.
        String cacheKey = cacheNamespace + "|" + texture + "|" + usesSlimModel;
        return LOADED_SKINS.computeIfAbsent(
                cacheKey,
                ignored -> load(client, texture, usesSlimModel, fallback, cacheNamespace));
    }

    public static class_8685 resolveComposite(
            class_310 client,
            String compositeKey,
            boolean usesSlimModel,
            class_8685 fallback,
            String cacheNamespace,
            NativeImageSupplier supplier) {
        // A null or blank key, or a missing supplier, returns the fallback without caching it.
        if (compositeKey == null || compositeKey.isBlank() || supplier == null) {
            return fallback;
        }
        String cacheKey = cacheNamespace + "|" + compositeKey + "|" + usesSlimModel;
        return LOADED_SKINS.computeIfAbsent(
                cacheKey,
                ignored -> loadComposite(client, compositeKey, usesSlimModel, fallback, cacheNamespace, supplier));
    }

    private static class_8685 load(
            class_310 client,
            class_2960 texture,
            boolean usesSlimModel,
            class_8685 fallback,
            String cacheNamespace) {
        // Try-with-resources closes the stream whether decoding succeeds or throws.
        try (InputStream input = client.method_1478().open(texture)) {
            class_1011 image = class_1011.method_4309(input);
            // The id path is the texture's namespace plus its path with slashes and dots turned
            // into underscores, e.g. "foo:skins/bar.png" gives "foo/skins_bar_png".
            return registerLoadedSkin(client, texture.toString(),
                    texture.method_12836() + "/" + texture.method_12832().replace('/', '_').replace('.', '_'),
                    image,
                    usesSlimModel,
                    fallback,
                    cacheNamespace);
        } catch (IOException e) {
            GotMod.LOGGER.warn("Failed to load player skin {}", texture, e);
            return fallback;
        }
    }

    private static class_8685 loadComposite(
            class_310 client,
            String compositeKey,
            boolean usesSlimModel,
            class_8685 fallback,
            String cacheNamespace,
            NativeImageSupplier supplier) {
        try {
            class_1011 image = supplier.load();
            // A null image from the supplier is treated as having no skin.
            if (image == null) {
                return fallback;
            }
            return registerLoadedSkin(
                    client,
                    compositeKey,
                    sanitize(compositeKey),
                    image,
                    usesSlimModel,
                    fallback,
                    cacheNamespace);
        } catch (IOException e) {
            GotMod.LOGGER.warn("Failed to load composite player skin {}", compositeKey, e);
            return fallback;
        }
    }

    /**
     * Registers the remapped image under agob:<cacheNamespace>/<slim|wide>/<dynamicKey> and
     * returns a skin record for it whose model type follows usesSlimModel; a rejected image gives
     * the fallback and registers nothing.
     */
    private static class_8685 registerLoadedSkin(
            class_310 client,
            String logKey,
            String dynamicKey,
            class_1011 image,
            boolean usesSlimModel,
            class_8685 fallback,
            String cacheNamespace) {
        class_1011 remappedImage = remapSkin(logKey, image);
        if (remappedImage == null) {
            return fallback;
        }

        String modelKey = usesSlimModel ? "slim" : "wide";
        class_2960 dynamicTexture = class_2960.method_60655("agob", cacheNamespace + "/" + modelKey + "/" + dynamicKey);
        client.method_1531().method_4616(dynamicTexture, new class_1043(remappedImage));
        return new class_8685(
                dynamicTexture,
                "",
                null,
                null,
                usesSlimModel ? class_8685.class_7920.field_41122 : class_8685.class_7920.field_41123,
                true);
    }

    /**
     * Closes the given image when it rejects or converts it, so callers must use only the returned
     * image; a 64x64 input is changed in place and returned.
     */
    private static class_1011 remapSkin(String textureKey, class_1011 image) {
        int width = image.method_4307();
        int height = image.method_4323();
        if (width != SKIN_WIDTH || (height != LEGACY_SKIN_HEIGHT && height != SKIN_HEIGHT)) {
            GotMod.LOGGER.warn("Ignoring custom player skin {} with unsupported size {}x{}", textureKey, width, height);
            image.close();
            return null;
        }

        if (height == SKIN_HEIGHT) {
            // Forces the base-layer regions opaque: x 0-32 by y 0-16, x 0-64 by y 16-32, and x
            // 16-48 by y 48-64.
            stripAlpha(image, 0, 0, 32, 16);
            stripAlpha(image, 0, 16, 64, 32);
            stripAlpha(image, 16, 48, 48, 64);
            return image;
        }

        // Legacy 64x32 skin: expand to 64x64 and mirror the arm and leg into the new lower half
        class_1011 converted = new class_1011(SKIN_WIDTH, SKIN_HEIGHT, true);
        // Copies the old 64x32 pixels into the top half of the new image.
        converted.method_4317(image);
        image.close();

        // Sets the whole lower half (y 32-64) to 0, so any area not copied below stays fully
        // transparent.
        converted.method_4326(0, 32, 64, 32, 0);
        // Each call copies a rectangle by an offset and mirrors it horizontally; here the 4x4
        // block at (4,16) moves by (16,32) to (20,48).
        converted.method_4304(4, 16, 16, 32, 4, 4, true, false);
        converted.method_4304(8, 16, 16, 32, 4, 4, true, false);
        converted.method_4304(0, 20, 24, 32, 4, 12, true, false);
        converted.method_4304(4, 20, 16, 32, 4, 12, true, false);
        converted.method_4304(8, 20, 8, 32, 4, 12, true, false);
        converted.method_4304(12, 20, 16, 32, 4, 12, true, false);
        // Negative offsets shift left: the block at (44,16) moved by (-8,32) lands at (36,48).
        converted.method_4304(44, 16, -8, 32, 4, 4, true, false);
        converted.method_4304(48, 16, -8, 32, 4, 4, true, false);
        converted.method_4304(40, 20, 0, 32, 4, 12, true, false);
        converted.method_4304(44, 20, -8, 32, 4, 12, true, false);
        converted.method_4304(48, 20, -16, 32, 4, 12, true, false);
        converted.method_4304(52, 20, -8, 32, 4, 12, true, false);

        stripAlpha(converted, 0, 0, 32, 16);
        // The region x 32-64 by y 0-32 is made transparent only if all of it is opaque; otherwise
        // it keeps its pixels as they are.
        stripColor(converted, 32, 0, 64, 32);
        stripAlpha(converted, 0, 16, 64, 32);
        stripAlpha(converted, 16, 48, 48, 64);
        return converted;
    }

    /**
     * Returns at the first pixel with alpha under 128, leaving the region untouched; only if no
     * pixel is below 128 does it zero the alpha of every pixel and keep the RGB.
     */
    private static void stripColor(class_1011 image, int minX, int minY, int maxX, int maxY) {
        for (int x = minX; x < maxX; x++) {
            for (int y = minY; y < maxY; y++) {
                int color = image.method_4315(x, y);
                if ((color >> 24 & 0xFF) < 128) {
                    return;
                }
            }
        }

        for (int x = minX; x < maxX; x++) {
            for (int y = minY; y < maxY; y++) {
                image.method_4305(x, y, image.method_4315(x, y) & 0x00FFFFFF);
            }
        }
    }

    /**
     * Sets alpha to 255 on every pixel in the half-open region and keeps the RGB.
     */
    private static void stripAlpha(class_1011 image, int minX, int minY, int maxX, int maxY) {
        for (int x = minX; x < maxX; x++) {
            for (int y = minY; y < maxY; y++) {
                image.method_4305(x, y, image.method_4315(x, y) | 0xFF000000);
            }
        }
    }

    /**
     * Lowercases the key and turns separators, dots and spaces into underscores, e.g.
     * "Shirt:Blue|Wool" becomes "shirt_blue_wool".
     */
    private static String sanitize(String value) {
        return value.toLowerCase(Locale.ROOT)
                .replace(':', '_')
                .replace('|', '_')
                .replace('/', '_')
                .replace('\\', '_')
                .replace('.', '_')
                .replace(' ', '_');
    }

    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    public interface NativeImageSupplier {
        class_1011 load() throws IOException;
    }
}
