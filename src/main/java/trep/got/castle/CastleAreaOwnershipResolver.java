/*
 * Works out which castle, if any, owns a world position by dividing the land of a bundled area map
 * image into regions. Each castle's banner position is mapped to a pixel and snapped to the
 * nearest non-transparent pixel, which becomes that castle's seed. Contiguous pixels of one RGB
 * color are then flood-filled as a region. Each region goes to the seed inside it, to the nearest
 * of several seeds inside it, or, when none lies inside, to the nearest seed whose own pixel has
 * that color. The per-pixel owner table lives in one static cache that is rebuilt only when the
 * hash of the castle list changes, and lookups read it through the same world-to-pixel mapping.
 */
package trep.got.castle;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;

import trep.got.GotMod;

public final class CastleAreaOwnershipResolver {
    private static final String MAP_AREAS_RESOURCE = "assets/agob/map_areas.png";
    /**
     * Largest square-ring radius, in pixels, searched around a banner pixel for land before that
     * castle is left without a seed.
     */
    private static final int SEARCH_RADIUS = 96;
    /**
     * Static and not keyed by world, so every call shares it whatever world is passed; it is
     * replaced whole on each rebuild and carries the signature it was built for.
     */
    private static CachedOwnership cachedOwnership;

    private CastleAreaOwnershipResolver() {
    }

    @Nullable
    public static CastleInstance findCastleAt(class_3218 world, class_2338 pos) {
        // Null here means the map image could not be loaded, so every position then reads as
        // unowned.
        CachedOwnership ownership = getOrBuild(world);
        if (ownership == null) {
            return null;
        }

        return ownership.findCastleAt(pos);
    }

    public static boolean isOwnedArea(class_3218 world, class_2338 pos) {
        return findCastleAt(world, pos) != null;
    }

    @Nullable
    private static CachedOwnership getOrBuild(class_3218 world) {
        CastleWorldState state = CastleWorldState.get(world);
        // The signature covers the id, both banner coordinates and the owner kingdom of every
        // castle, so adding, removing, moving or reassigning a castle almost always changes it and
        // triggers a rebuild; other castle data does not.
        int signature = computeSignature(state.getAll());
        if (cachedOwnership != null && cachedOwnership.signature == signature) {
            return cachedOwnership;
        }

        // The image is read from the classpath again on each rebuild; on failure the old cache is
        // left in place but not returned, so the next call retries the load.
        BufferedImage areasImage = loadAreasImage();
        if (areasImage == null) {
            return null;
        }

        CachedOwnership rebuilt = rebuild(state.getAll(), areasImage, signature);
        cachedOwnership = rebuilt;
        return rebuilt;
    }

    /**
     * A rolling hash with multiplier 31, so it depends on the order in which getAll yields
     * castles: the same castles in another order can give a different signature and a rebuild.
     */
    private static int computeSignature(Collection<CastleInstance> castles) {
        int hash = 1;
        for (CastleInstance castle : castles) {
            hash = 31 * hash + castle.getId().hashCode();
            hash = 31 * hash + castle.getBannerPos().method_10263();
            hash = 31 * hash + castle.getBannerPos().method_10260();
            hash = 31 * hash + castle.getOwnerKingdomId().hashCode();
        }

        return hash;
    }

    @Nullable
    private static BufferedImage loadAreasImage() {
        // getResourceAsStream returns null rather than throwing for a missing path, hence the
        // separate check; ImageIO.read can also return null for an unrecognised format, which
        // getOrBuild treats like a missing file.
        try (InputStream stream = CastleAreaOwnershipResolver.class.getClassLoader().getResourceAsStream(MAP_AREAS_RESOURCE)) {
            if (stream == null) {
                GotMod.LOGGER.warn("Failed to load castle ownership map resource {}", MAP_AREAS_RESOURCE);
                return null;
            }

            return ImageIO.read(stream);
        } catch (IOException exception) {
            GotMod.LOGGER.warn("Failed to decode castle ownership map resource {}", MAP_AREAS_RESOURCE, exception);
            return null;
        }
    }

