/*
 * Converts between world coordinates and pixels of a world map image and classifies map pixels by
 * colour. Image and colour-set loading is delegated to CastleOverlayDataLoader. Water tests sample
 * a chunk at nine points, and any pixel that is off the map, transparent, water-coloured or of an
 * unknown colour counts as water. mapColorOrigin finds the average pixel of one colour and maps it
 * back to a world position.
 */
package trep.got.registry;

import java.awt.image.BufferedImage;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_2338;

import org.jetbrains.annotations.Nullable;

import trep.got.registry.castle.overlay.CastleOverlayDataLoader;

final class CastleMapResourceHelper {
    private CastleMapResourceHelper() {
    }

    static BufferedImage loadImage(String resourcePath, ClassLoader classLoader) {
        return CastleOverlayDataLoader.loadImage(resourcePath, classLoader);
    }

    static Set<Integer> loadKnownMapBiomeColors(String dimensionPath, ClassLoader classLoader) {
        return CastleOverlayDataLoader.loadMapColors(dimensionPath, false, classLoader);
    }

    static Set<Integer> loadWaterMapColors(String dimensionPath, ClassLoader classLoader) {
        return CastleOverlayDataLoader.loadMapColors(dimensionPath, true, classLoader);
    }

    // Each map pixel covers 32 blocks; returns the centre of the pixel
    static class_2338 pixelToWorld(int pixelX, int pixelZ) {
        // Pixel 1500 is the map's origin cell: pixel 1500 gives world 16, and pixel 1501 gives
        // world 48.
        int worldX = (pixelX - 1500) * 32 + 16;
        int worldZ = (pixelZ - 1500) * 32 + 16;
        return new class_2338(worldX, 0, worldZ);
    }

    static int worldToMapPixel(int worldCoordinate) {
        // This is the inverse of pixelToWorld. 48000 is 1500 * 32, so world 0 to 31 maps to pixel
        // 1500. floorDiv rounds negatives down, so world -48001 gives pixel -1, which is off the
        // map.
        return Math.floorDiv(worldCoordinate + 48000, 32);
    }

    static boolean isWaterMapChunk(class_1923 chunkPos, BufferedImage worldMapImage, String worldMapPath,
            Set<Integer> knownMapBiomeColors, Set<Integer> waterMapColors, ClassLoader classLoader) {
        // Samples the first block, the block eight in and the last block on each axis, nine points
        // in all. The chunk is water if any one of them is.
        int[] sampleXs = {chunkPos.method_8326(), chunkPos.method_8326() + 8, chunkPos.method_8327()};
        int[] sampleZs = {chunkPos.method_8328(), chunkPos.method_8328() + 8, chunkPos.method_8329()};
        for (int sampleX : sampleXs) {
            for (int sampleZ : sampleZs) {
                int pixelX = worldToMapPixel(sampleX);
                int pixelZ = worldToMapPixel(sampleZ);
                if (isWaterMapPixel(pixelX, pixelZ, worldMapImage, worldMapPath, knownMapBiomeColors, waterMapColors, classLoader)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean isWaterMapPixel(int pixelX, int pixelZ, BufferedImage worldMapImage, String worldMapPath,
            Set<Integer> knownMapBiomeColors, Set<Integer> waterMapColors, ClassLoader classLoader) {
        // When no image is passed, the map is loaded again on every call.
        BufferedImage image = worldMapImage != null ? worldMapImage : loadImage(worldMapPath, classLoader);
        // Pixels outside the image count as water, so chunks beyond the map edge are never treated
        // as land.
        if (pixelX < 0 || pixelZ < 0 || pixelX >= image.getWidth() || pixelZ >= image.getHeight()) {
            return true;
        }
        int argb = image.getRGB(pixelX, pixelZ);
        if ((argb >>> 24) == 0) {
            return true;
        }
        // The alpha byte is masked off because the colour sets are compared as plain RGB values.
        int color = argb & 0x00FFFFFF;
        if (waterMapColors.contains(color)) {
            return true;
        }
        // Only opaque pixels with a known colour that is not water count as land.
        return !knownMapBiomeColors.contains(color);
    }

    @Nullable
    static class_2338 mapColorOrigin(int targetColor, BufferedImage worldMapImage, String worldMapPath, ClassLoader classLoader) {
        BufferedImage image = worldMapImage != null ? worldMapImage : loadImage(worldMapPath, classLoader);
        // Long sums avoid overflow when many pixels match on a large image.
        long sumX = 0L;
        long sumZ = 0L;
        int count = 0;
        for (int pixelX = 0; pixelX < image.getWidth(); pixelX++) {
            for (int pixelZ = 0; pixelZ < image.getHeight(); pixelZ++) {
                int argb = image.getRGB(pixelX, pixelZ);
                if ((argb >>> 24) == 0 || (argb & 0x00FFFFFF) != targetColor) {
                    continue;
                }
                sumX += pixelX;
                sumZ += pixelZ;
                count++;
            }
        }
        if (count <= 0) {
            return null;
        }
        // The mean is rounded to the nearest pixel before converting: pixels at X 10 and 13
        // average 11.5, which rounds to 12.
        return pixelToWorld(Math.toIntExact(Math.round((double)sumX / (double)count)),
                Math.toIntExact(Math.round((double)sumZ / (double)count)));
    }
}
