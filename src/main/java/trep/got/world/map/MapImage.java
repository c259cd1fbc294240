/*
 * Loads a map image from the classpath once per resource path and keeps its pixels as a flat ARGB
 * array for lookups by x and z. Both load overloads go through a shared cache, so repeat calls
 * with the same path return the same instance. A missing, undecodable or unreadable resource
 * becomes an IllegalStateException. Pixel accessors do no bounds checks, and RoadMapHelper calls
 * contains before reading.
 */
package trep.got.world.map;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.minecraft.class_2960;

public final class MapImage {
    /**
     * Keyed by resource path string. computeIfAbsent loads each path at most once, even under
     * concurrent calls, and a load that throws leaves no entry, so a later call tries again.
     */
    private static final Map<String, MapImage> CACHE = new ConcurrentHashMap<>();

    private final int width;
    private final int height;
    /**
     * Row-major layout: row z starts at index z * width.
     */
    private final int[] argb;

    private MapImage(int width, int height, int[] argb) {
        this.width = width;
        this.height = height;
        this.argb = argb;
    }

    public static MapImage load(String resourcePath) {
        return CACHE.computeIfAbsent(resourcePath, MapImage::loadUnchecked);
    }

    public static MapImage load(class_2960 resourceId) {
        // Joins the identifier's two parts as assets/<first>/<second>, then goes through the
        // string-keyed cache.
        return load("assets/" + resourceId.method_12836() + "/" + resourceId.method_12832());
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public boolean contains(int x, int z) {
        return x >= 0 && z >= 0 && x < width && z < height;
    }

    public int argb(int x, int z) {
        return argb[indexOf(x, z)];
    }

    public int rgb(int x, int z) {
        return argb(x, z) & 0xFFFFFF;
    }

    public boolean isOpaque(int x, int z) {
        // Any nonzero alpha counts, so partly transparent pixels are opaque here.
        return ((argb(x, z) >>> 24) & 0xFF) > 0;
    }

    private int indexOf(int x, int z) {
        // Example: with width 3000, x 5 and z 2 give index 6005.
        return z * width + x;
    }

    private static MapImage loadUnchecked(String resourcePath) {
        try (InputStream stream = MapImage.class.getClassLoader().getResourceAsStream(resourcePath)) {
            if (stream == null) {
                throw new IllegalStateException("Missing map resource " + resourcePath);
            }

            BufferedImage image = ImageIO.read(stream);
            if (image == null) {
                throw new IllegalStateException("Failed to decode map resource " + resourcePath);
            }

            int width = image.getWidth();
            int height = image.getHeight();
            // With offset 0 and scansize width, getRGB fills a new array in the same row-major
            // order that indexOf expects, already in default ARGB form.
            int[] argb = image.getRGB(0, 0, width, height, null, 0, width);
            return new MapImage(width, height, argb);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to load map resource " + resourcePath, e);
        }
    }
}