    /**
     * Ownership is one short per pixel in row-major order, with -1 meaning unowned; the visited
     * array is shared by all fills, so each land pixel is filled exactly once.
     */
    private static CachedOwnership rebuild(Collection<CastleInstance> castles, BufferedImage areasImage, int signature) {
        List<CastleSeed> seeds = buildSeeds(castles, areasImage);
        int width = areasImage.getWidth();
        int height = areasImage.getHeight();
        short[] ownershipByPixel = new short[width * height];
        Arrays.fill(ownershipByPixel, (short) -1);
        // With no seeds every pixel stays -1 and the castle list is empty, so each lookup returns
        // null.
        if (seeds.isEmpty()) {
            return new CachedOwnership(signature, width, height, ownershipByPixel, List.of());
        }

        boolean[] visited = new boolean[width * height];
        Map<Integer, List<CastleSeed>> seedsByPixel = indexSeedsByPixel(seeds, width);
        Map<Integer, List<CastleSeed>> seedsByRegion = indexSeedsByRegion(seeds);
        // Row-major scan: each unvisited land pixel starts a new fill, which marks its whole
        // region visited so later pixels of that region are skipped.
        for (int z = 0; z < height; z++) {
            for (int x = 0; x < width; x++) {
                int startIndex = indexOf(x, z, width);
                int color = areasImage.getRGB(x, z);
                if (visited[startIndex] || !isLandPixel(color)) {
                    continue;
                }

                fillComponent(areasImage, ownershipByPixel, visited, seedsByPixel, seedsByRegion, x, z, width, height);
            }
        }

        // Seed indices were handed out in list order, so a castle's position in this list equals
        // the short stored in the table.
        List<CastleInstance> castlesByIndex = seeds.stream().map(CastleSeed::castle).toList();
        return new CachedOwnership(signature, width, height, ownershipByPixel, castlesByIndex);
    }

    /**
     * Castles with no land pixel within the search radius are skipped without using up an index,
     * so indices stay dense: with three castles where the second finds no land, the other two get
     * 0 and 1.
     */
    private static List<CastleSeed> buildSeeds(Collection<CastleInstance> castles, BufferedImage areasImage) {
        List<CastleSeed> seeds = new ArrayList<>();
        short castleIndex = 0;
        for (CastleInstance castle : castles) {
            int initialX = worldToPixel(castle.getBannerPos().method_10263(), areasImage.getWidth());
            int initialZ = worldToPixel(castle.getBannerPos().method_10260(), areasImage.getHeight());
            PixelMatch match = findNearestLandPixel(areasImage, initialX, initialZ);
            if (match == null) {
                continue;
            }

            short seedIndex = castleIndex++;
            seeds.add(new CastleSeed(castle, seedIndex, match.x(), match.z(), match.color()));
        }

        return List.copyOf(seeds);
    }

    // Flood-fills one same-colored land region and assigns its pixels to the castle(s) seeded in it.
    private static void fillComponent(
        BufferedImage areasImage,
        short[] ownershipByPixel,
        boolean[] visited,
        Map<Integer, List<CastleSeed>> seedsByPixel,
        Map<Integer, List<CastleSeed>> seedsByRegion,
        int startX,
        int startZ,
        int width,
        int height
    ) {
        // Regions are compared on RGB only, so pixels that differ just in their non-zero alpha
        // still join one region.
        int regionColor = rgb(areasImage.getRGB(startX, startZ));
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        List<Integer> pixels = new ArrayList<>();
        // Keyed by castle id, so a castle seeded twice in one region counts once; insertion
        // follows the breadth-first visit order, which later decides ties.
        Map<String, CastleSeed> componentSeeds = new LinkedHashMap<>();
        int startIndex = indexOf(startX, startZ, width);
        queue.add(startIndex);
        // Marking on enqueue rather than on dequeue stops a pixel from being queued twice by two
        // neighbours.
        visited[startIndex] = true;

        while (!queue.isEmpty()) {
            int pixelIndex = queue.removeFirst();
            pixels.add(pixelIndex);

            List<CastleSeed> seedsAtPixel = seedsByPixel.get(pixelIndex);
            if (seedsAtPixel != null) {
                for (CastleSeed seed : seedsAtPixel) {
                    componentSeeds.putIfAbsent(seed.castle().getId(), seed);
                }
            }

            int x = pixelIndex % width;
            int z = pixelIndex / width;
            // Four-way connectivity, so two regions touching only diagonally stay separate.
            visitNeighbor(areasImage, visited, queue, width, height, x + 1, z, regionColor);
            visitNeighbor(areasImage, visited, queue, width, height, x - 1, z, regionColor);
            visitNeighbor(areasImage, visited, queue, width, height, x, z + 1, regionColor);
            visitNeighbor(areasImage, visited, queue, width, height, x, z - 1, regionColor);
        }

        // A region with no seed inside, such as a detached patch of the same color, falls back to
        // every seed whose own pixel had this color; if there are none, its pixels stay -1.
        List<CastleSeed> candidates = componentSeeds.isEmpty()
            ? seedsByRegion.getOrDefault(regionColor, List.of())
            : List.copyOf(componentSeeds.values());
        if (candidates.isEmpty()) {
            return;
        }

        // A single candidate takes the whole region without any distance checks.
        if (candidates.size() == 1) {
            short ownerIndex = candidates.getFirst().castleIndex();
            for (int pixelIndex : pixels) {
                ownershipByPixel[pixelIndex] = ownerIndex;
            }
            return;
        }

        // Several candidates split the region pixel by pixel, each pixel going to its nearest
        // seed.
        for (int pixelIndex : pixels) {
            int x = pixelIndex % width;
            int z = pixelIndex / width;
            ownershipByPixel[pixelIndex] = nearestSeed(candidates, x, z).castleIndex();
        }
    }

