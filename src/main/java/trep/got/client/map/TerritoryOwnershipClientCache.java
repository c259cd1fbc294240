/*
 * Turns the map areas image and the current castle list into a TerritoryOwnershipRaster and keeps
 * the latest result in static fields. getOrBuild compares the castle list and resourceGeneration
 * with the stored key, returning the stored raster on a match and rebuilding otherwise. The
 * listener registered by initialize bumps that generation, drops the cached raster and asks the
 * castle, kingdom and area client states to clear. A build snaps each castle to a nearby opaque
 * pixel to make seeds, then flood-fills every opaque, same-coloured region, giving its pixels to
 * the seeds inside it, or else to seeds on the same colour, with the nearest seed winning.
 * getOrBuild, clear and the listener share one lock on the class.
 */
package trep.got.client.map;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1011;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;

import trep.got.GotMod;
import trep.got.network.CastleMapPayload;

/**
 * Caches one territory ownership raster built from the map areas texture, rebuilt when the castle list or the
 * client resources change.
 */
@Environment(EnvType.CLIENT)
final class TerritoryOwnershipClientCache {
    /**
     * Image whose opaque, same-coloured regions define where seeds are placed and how far each
     * owner's territory spreads.
     */
    private static final class_2960 MAP_AREAS_TEXTURE = class_2960.method_60655("agob", "map_areas.png");
    private static final class_2960 RELOAD_ID = class_2960.method_60655("agob", "territory_ownership_cache");
    /**
     * Largest half-width, in image pixels, of the square rings searched around a projected castle
     * position; a castle with no qualifying pixel within it gets no seed for that mode.
     */
    private static final int SEARCH_RADIUS = 96;

    /**
     * Key and raster of the last build attempt; the raster is returned only while the key still
     * matches the castle list and resourceGeneration.
     */
    private static OwnershipKey cachedKey;
    private static TerritoryOwnershipRaster cachedRaster;
    /**
     * Bumped by every resource reload, so keys made before it stop matching even when the castle
     * list is unchanged.
     */
    private static int resourceGeneration;
    /**
     * Guards initialize so the reload listener is registered at most once.
     */
    private static boolean initialized;

    private TerritoryOwnershipClientCache() {}

