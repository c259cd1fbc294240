/*
 * Decides whether a point on the map image lies on a road, where a road pixel is any
 * non-transparent pixel whose RGB equals a given colour. Every test has a MapImage overload and a
 * BufferedImage overload with the same logic. World block coordinates are scaled to pixel
 * coordinates, and the pixel under the point is checked. If that pixel is not road, the four 2x2
 * windows around it are searched for two road pixels that meet only at a corner. The point then
 * counts as road if it lies within a radius of the segment joining their centres.
 */
package trep.got.world.map;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public final class RoadMapHelper {
    /**
     * The radius is in pixels, so 0.24 pixel is about 7.7 blocks at 32 blocks per pixel.
     */
    public static final double DEFAULT_DIAGONAL_RADIUS_PIXELS = 0.24D;

    private RoadMapHelper() {
    }

    /**
     * Out-of-range pixels are never road, so neighbour checks at the image edges need no bounds
     * logic of their own. roadColor is compared with the low 24 bits only, so it must be given as
     * 0xRRGGBB with no alpha.
     */
    public static boolean isRoadPixel(MapImage image, int pixelX, int pixelZ, int roadColor) {
        if (!image.contains(pixelX, pixelZ)) {
            return false;
        }

        int argb = image.argb(pixelX, pixelZ);
        return argb >>> 24 != 0 && (argb & 0xFFFFFF) == roadColor;
    }

    /**
     * getRGB returns default ARGB, so the alpha and colour tests read the same fields as in the
     * MapImage overload.
     */
    public static boolean isRoadPixel(BufferedImage image, int pixelX, int pixelZ, int roadColor) {
        if (pixelX < 0 || pixelZ < 0 || pixelX >= image.getWidth() || pixelZ >= image.getHeight()) {
            return false;
        }

        int argb = image.getRGB(pixelX, pixelZ);
        if (argb >>> 24 == 0) {
            return false;
        }

        return (argb & 0xFFFFFF) == roadColor;
    }

    public static boolean isRoadAtPixelPosition(
            MapImage image,
            double pixelX,
            double pixelZ,
            int roadColor,
            double diagonalRadiusPixels
    ) {
        // floor rather than a plain cast, so a negative fraction goes to the lower pixel: -0.3
        // gives -1, not 0.
        int basePixelX = (int) Math.floor(pixelX);
        int basePixelZ = (int) Math.floor(pixelZ);

        if (isRoadPixel(image, basePixelX, basePixelZ, roadColor)) {
            return true;
        }

        // Road pixels that only touch at a corner still count as road along the line between their centres.
        for (int sampleZ = basePixelZ - 1; sampleZ <= basePixelZ; sampleZ++) {
            // Top-left corners at base-1 and base on each axis give the four 2x2 windows that
            // contain the base pixel.
            for (int sampleX = basePixelX - 1; sampleX <= basePixelX; sampleX++) {
                // Example: base pixel (10,10) is not road, while (10,9) and (11,10) are road and
                // (11,9) is not. The window at sampleX 10, sampleZ 9 links (10.5,9.5) to
                // (11.5,10.5). For the point (10.9,10.1) the projection is 0.5, the closest point
                // is (11.0,10.0), and the distance is about 0.141, which is within 0.24, so the
                // point counts as road.
                if (hasNorthWestSouthEastConnection(image, sampleX, sampleZ, roadColor)
                        && distanceToSegment(pixelX, pixelZ, sampleX + 0.5D, sampleZ + 0.5D, sampleX + 1.5D, sampleZ + 1.5D)
                        <= diagonalRadiusPixels) {
                    return true;
                }

                // The other diagonal of the same window runs from the top-right centre to the
                // bottom-left centre.
                if (hasNorthEastSouthWestConnection(image, sampleX, sampleZ, roadColor)
                        && distanceToSegment(pixelX, pixelZ, sampleX + 1.5D, sampleZ + 0.5D, sampleX + 0.5D, sampleZ + 1.5D)
                        <= diagonalRadiusPixels) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same search as the MapImage overload, reading pixels straight from the BufferedImage.
     */
    public static boolean isRoadAtPixelPosition(
            BufferedImage image,
            double pixelX,
            double pixelZ,
            int roadColor,
            double diagonalRadiusPixels
    ) {
        int basePixelX = (int) Math.floor(pixelX);
        int basePixelZ = (int) Math.floor(pixelZ);

        if (isRoadPixel(image, basePixelX, basePixelZ, roadColor)) {
            return true;
        }

        // Road pixels that only touch at a corner still count as road along the line between their centres.
        for (int sampleZ = basePixelZ - 1; sampleZ <= basePixelZ; sampleZ++) {
            for (int sampleX = basePixelX - 1; sampleX <= basePixelX; sampleX++) {
                if (hasNorthWestSouthEastConnection(image, sampleX, sampleZ, roadColor)
                        && distanceToSegment(pixelX, pixelZ, sampleX + 0.5D, sampleZ + 0.5D, sampleX + 1.5D, sampleZ + 1.5D)
                        <= diagonalRadiusPixels) {
                    return true;
                }

                if (hasNorthEastSouthWestConnection(image, sampleX, sampleZ, roadColor)
                        && distanceToSegment(pixelX, pixelZ, sampleX + 1.5D, sampleZ + 0.5D, sampleX + 0.5D, sampleZ + 1.5D)
                        <= diagonalRadiusPixels) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isRoadAtWorldBlock(MapImage image, int worldX, int worldZ, int roadColor, double diagonalRadiusPixels) {
        // Uses the block centre (+0.5), divides by 32 blocks per pixel and shifts by 1500 so that
        // block 0 lands at the map centre. Example: worldX -16 gives -15.5 / 32 + 1500 =
        // 1499.515625, which falls in pixel 1499.
        double pixelX = ((double) worldX + 0.5D) / GotMapConfig.BLOCKS_PER_PIXEL + GotMapConfig.HALF_MAP_PIXELS;
        double pixelZ = ((double) worldZ + 0.5D) / GotMapConfig.BLOCKS_PER_PIXEL + GotMapConfig.HALF_MAP_PIXELS;
        return isRoadAtPixelPosition(image, pixelX, pixelZ, roadColor, diagonalRadiusPixels);
    }

    public static boolean isRoadAtWorldBlock(BufferedImage image, int worldX, int worldZ, int roadColor, double diagonalRadiusPixels) {
        double pixelX = ((double) worldX + 0.5D) / GotMapConfig.BLOCKS_PER_PIXEL + GotMapConfig.HALF_MAP_PIXELS;
        double pixelZ = ((double) worldZ + 0.5D) / GotMapConfig.BLOCKS_PER_PIXEL + GotMapConfig.HALF_MAP_PIXELS;
        return isRoadAtPixelPosition(image, pixelX, pixelZ, roadColor, diagonalRadiusPixels);
    }

    /**
     * Visits each 2x2 window once by its top-left pixel, stopping one short of the last row and
     * column so the +1 neighbours stay inside the image. For a north-east to south-west link the
     * start is the upper-right pixel. The result is unmodifiable, and it is empty when there are
     * no corner links or when the image is narrower or shorter than 2 pixels.
     */
    public static List<DiagonalConnection> collectDiagonalConnections(MapImage image, int roadColor) {
        List<DiagonalConnection> connections = new ArrayList<>();

        for (int pixelZ = 0; pixelZ < image.height() - 1; pixelZ++) {
            for (int pixelX = 0; pixelX < image.width() - 1; pixelX++) {
                if (hasNorthWestSouthEastConnection(image, pixelX, pixelZ, roadColor)) {
                    connections.add(new DiagonalConnection(pixelX, pixelZ, pixelX + 1, pixelZ + 1));
                }

                if (hasNorthEastSouthWestConnection(image, pixelX, pixelZ, roadColor)) {
                    connections.add(new DiagonalConnection(pixelX + 1, pixelZ, pixelX, pixelZ + 1));
                }
            }
        }

        return List.copyOf(connections);
    }

    /**
     * True only when top-left and bottom-right are road and both other cells are not. A pair that
     * also shares an edge neighbour, or a full 2x2 road block, gives no diagonal link.
     */
    private static boolean hasNorthWestSouthEastConnection(MapImage image, int pixelX, int pixelZ, int roadColor) {
        return isRoadPixel(image, pixelX, pixelZ, roadColor)
                && isRoadPixel(image, pixelX + 1, pixelZ + 1, roadColor)
                && !isRoadPixel(image, pixelX + 1, pixelZ, roadColor)
                && !isRoadPixel(image, pixelX, pixelZ + 1, roadColor);
    }

    private static boolean hasNorthWestSouthEastConnection(BufferedImage image, int pixelX, int pixelZ, int roadColor) {
        return isRoadPixel(image, pixelX, pixelZ, roadColor)
                && isRoadPixel(image, pixelX + 1, pixelZ + 1, roadColor)
                && !isRoadPixel(image, pixelX + 1, pixelZ, roadColor)
                && !isRoadPixel(image, pixelX, pixelZ + 1, roadColor);
    }

    /**
     * Mirror case: top-right and bottom-left are road, and top-left and bottom-right are not.
     */
    private static boolean hasNorthEastSouthWestConnection(MapImage image, int pixelX, int pixelZ, int roadColor) {
        return isRoadPixel(image, pixelX + 1, pixelZ, roadColor)
                && isRoadPixel(image, pixelX, pixelZ + 1, roadColor)
                && !isRoadPixel(image, pixelX, pixelZ, roadColor)
                && !isRoadPixel(image, pixelX + 1, pixelZ + 1, roadColor);
    }

    private static boolean hasNorthEastSouthWestConnection(BufferedImage image, int pixelX, int pixelZ, int roadColor) {
        return isRoadPixel(image, pixelX + 1, pixelZ, roadColor)
                && isRoadPixel(image, pixelX, pixelZ + 1, roadColor)
                && !isRoadPixel(image, pixelX, pixelZ, roadColor)
                && !isRoadPixel(image, pixelX + 1, pixelZ + 1, roadColor);
    }

    /**
     * Projects the point onto the segment and clamps the parameter to 0..1, so a point past an end
     * is measured to that end, then returns the Euclidean distance.
     */
    private static double distanceToSegment(
            double pointX,
            double pointZ,
            double startX,
            double startZ,
            double endX,
            double endZ
    ) {
        double deltaX = endX - startX;
        double deltaZ = endZ - startZ;
        double lengthSquared = deltaX * deltaX + deltaZ * deltaZ;
        // A near-zero-length segment is treated as a single point to avoid dividing by almost
        // zero. Callers here always pass diagonal segments with squared length 2.
        if (lengthSquared <= 1.0e-6D) {
            return Math.hypot(pointX - startX, pointZ - startZ);
        }

        double projection = ((pointX - startX) * deltaX + (pointZ - startZ) * deltaZ) / lengthSquared;
        double clamped = Math.max(0.0D, Math.min(1.0D, projection));
        double closestX = startX + deltaX * clamped;
        double closestZ = startZ + deltaZ * clamped;
        return Math.hypot(pointX - closestX, pointZ - closestZ);
    }

    /**
     * Pixel coordinates of two road pixels joined only at a corner.
     */
    public record DiagonalConnection(int startPixelX, int startPixelZ, int endPixelX, int endPixelZ) {
    }
}
