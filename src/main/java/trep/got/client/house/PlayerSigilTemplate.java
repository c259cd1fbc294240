/*
 * Loads the blank sigil image once, marks which pixels can be painted, and builds sigil images by
 * writing a caller's colour list onto those pixels. resolve fills a single static cache that every
 * public method reads, so the first call does resource I/O and later calls reuse its arrays.
 * Paintable pixels are numbered 0, 1, 2 and so on, scanning rows top to bottom and each row left
 * to right. That numbering ties the colour array index used by createImage to the position
 * drawableColorIndex reports for a pixel.
 */
package trep.got.client.house;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_2960;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class PlayerSigilTemplate {
    public static final class_2960 BASE_TEXTURE = class_2960.method_60655("agob", "textures/ui/sigil/sigil_blank.png");

    private static CachedTemplate cachedTemplate;

    private PlayerSigilTemplate() {
    }

    public static int drawablePixelCount(class_310 client) {
        return resolve(client).drawableIndices().length;
    }

    public static int width(class_310 client) {
        return resolve(client).width();
    }

    public static int height(class_310 client) {
        return resolve(client).height();
    }

    /**
     * Returns the pixel's place in the paintable sequence, or -1 when it lies outside the image or
     * is not paintable; with width 32, pixel (3,1) reads slot 35.
     */
    public static int drawableColorIndex(class_310 client, int x, int y) {
        CachedTemplate template = resolve(client);
        if (x < 0 || y < 0 || x >= template.width() || y >= template.height()) {
            return -1;
        }

        return template.drawableOrderByPixelIndex()[x + y * template.width()];
    }

    public static class_1011 createImage(class_310 client, int[] sigilColors) throws IOException {
        CachedTemplate template = resolve(client);
        class_1011 image = new class_1011(template.width(), template.height(), true);
        // The whole template is copied first, so pixels that are not painted keep their template
        // colour.
        for (int index = 0; index < template.basePixels().length; index++) {
            int x = index % template.width();
            int y = index / template.width();
            image.method_4305(x, y, template.basePixels()[index]);
        }

        int[] drawableIndices = template.drawableIndices();
        // Stops at the shorter array, so extra colours are ignored and missing ones leave the
        // template pixel.
        for (int i = 0; i < drawableIndices.length && i < sigilColors.length; i++) {
            int color = sigilColors[i];
            // A zero colour leaves the template pixel unchanged.
            if (color == 0) {
                continue;
            }
            int pixelIndex = drawableIndices[i];
            int x = pixelIndex % template.width();
            int y = pixelIndex / template.width();
            // Colours arrive as ARGB and are reordered before writing.
            image.method_4305(x, y, argbToNativeColor(color));
        }
        return image;
    }

    private static CachedTemplate resolve(class_310 client) {
        // Nothing in this class resets the cache once set, so the template resource is read at
        // most once after a successful load.
        if (cachedTemplate != null) {
            return cachedTemplate;
        }

        try (InputStream stream = client.method_1478().open(BASE_TEXTURE)) {
            try (class_1011 image = class_1011.method_4309(stream)) {
                int width = image.method_4307();
                int height = image.method_4323();
                int[] basePixels = new int[width * height];
                // Sized for the case where every pixel is paintable, then trimmed to drawableCount
                // below.
                int[] drawableScratch = new int[width * height];
                int[] drawableOrderByPixelIndex = new int[width * height];
                Arrays.fill(drawableOrderByPixelIndex, -1);
                int drawableCount = 0;

                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int index = x + y * width;
                        int color = image.method_4315(x, y);
                        basePixels[index] = color;
                        if (isDrawable(color)) {
                            drawableScratch[drawableCount++] = index;
                            // Links both ways: if the first two paintable pixels sit at indices 5
                            // and 9, drawableScratch holds 5 and 9 and drawableOrderByPixelIndex
                            // gives them 0 and 1.
                            drawableOrderByPixelIndex[index] = drawableCount - 1;
                        }
                    }
                }

                int[] drawableIndices = new int[drawableCount];
                System.arraycopy(drawableScratch, 0, drawableIndices, 0, drawableCount);
                cachedTemplate = new CachedTemplate(width, height, basePixels, drawableIndices, drawableOrderByPixelIndex);
                return cachedTemplate;
            }
        } catch (IOException exception) {
            // No cache is stored on failure, so the next call tries the load again.
            throw new IllegalStateException("Failed to load player sigil template", exception);
        }
    }

    /**
     * Near-white and mostly opaque: alpha at least 200 and each colour channel at least 240;
     * 0xFFF5F5F5 qualifies, 0xFFEEEEEE does not because 0xEE is 238.
     */
    private static boolean isDrawable(int argb) {
        int alpha = (argb >>> 24) & 0xFF;
        int red = (argb >>> 16) & 0xFF;
        int green = (argb >>> 8) & 0xFF;
        int blue = argb & 0xFF;
        return alpha >= 200 && red >= 240 && green >= 240 && blue >= 240;
    }

    private static int argbToNativeColor(int argb) {
        int alpha = (argb >>> 24) & 0xFF;
        int red = (argb >>> 16) & 0xFF;
        int green = (argb >>> 8) & 0xFF;
        int blue = argb & 0xFF;
        // Swaps red and blue and keeps alpha and green: 0xFF112233 becomes 0xFF332211.
        return (alpha << 24) | (blue << 16) | (green << 8) | red;
    }

    @Environment(EnvType.CLIENT)
    private record CachedTemplate(
            int width,
            int height,
            int[] basePixels,
            int[] drawableIndices,
            int[] drawableOrderByPixelIndex
    ) {
    }
}