    static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return RELOAD_ID;
            }

            @Override
            public void method_14491(class_3300 manager) {
                // Takes the same class lock as the synchronized static methods, so a reset waits
                // for any build in progress and cannot interleave with it.
                synchronized (TerritoryOwnershipClientCache.class) {
                    resourceGeneration++;
                    cachedKey = null;
                    cachedRaster = null;
                }
                class_310 client = class_310.method_1551();
                // Queued on the client's executor, so these clears run after the cache reset and
                // outside the class lock.
                client.execute(() -> {
                    CastleTerritoryClientState.clear(client);
                    KingdomTerritoryClientState.clear(client);
                    KingdomAreaClientState.clear();
                });
            }
        });
    }

    /**
     * A hit needs the same generation and, position by position, entries with equal id,
     * coordinates, kingdom ids, name and house id, so a reordered list forces a rebuild. Null or
     * empty input drops the cache and yields null, as does a failed image load.
     */
    @Nullable
    static synchronized TerritoryOwnershipRaster getOrBuild(class_310 client, List<CastleMapPayload.Entry> castles) {
        if (client == null || castles == null || castles.isEmpty()) {
            cachedKey = null;
            cachedRaster = null;
            return null;
        }
        if (cachedKey != null && cachedKey.matches(resourceGeneration, castles)) {
            return cachedRaster;
        }

        OwnershipKey key = OwnershipKey.of(resourceGeneration, castles);
        // The key is stored before building; on an IOException it is reset so the next call tries
        // again instead of returning the null raster as a hit.
        cachedKey = key;
        cachedRaster = null;
        // The image is closed when build returns; build only reads its size and pixels and keeps
        // no reference to it.
        try (class_1011 areas = loadAreasImage(client)) {
            cachedRaster = build(castles, areas);
        } catch (IOException exception) {
            cachedKey = null;
            GotMod.LOGGER.warn("Failed to rebuild shared client territory ownership raster", exception);
        }
        return cachedRaster;
    }

    static synchronized void clear() {
        cachedKey = null;
        cachedRaster = null;
    }

    /**
     * Throws IOException when the texture is missing or unreadable; the stream is closed after
     * decoding.
     */
    private static class_1011 loadAreasImage(class_310 client) throws IOException {
        class_3298 resource = client.method_1478().getResourceOrThrow(MAP_AREAS_TEXTURE);
        try (InputStream stream = resource.method_14482()) {
            return class_1011.method_4309(stream);
        }
    }

    /**
     * Owner indexes are palette positions stored as shorts. Area, castle and kingdom seeds are
     * gathered per castle, each opaque region is flood-filled once to write all three owner
     * arrays, and owner colours are resolved before everything is packed into encodings.
     */
    private static TerritoryOwnershipRaster build(List<CastleMapPayload.Entry> castles, class_1011 areas) {
        // -1 is reserved for no owner, so at most 32767 palette slots (0 to 32766) fit in a short.
        if (castles.size() > 32767) {
            throw new IllegalStateException("Territory ownership palette exceeds 32767 castles");
        }
        // Owner index n refers to palette position n, so the raster's lookups rely on this copy
        // keeping the caller's order.
        List<CastleMapPayload.Entry> palette = List.copyOf(castles);
        ModeSeeds areaSeeds = new ModeSeeds();
        ModeSeeds castleSeeds = new ModeSeeds();
        ModeSeeds kingdomSeeds = new ModeSeeds();
        // Stays true while area and castle seeds are the same set; it turns false only when a
        // castle with a blank original kingdom id gets an area seed, which goes into areaSeeds but
        // not castleSeeds.
        boolean areaMatchesCastle = true;

        for (int ownerIndex = 0; ownerIndex < palette.size(); ownerIndex++) {
            CastleMapPayload.Entry castle = palette.get(ownerIndex);
            short encodedOwner = (short) ownerIndex;
            // Area and castle seeds use the floor-based castle projection and accept black pixels.
            PixelMatch areaMatch = findNearestLandPixel(
                areas,
                worldToCastlePixel(castle.worldX(), areas.method_4307()),
                worldToCastlePixel(castle.worldZ(), areas.method_4323()),
                true
            );
            if (areaMatch != null) {
                Seed seed = new Seed(castle, encodedOwner, areaMatch.x(), areaMatch.z(), areaMatch.color());
                areaSeeds.add(seed, areas.method_4307());
                if (!castle.originalKingdomId().isBlank()) {
                    castleSeeds.add(seed, areas.method_4307());
                } else {
                    areaMatchesCastle = false;
                }
            }

            // Kingdom seeds use the separate rounding projection and skip black pixels; castles
            // without an original kingdom id get none.
            if (!castle.originalKingdomId().isBlank()) {
                PixelMatch kingdomMatch = findNearestLandPixel(
                    areas,
                    worldToKingdomPixel(castle.worldX(), areas.method_4307()),
                    worldToKingdomPixel(castle.worldZ(), areas.method_4323()),
                    false
                );
                if (kingdomMatch != null) {
                    kingdomSeeds.add(new Seed(castle, encodedOwner, kingdomMatch.x(), kingdomMatch.z(), kingdomMatch.color()), areas.method_4307());
                }
            }
        }

        // multiplyExact throws instead of wrapping if width times height overflows an int.
        int pixelCount = Math.multiplyExact(areas.method_4307(), areas.method_4323());
        short[] castleOwners = emptyOwners(pixelCount);
        // When the seed sets are equal, the area array is the castle array itself, and
        // fillComponent gets null area seeds so that array is written once.
        short[] areaOwners = areaMatchesCastle ? castleOwners : emptyOwners(pixelCount);
        short[] kingdomOwners = emptyOwners(pixelCount);
        boolean[] visited = new boolean[pixelCount];
        PrimitiveIntList componentPixels = new PrimitiveIntList();

        // Row-major scan; each unvisited pixel with a nonzero top byte starts a new component, and
        // fillComponent marks all of it visited, so each component is filled exactly once.
        for (int z = 0; z < areas.method_4323(); z++) {
            for (int x = 0; x < areas.method_4307(); x++) {
                int startIndex = indexOf(x, z, areas.method_4307());
                if (visited[startIndex] || !isCastleLandPixel(areas.method_4315(x, z))) {
                    continue;
                }
                fillComponent(
                    areas,
                    visited,
                    componentPixels,
                    areaMatchesCastle ? null : areaSeeds,
                    castleSeeds,
                    kingdomSeeds,
                    areaOwners,
                    castleOwners,
                    kingdomOwners,
                    x,
                    z
                );
            }
        }

        int[] castleColors = resolveOwnerColors(palette.size(), castleSeeds);
        int[] kingdomColors = resolveOwnerColors(palette.size(), kingdomSeeds);
        OwnerEncoding castleEncoding = new DenseOwnerEncoding(castleOwners);
        // Reusing one encoding object lets retainedIndexBytes count it once.
        OwnerEncoding areaEncoding = areaMatchesCastle
            ? castleEncoding
            : OwnerEncoding.compact(areaOwners, castleOwners, castleEncoding);
        OwnerEncoding kingdomEncoding = OwnerEncoding.compact(kingdomOwners, castleOwners, castleEncoding);
        return new TerritoryOwnershipRaster(
            areas.method_4307(),
            areas.method_4323(),
            palette,
            castleEncoding,
            areaEncoding,
            kingdomEncoding,
            castleColors,
            kingdomColors
        );
    }

    private static void fillComponent(
        class_1011 areas,
        boolean[] visited,
        PrimitiveIntList pixels,
        @Nullable ModeSeeds areaSeeds,
        ModeSeeds castleSeeds,
        ModeSeeds kingdomSeeds,
        short[] areaOwners,
        short[] castleOwners,
        short[] kingdomOwners,
        int startX,
        int startZ
    ) {
        int width = areas.method_4307();
        int height = areas.method_4323();
        int regionColor = rgb(areas.method_4315(startX, startZ));
        pixels.clear();
        pixels.add(indexOf(startX, startZ, width));
        visited[indexOf(startX, startZ, width)] = true;

        Map<String, Seed> componentAreaSeeds = areaSeeds == null ? null : new LinkedHashMap<>();
        Map<String, Seed> componentCastleSeeds = new LinkedHashMap<>();
        // Black components get no kingdom seed map and keep kingdom owner -1, which matches
        // kingdom seeds never sitting on black pixels.
        Map<String, Seed> componentKingdomSeeds = regionColor == 0 ? null : new LinkedHashMap<>();

        // Breadth-first search that uses the pixel list itself as the queue: queueIndex walks
        // entries while visitNeighbor appends, and the loop ends when it catches up with size.
        for (int queueIndex = 0; queueIndex < pixels.size(); queueIndex++) {
            int pixelIndex = pixels.get(queueIndex);
            if (areaSeeds != null) {
                areaSeeds.collectAt(pixelIndex, componentAreaSeeds);
            }
            castleSeeds.collectAt(pixelIndex, componentCastleSeeds);
            if (componentKingdomSeeds != null) {
                kingdomSeeds.collectAt(pixelIndex, componentKingdomSeeds);
            }

            // Recovers coordinates from the row-major index; for example, width 3000 and index
            // 6005 give x 5 and z 2.
            int x = pixelIndex % width;
            int z = pixelIndex / width;
            visitNeighbor(areas, visited, pixels, width, height, x + 1, z, regionColor);
            visitNeighbor(areas, visited, pixels, width, height, x - 1, z, regionColor);
            visitNeighbor(areas, visited, pixels, width, height, x, z + 1, regionColor);
            visitNeighbor(areas, visited, pixels, width, height, x, z - 1, regionColor);
        }

        // Candidates are the seeds found on this component, or, if there are none, every seed in
        // that mode whose snapped pixel has the same colour anywhere in the image.
        if (areaSeeds != null) {
            assignOwners(areaOwners, pixels, width, areaSeeds.candidates(componentAreaSeeds, regionColor));
        }
        assignOwners(castleOwners, pixels, width, castleSeeds.candidates(componentCastleSeeds, regionColor));
        if (componentKingdomSeeds != null) {
            assignOwners(kingdomOwners, pixels, width, kingdomSeeds.candidates(componentKingdomSeeds, regionColor));
        }
    }

    /**
     * With no candidates, the pixels keep -1. One candidate takes the whole component. Otherwise
     * each pixel goes to its nearest candidate, which splits the component into nearest-seed
     * cells.
     */
    private static void assignOwners(short[] owners, PrimitiveIntList pixels, int width, List<Seed> candidates) {
        if (candidates.isEmpty()) {
            return;
        }
        if (candidates.size() == 1) {
            short owner = candidates.getFirst().ownerIndex();
            for (int index = 0; index < pixels.size(); index++) {
                owners[pixels.get(index)] = owner;
            }
            return;
        }
        for (int index = 0; index < pixels.size(); index++) {
            int pixel = pixels.get(index);
            owners[pixel] = nearestSeed(candidates, pixel % width, pixel / width).ownerIndex();
        }
    }

    /**
     * Picks one colour per original kingdom: the region colour that most of its seeds sit on. Each
     * owner then takes the colour of its current kingdom id if that id has seeds as an original
     * kingdom, else that of its own original kingdom, else its own region colour. For example,
     * seeds of original kingdom k1 on red, red and blue give k1 red, and a castle now held by k1
     * but originally k2 is also painted red. Owners without a seed keep 0, but no pixel is ever
     * assigned to them.
     */
    private static int[] resolveOwnerColors(int paletteSize, ModeSeeds seeds) {
        Map<String, Map<Integer, Integer>> colorCountsByKingdom = new LinkedHashMap<>();
        for (Seed seed : seeds.ordered()) {
            colorCountsByKingdom
                .computeIfAbsent(seed.entry().originalKingdomId(), ignored -> new HashMap<>())
                .merge(seed.regionColor(), 1, Integer::sum);
        }

        Map<String, Integer> kingdomColors = new HashMap<>();
        for (Map.Entry<String, Map<Integer, Integer>> entry : colorCountsByKingdom.entrySet()) {
            int color = entry.getValue().entrySet().stream()
                .max(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey)
                .orElse(0xFFFFFF);
            kingdomColors.put(entry.getKey(), color);
        }

        int[] colors = new int[paletteSize];
        for (Seed seed : seeds.ordered()) {
            colors[seed.ownerIndex()] = kingdomColors.getOrDefault(
                seed.entry().kingdomId(),
                kingdomColors.getOrDefault(seed.entry().originalKingdomId(), seed.regionColor())
            );
        }
        return colors;
    }

    /**
     * Enqueues a 4-neighbour only if it is inside the image, unvisited, has a nonzero top byte and
     * the same low 24 bits as the component; marking it visited on enqueue keeps each pixel in the
     * queue once.
     */
    private static void visitNeighbor(class_1011 areas, boolean[] visited, PrimitiveIntList queue, int width, int height, int x, int z, int regionColor) {
        if (x < 0 || z < 0 || x >= width || z >= height) {
            return;
        }
        int index = indexOf(x, z, width);
        if (visited[index]) {
            return;
        }
        int color = areas.method_4315(x, z);
        if (isCastleLandPixel(color) && rgb(color) == regionColor) {
            visited[index] = true;
            queue.add(index);
        }
    }

    /**
     * Checks the centre, then square rings of growing radius clamped to the image, and returns the
     * closest qualifying pixel of the first ring that has one, or null if none does up to
     * SEARCH_RADIUS. Because rings are squares, offset (3,3) at squared distance 18 is returned
     * before offset (4,0) at 16.
     */
    @Nullable
    private static PixelMatch findNearestLandPixel(class_1011 image, int centerX, int centerZ, boolean includeBlack) {
        int centerColor = image.method_4315(centerX, centerZ);
        if (isLandPixel(centerColor, includeBlack)) {
            return new PixelMatch(centerX, centerZ, rgb(centerColor));
        }

        int width = image.method_4307();
        int height = image.method_4323();
        for (int radius = 1; radius <= SEARCH_RADIUS; radius++) {
            int minX = Math.max(0, centerX - radius);
            int maxX = Math.min(width - 1, centerX + radius);
            int minZ = Math.max(0, centerZ - radius);
            int maxZ = Math.min(height - 1, centerZ + radius);
            PixelMatch match = scanRing(image, centerX, centerZ, minX, maxX, minZ, maxZ, includeBlack);
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    /**
     * Scans the top and bottom rows fully, then the left and right columns without their corners.
     * When clamping merges edges, a pixel may be checked twice; this does not change the result,
     * since only a strictly closer match replaces the current one, so ties keep the first pixel
     * scanned.
     */
    @Nullable
    private static PixelMatch scanRing(class_1011 image, int centerX, int centerZ, int minX, int maxX, int minZ, int maxZ, boolean includeBlack) {
        PixelMatch best = null;
        long bestDistance = Long.MAX_VALUE;

        for (int x = minX; x <= maxX; x++) {
            best = chooseCloserMatch(image, centerX, centerZ, x, minZ, best, bestDistance, includeBlack);
            if (best != null) {
                bestDistance = squaredDistance(best.x(), best.z(), centerX, centerZ);
            }
            best = chooseCloserMatch(image, centerX, centerZ, x, maxZ, best, bestDistance, includeBlack);
            if (best != null) {
                bestDistance = squaredDistance(best.x(), best.z(), centerX, centerZ);
            }
        }
        for (int z = minZ + 1; z < maxZ; z++) {
            best = chooseCloserMatch(image, centerX, centerZ, minX, z, best, bestDistance, includeBlack);
            if (best != null) {
                bestDistance = squaredDistance(best.x(), best.z(), centerX, centerZ);
            }
            best = chooseCloserMatch(image, centerX, centerZ, maxX, z, best, bestDistance, includeBlack);
            if (best != null) {
                bestDistance = squaredDistance(best.x(), best.z(), centerX, centerZ);
            }
        }
        return best;
    }

    /**
     * currentBestDistance is only consulted when currentBest is non-null.
     */
    @Nullable
    private static PixelMatch chooseCloserMatch(class_1011 image, int centerX, int centerZ, int x, int z, @Nullable PixelMatch currentBest, long currentBestDistance, boolean includeBlack) {
        int color = image.method_4315(x, z);
        if (!isLandPixel(color, includeBlack)) {
            return currentBest;
        }
        long distance = squaredDistance(x, z, centerX, centerZ);
        if (currentBest != null && distance >= currentBestDistance) {
            return currentBest;
        }
        return new PixelMatch(x, z, rgb(color));
    }

    /**
     * Linear scan; ties keep the earlier seed, which is discovery order within a component or
     * insertion order in the region fallback.
     */
    private static Seed nearestSeed(List<Seed> seeds, int pixelX, int pixelZ) {
        Seed closest = seeds.getFirst();
        long bestDistance = squaredDistance(closest, pixelX, pixelZ);
        for (int index = 1; index < seeds.size(); index++) {
            Seed candidate = seeds.get(index);
            long distance = squaredDistance(candidate, pixelX, pixelZ);
            if (distance < bestDistance) {
                bestDistance = distance;
                closest = candidate;
            }
        }
        return closest;
    }

    private static long squaredDistance(Seed seed, int pixelX, int pixelZ) {
        return squaredDistance(seed.pixelX(), seed.pixelZ(), pixelX, pixelZ);
    }

    /**
     * Widens to long before squaring so large coordinate differences cannot overflow an int.
     */
    private static long squaredDistance(int x1, int z1, int x2, int z2) {
        long dx = x1 - x2;
        long dz = z1 - z2;
        return dx * dx + dz * dz;
    }

    /**
     * Shifts by 48000 and divides by 32 onto a 3000-pixel grid, then scales to the image size and
     * clamps. World 0 gives 1500, or 750 on a 1500-pixel image; world -48000 gives 0, and world
     * 48000 clamps to size minus one.
     */
    private static int worldToCastlePixel(int worldCoordinate, int imageSize) {
        double mapPixel = (worldCoordinate + 48000) / 32.0;
        double scaled = mapPixel * (imageSize / 3000.0);
        return class_3532.method_15340((int) Math.floor(scaled), 0, imageSize - 1);
    }

    /**
     * Maps -48000 to 48000 linearly onto 0 to imageSize-1 with rounding; on a 3000-pixel image,
     * world 0 gives round(0.5 * 2999) = 1500.
     */
    private static int worldToKingdomPixel(int worldCoordinate, int imageSize) {
        double normalized = (worldCoordinate + 48000) / 96000.0;
        return Math.max(0, Math.min(imageSize - 1, (int) Math.round(normalized * (imageSize - 1))));
    }

    /**
     * A pixel is land when its top byte, treated as alpha, is nonzero; its colour is ignored.
     */
    private static boolean isCastleLandPixel(int argb) {
        return ((argb >>> 24) & 0xFF) > 0;
    }

    /**
     * With includeBlack false, pixels whose low 24 bits are all zero are also rejected.
     */
    private static boolean isLandPixel(int argb, boolean includeBlack) {
        return isCastleLandPixel(argb) && (includeBlack || rgb(argb) != 0);
    }

    private static int rgb(int argb) {
        return argb & 0x00FFFFFF;
    }

    private static int indexOf(int x, int z, int width) {
        return z * width + x;
    }

    /**
     * -1 marks pixels that no seed owns; the raster reads it as no owner.
     */
    private static short[] emptyOwners(int size) {
        short[] values = new short[size];
        Arrays.fill(values, (short) -1);
        return values;
    }

    @Environment(EnvType.CLIENT)
    private record PixelMatch(int x, int z, int color) {}

    /**
     * ownerIndex is the castle's palette position; pixelX and pixelZ are its snapped pixel, and
     * regionColor holds that pixel's low 24 bits.
     */
    @Environment(EnvType.CLIENT)
    private record Seed(CastleMapPayload.Entry entry, short ownerIndex, int pixelX, int pixelZ, int regionColor) {}

    /**
     * Snapshot of the entry fields that decide a cache hit; a change to any of them on any entry
     * forces a rebuild.
     */
    @Environment(EnvType.CLIENT)
    private record SeedKey(String id, int worldX, int worldZ, String kingdomId, String originalKingdomId, String name, String houseId) {
        private static SeedKey of(CastleMapPayload.Entry entry) {
            return new SeedKey(
                entry.id(),
                entry.worldX(),
                entry.worldZ(),
                entry.kingdomId(),
                entry.originalKingdomId(),
                entry.name(),
                entry.houseId()
            );
        }

        private boolean matches(CastleMapPayload.Entry entry) {
            return worldX == entry.worldX()
                && worldZ == entry.worldZ()
                && id.equals(entry.id())
                && kingdomId.equals(entry.kingdomId())
                && originalKingdomId.equals(entry.originalKingdomId())
                && name.equals(entry.name())
                && houseId.equals(entry.houseId());
        }
    }

    /**
     * Pairs the resource generation with per-position snapshots, so both a reload and any change
     * in castle order invalidate it.
     */
    @Environment(EnvType.CLIENT)
    private record OwnershipKey(int resourceGeneration, List<SeedKey> seeds) {
        private static OwnershipKey of(int resourceGeneration, List<CastleMapPayload.Entry> castles) {
            return new OwnershipKey(resourceGeneration, castles.stream().map(SeedKey::of).toList());
        }

        private boolean matches(int resourceGeneration, List<CastleMapPayload.Entry> castles) {
            if (this.resourceGeneration != resourceGeneration || seeds.size() != castles.size()) {
                return false;
            }
            for (int index = 0; index < seeds.size(); index++) {
                if (!seeds.get(index).matches(castles.get(index))) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Seeds of one mode indexed three ways: in palette order, by snapped pixel index because
     * several castles can snap to one pixel, and by region colour for components that contain no
     * seed.
     */
    @Environment(EnvType.CLIENT)
    private static final class ModeSeeds {
        private final List<Seed> ordered = new ArrayList<>();
        private final Map<Integer, List<Seed>> byPixel = new HashMap<>();
        private final Map<Integer, List<Seed>> byRegion = new HashMap<>();

        private void add(Seed seed, int width) {
            ordered.add(seed);
            byPixel.computeIfAbsent(indexOf(seed.pixelX(), seed.pixelZ(), width), ignored -> new ArrayList<>()).add(seed);
            byRegion.computeIfAbsent(seed.regionColor(), ignored -> new ArrayList<>()).add(seed);
        }

        /**
         * putIfAbsent by castle id keeps the first seed met for an id, so duplicate ids contribute
         * one seed per component.
         */
        private void collectAt(int pixelIndex, Map<String, Seed> componentSeeds) {
            List<Seed> seeds = byPixel.get(pixelIndex);
            if (seeds == null) {
                return;
            }
            for (Seed seed : seeds) {
                componentSeeds.putIfAbsent(seed.entry().id(), seed);
            }
        }

        private List<Seed> candidates(Map<String, Seed> componentSeeds, int regionColor) {
            return componentSeeds.isEmpty()
                ? byRegion.getOrDefault(regionColor, List.of())
                : List.copyOf(componentSeeds.values());
        }

        private List<Seed> ordered() {
            return ordered;
        }
    }

    /**
     * Growable int array reused as the flood-fill queue for every component: clear only resets
     * size and keeps the storage, and add doubles capacity from 1024 when full. get does not check
     * against size, so callers stay below size().
     */
    @Environment(EnvType.CLIENT)
    private static final class PrimitiveIntList {
        private int[] values = new int[1024];
        private int size;

        private void clear() {
            size = 0;
        }

        private void add(int value) {
            if (size == values.length) {
                values = Arrays.copyOf(values, values.length * 2);
            }
            values[size++] = value;
        }

        private int get(int index) {
            return values[index];
        }

        private int size() {
            return size;
        }
    }
}