    private static Map<Integer, List<CastleSeed>> indexSeedsByPixel(List<CastleSeed> seeds, int width) {
        Map<Integer, List<CastleSeed>> indexed = new HashMap<>();
        for (CastleSeed seed : seeds) {
            indexed.computeIfAbsent(indexOf(seed.pixelX(), seed.pixelZ(), width), ignored -> new ArrayList<>()).add(seed);
        }

        return indexed;
    }

    private static Map<Integer, List<CastleSeed>> indexSeedsByRegion(List<CastleSeed> seeds) {
        Map<Integer, List<CastleSeed>> indexed = new HashMap<>();
        for (CastleSeed seed : seeds) {
            indexed.computeIfAbsent(seed.regionColor(), ignored -> new ArrayList<>()).add(seed);
        }

        return indexed;
    }

    /**
     * Linear scan with strict less-than, so on equal distance the earlier seed in the list wins;
     * it needs a non-empty list. Example: with seeds at (0,0) and (4,0), pixel (2,0) is 4 from
     * both and goes to the first.
     */
    private static CastleSeed nearestSeed(List<CastleSeed> seeds, int pixelX, int pixelZ) {
        CastleSeed closest = seeds.getFirst();
        long bestDistance = squaredDistance(closest, pixelX, pixelZ);
        for (int index = 1; index < seeds.size(); index++) {
            CastleSeed candidate = seeds.get(index);
            long distance = squaredDistance(candidate, pixelX, pixelZ);
            if (distance < bestDistance) {
                bestDistance = distance;
                closest = candidate;
            }
        }

        return closest;
    }

    /**
     * Uses long so that squaring large pixel offsets cannot overflow int.
     */
    private static long squaredDistance(CastleSeed seed, int pixelX, int pixelZ) {
        long dx = pixelX - seed.pixelX();
        long dz = pixelZ - seed.pixelZ();
        return dx * dx + dz * dz;
    }

    private static void visitNeighbor(
        BufferedImage areasImage,
        boolean[] visited,
        ArrayDeque<Integer> queue,
        int width,
        int height,
        int x,
        int z,
        int regionColor
    ) {
        // Out-of-bounds neighbours are ignored, so a fill stops at the image edge.
        if (x < 0 || z < 0 || x >= width || z >= height) {
            return;
        }

        int index = indexOf(x, z, width);
        if (visited[index]) {
            return;
        }

        int color = areasImage.getRGB(x, z);
        if (!isLandPixel(color) || rgb(color) != regionColor) {
            return;
        }

        visited[index] = true;
        queue.addLast(index);
    }

    @Nullable
    private static PixelMatch findNearestLandPixel(BufferedImage image, int centerX, int centerZ) {
        // A banner already on land keeps its own pixel; otherwise square rings of growing radius
        // are searched, and the first ring that holds land decides.
        int centerColor = image.getRGB(centerX, centerZ);
        if (isLandPixel(centerColor)) {
            return new PixelMatch(centerX, centerZ, rgb(centerColor));
        }

        int width = image.getWidth();
        int height = image.getHeight();
        for (int radius = 1; radius <= SEARCH_RADIUS; radius++) {
            // Ring bounds are cut to the image, so a ring near an edge is scanned only over its
            // in-image part.
            int minX = Math.max(0, centerX - radius);
            int maxX = Math.min(width - 1, centerX + radius);
            int minZ = Math.max(0, centerZ - radius);
            int maxZ = Math.min(height - 1, centerZ + radius);

            PixelMatch match = scanRing(image, centerX, centerZ, minX, maxX, minZ, maxZ);
            if (match != null) {
                return match;
            }
        }

        return null;
    }

    @Nullable
    private static PixelMatch scanRing(BufferedImage image, int centerX, int centerZ, int minX, int maxX, int minZ, int maxZ) {
        PixelMatch best = null;
        long bestDistance = Long.MAX_VALUE;
        // Walks the top and bottom rows over the full x range, then the left and right columns
        // without the corners the rows already covered. Example: centre (10,10) at radius 1 visits
        // x 9..11 on rows 9 and 11, then (9,10) and (11,10), eight pixels in all.
        for (int x = minX; x <= maxX; x++) {
            best = chooseCloserMatch(image, centerX, centerZ, x, minZ, best, bestDistance);
            if (best != null) {
                // bestDistance is refreshed after every step so the next comparison runs against
                // the current best.
                bestDistance = squaredDistance(best.x(), best.z(), centerX, centerZ);
            }

            best = chooseCloserMatch(image, centerX, centerZ, x, maxZ, best, bestDistance);
            if (best != null) {
                bestDistance = squaredDistance(best.x(), best.z(), centerX, centerZ);
            }
        }

        for (int z = minZ + 1; z < maxZ; z++) {
            best = chooseCloserMatch(image, centerX, centerZ, minX, z, best, bestDistance);
            if (best != null) {
                bestDistance = squaredDistance(best.x(), best.z(), centerX, centerZ);
            }

            best = chooseCloserMatch(image, centerX, centerZ, maxX, z, best, bestDistance);
            if (best != null) {
                bestDistance = squaredDistance(best.x(), best.z(), centerX, centerZ);
            }
        }

        return best;
    }

    @Nullable
    private static PixelMatch chooseCloserMatch(
        BufferedImage image,
        int centerX,
        int centerZ,
        int x,
        int z,
        @Nullable PixelMatch currentBest,
        long currentBestDistance
    ) {
        int color = image.getRGB(x, z);
        if (!isLandPixel(color)) {
            return currentBest;
        }

        long distance = squaredDistance(x, z, centerX, centerZ);
        // Strict less-than keeps the first-scanned pixel among equally close ones.
        if (currentBest == null || distance < currentBestDistance) {
            return new PixelMatch(x, z, rgb(color));
        }

        return currentBest;
    }

    private static long squaredDistance(int x1, int z1, int x2, int z2) {
        long dx = x1 - x2;
        long dz = z1 - z2;
        return dx * dx + dz * dz;
    }

    // Map pixels cover 32 blocks each, offset by 48000, on a 3000-pixel reference scaled to the image size.
    private static int worldToPixel(int worldCoordinate, int imageSize) {
        // Example: coordinate 0 on a 1500-pixel image gives 48000 / 32 = 1500 reference pixels,
        // scaled by 0.5 to pixel 750.
        double mapPixel = (worldCoordinate + 48_000) / 32.0D;
        double scaled = mapPixel * (imageSize / 3000.0D);
        // Math.floor makes negative scaled values round down rather than toward zero; the result
        // is then passed to method_15340 with bounds 0 and imageSize - 1.
        return class_3532.method_15340((int) Math.floor(scaled), 0, imageSize - 1);
    }

    private static boolean isLandPixel(int argb) {
        // Any non-zero alpha counts as land; only fully transparent pixels stay outside every
        // region.
        return ((argb >>> 24) & 0xFF) > 0;
    }

    private static int rgb(int argb) {
        return argb & 0xFFFFFF;
    }

    /**
     * Row-major index; callers reverse it with index % width and index / width.
     */
    private static int indexOf(int x, int z, int width) {
        return z * width + x;
    }

    private record CachedOwnership(
        int signature,
        int width,
        int height,
        short[] ownershipByPixel,
        List<CastleInstance> castlesByIndex
    ) {
        @Nullable
        private CastleInstance findCastleAt(class_2338 pos) {
            // Uses the same worldToPixel mapping as seeding, so queries and seeds land on the same
            // pixel grid.
            int pixelX = worldToPixel(pos.method_10263(), width);
            int pixelZ = worldToPixel(pos.method_10260(), height);
            short ownerIndex = ownershipByPixel[indexOf(pixelX, pixelZ, width)];
            // Both -1 and an index past the castle list read as unowned.
            if (ownerIndex < 0 || ownerIndex >= castlesByIndex.size()) {
                return null;
            }

            return castlesByIndex.get(ownerIndex);
        }
    }

    /**
     * castleIndex is the seed's position in the seed list; regionColor is the RGB of the land
     * pixel it snapped to, used for the same-color fallback.
     */
    private record CastleSeed(
        CastleInstance castle,
        short castleIndex,
        int pixelX,
        int pixelZ,
        int regionColor
    ) {
    }

    private record PixelMatch(int x, int z, int color) {
    }
}
