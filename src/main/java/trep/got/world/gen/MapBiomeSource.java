/*
 * Maps world coordinates onto a coloured map image to pick biomes: each pixel colour names a base
 * biome through the configured entries, pixels near a coast are re-decided against a warped,
 * Gaussian-weighted sea fraction, and inland results may switch to a named variant chosen by
 * coordinate noise, a same-biome neighbourhood ratio and a road overlay. The codec builds an
 * instance from a map id, default biome, colour entries, scale and pixel offsets. The constructor
 * loads the image and fills its lookup maps, then builds an optional byte-indexed FastPixelLookup
 * that pixel queries use ahead of reading the image. method_38109 sends every lookup through a
 * fixed-size, lock-free cache keyed by x and z. Helper searches report sea influence and distances
 * to sea or land in blocks, and findBiomeCenter and findSpawnCandidates scan the image to locate
 * regions.
 */
package trep.got.world.gen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Stream;

import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_6544;
import net.minecraft.class_6880;
import net.minecraft.class_6910;
import net.minecraft.class_6916;

import trep.got.GotMod;
import trep.got.world.map.MapImage;
import trep.got.world.map.RoadMapHelper;

public class MapBiomeSource extends class_1966 {
    /**
     * The three int fields are optional, defaulting to scale 8 and offsets 1500, so the origin
     * lands on pixel (1500, 1500). Every getter returns the value the constructor stored, so
     * encoding then decoding rebuilds an equal configuration; entries come back as the
     * constructor's copy.
     */
    public static final MapCodec<MapBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            class_2960.field_25139.fieldOf("map").forGetter(MapBiomeSource::mapId),
            class_1959.field_24677.fieldOf("default_biome").forGetter(MapBiomeSource::defaultBiome),
            MapBiomeEntry.CODEC.listOf().fieldOf("entries").forGetter(MapBiomeSource::entries),
            Codec.INT.optionalFieldOf("horizontal_scale", 8).forGetter(MapBiomeSource::horizontalScale),
            Codec.INT.optionalFieldOf("pixel_offset_x", 1500).forGetter(MapBiomeSource::pixelOffsetX),
            Codec.INT.optionalFieldOf("pixel_offset_z", 1500).forGetter(MapBiomeSource::pixelOffsetZ)
    ).apply(instance, MapBiomeSource::new));

    /** Zero multi-noise sampler for coordinate-only biome lookups. */
    private static final class_6544.class_6552 ZERO_SAMPLER = MultiNoiseSamplerHolder.INSTANCE;
    /**
     * Road overlay image, read only by isRoadPixel through the lazily loaded RoadMapHolder.
     */
    private static final class_2960 ROAD_MAP_ID = class_2960.method_60655("agob", "map_road.png");
    /**
     * RGB value that isRoadPixel passes to RoadMapHelper, together with the 0.24 argument, as the
     * road colour to match.
     */
    private static final int ROAD_COLOR = 0xC8B76C;
    /**
     * 65536 slots, a power of two, so resolvedBiomeCacheIndex can pick a slot by masking the low
     * 16 bits.
     */
    private static final int RESOLVED_BIOME_CACHE_SIZE = 1 << 16;

    private final class_2960 mapId;
    private final MapImage mapImage;
    private final class_6880<class_1959> defaultBiome;
    private final List<MapBiomeEntry> entries;
    /**
     * Filled with putIfAbsent, so when two entries share a colour the first entry in the list owns
     * it.
     */
    private final Map<Integer, class_6880<class_1959>> biomeByColor;
    /**
     * Path to biome. A later entry with the same path overwrites an earlier one, and the default
     * biome is written last, so it wins any clash. Every variant lookup goes through this map.
     */
    private final Map<String, class_6880<class_1959>> biomeByPath;
    /**
     * Identity-keyed reverse of biomeByPath, so biomePath can skip rebuilding a path string from
     * the registry key on each call.
     */
    private final Map<class_6880<class_1959>, String> pathByBiome;
    /**
     * Forest, hills and oasis maps link a biome to the biome registered at its path plus
     * "_forest", "_hills" or "_oasis", or to itself when no such path exists.
     */
    private final Map<class_6880<class_1959>, class_6880<class_1959>> forestVariantByBiome;
    private final Map<class_6880<class_1959>, class_6880<class_1959>> hillsVariantByBiome;
    private final Map<class_6880<class_1959>, class_6880<class_1959>> oasisVariantByBiome;
    /**
     * Null when the palette exceeds FastPixelLookup.MAX_PALETTE_SIZE. Each pixel helper checks for
     * null and then falls back to reading the image directly.
     */
    private final FastPixelLookup fastPixelLookup;
    /**
     * Direct-mapped: each slot holds one CachedBiome, a colliding key simply replaces it, and the
     * stored key tells a hit from a stale slot.
     */
    private final AtomicReferenceArray<CachedBiome> resolvedBiomeCache;
    private final int horizontalScale;
    private final int pixelOffsetX;
    private final int pixelOffsetZ;

    /**
     * Fails if the map image cannot be loaded, because loadMapImage rethrows after logging. The
     * order matters: the path maps must be complete before registerSuffixVariants looks up
     * suffixed paths, and biomeByColor must be complete before FastPixelLookup copies it.
     */
    public MapBiomeSource(class_2960 mapId, class_6880<class_1959> defaultBiome, List<MapBiomeEntry> entries, int horizontalScale, int pixelOffsetX, int pixelOffsetZ) {
        this.mapId = mapId;
        this.mapImage = loadMapImage(mapId);
        this.defaultBiome = defaultBiome;
        this.horizontalScale = horizontalScale;
        this.pixelOffsetX = pixelOffsetX;
        this.pixelOffsetZ = pixelOffsetZ;
        this.entries = List.copyOf(entries);
        this.biomeByColor = new HashMap<>();
        this.biomeByPath = new HashMap<>();
        this.pathByBiome = new IdentityHashMap<>();
        this.forestVariantByBiome = new IdentityHashMap<>();
        this.hillsVariantByBiome = new IdentityHashMap<>();
        this.oasisVariantByBiome = new IdentityHashMap<>();

        // Entries whose biome has no registry key still get a colour mapping but no path, so they
        // never take part in variant or sea checks by name.
        for (MapBiomeEntry entry : entries) {
            this.biomeByColor.putIfAbsent(entry.color().toRgb24(), entry.biome());
            entry.biome().method_40230().ifPresent(key -> {
                String path = key.method_29177().method_12832();
                this.biomeByPath.put(path, entry.biome());
                this.pathByBiome.put(entry.biome(), path);
            });
        }

        this.defaultBiome.method_40230().ifPresent(key -> {
            String path = key.method_29177().method_12832();
            this.biomeByPath.put(path, this.defaultBiome);
            this.pathByBiome.put(this.defaultBiome, path);
        });

        // Runs only after every path is registered, so a variant that appears later in the entry
        // list is still found for an earlier base.
        this.registerSuffixVariants(this.defaultBiome);
        for (MapBiomeEntry entry : entries) {
            this.registerSuffixVariants(entry.biome());
        }

        this.fastPixelLookup = FastPixelLookup.create(this.mapImage, this.defaultBiome, this.entries, this.biomeByColor);
        this.resolvedBiomeCache = new AtomicReferenceArray<>(RESOLVED_BIOME_CACHE_SIZE);
    }

    public class_2960 mapId() {
        return this.mapId;
    }

    public class_6880<class_1959> defaultBiome() {
        return this.defaultBiome;
    }

    public List<MapBiomeEntry> entries() {
        return this.entries;
    }

    public int horizontalScale() {
        return this.horizontalScale;
    }

    public int pixelOffsetX() {
        return this.pixelOffsetX;
    }

    public int pixelOffsetZ() {
        return this.pixelOffsetZ;
    }

    @Override
    protected Stream<class_6880<class_1959>> method_49494() {
        // The only biomes method_38109 can return are the default, the entry biomes and values of
        // the path and suffix maps, which are built from those same biomes. This stream therefore
        // covers every possible result. distinct() keeps a biome used by several entries from
        // appearing twice.
        return Stream.concat(Stream.of(this.defaultBiome), this.entries.stream().map(MapBiomeEntry::biome)).distinct();
    }

    @Override
    protected MapCodec<? extends class_1966> method_28442() {
        return CODEC;
    }

    /**
     * Looks up by x and z alone; y and the noise sampler are ignored, so every height in a column
     * gets the same biome.
     */
    @Override
    public class_6880<class_1959> method_38109(int x, int y, int z, class_6544.class_6552 noise) {
        // Packs x into the high 32 bits and z into the low 32 bits, so the full key tells apart
        // coordinates that land in the same slot.
        long cacheKey = packCoordinates(x, z);
        int cacheIndex = resolvedBiomeCacheIndex(cacheKey);
        CachedBiome cached = this.resolvedBiomeCache.get(cacheIndex);
        if (cached != null && cached.key() == cacheKey) {
            return cached.biome();
        }

        class_6880<class_1959> resolved = this.resolveBiome(x, z);
        // lazySet gives an ordered write without a full fence. Another thread may miss the new
        // entry and resolve again, which gives the same result because resolveBiome depends only
        // on x, z and immutable state. CachedBiome's final record fields keep its contents visible
        // once the reference is seen.
        this.resolvedBiomeCache.lazySet(cacheIndex, new CachedBiome(cacheKey, resolved));
        return resolved;
    }

    /**
     * x and z are quart coordinates: a pixel spans horizontalScale of them, and
     * resolveCoastalBaseBiome multiplies by four to get blocks.
     */
    private class_6880<class_1959> resolveBiome(int x, int z) {
        MapImage image = this.mapImage();
        // floorDiv rounds negatives toward minus infinity, so pixels stay evenly sized across
        // zero. With scale 8 and offset 1500, x = -1 gives pixel 1499 and x = 20 gives 1502.
        int pixelX = Math.floorDiv(x, this.horizontalScale) + this.pixelOffsetX;
        int pixelZ = Math.floorDiv(z, this.horizontalScale) + this.pixelOffsetZ;
        if (!image.contains(pixelX, pixelZ)) {
            return this.defaultBiome;
        }

        // The coastal sample may move to a nearby land pixel, so the pixel passed on to
        // pickVariant comes from the sample rather than from pixelX and pixelZ.
        CoastalBaseSample baseSample = this.resolveCoastalBaseBiome(image, x, z, pixelX, pixelZ);
        class_6880<class_1959> baseBiome = baseSample.biome();
        // The default biome (off-map, transparent or unknown colour, or a sea fallback when no
        // "sea" path exists) never gets variants.
        if (baseBiome == this.defaultBiome) {
            return this.defaultBiome;
        }

        return this.pickVariant(baseBiome, x, z, baseSample.pixelX(), baseSample.pixelZ(), image);
    }

    /**
     * Package-visible entry points taking block coordinates. Each one passes the image to its
     * private overload, which does the work.
     */
    double sampleSeaInfluenceAtBlock(int worldX, int worldZ, int radiusBlocks) {
        MapImage image = this.mapImage();
        return this.sampleSeaInfluenceAtBlock(image, worldX, worldZ, radiusBlocks);
    }

    double distanceToSeaAtBlock(int worldX, int worldZ, int maxSearchBlocks) {
        MapImage image = this.mapImage();
        return this.distanceToSeaAtBlock(image, worldX, worldZ, maxSearchBlocks);
    }

    double distanceToLandAtBlock(int worldX, int worldZ, int maxSearchBlocks) {
        MapImage image = this.mapImage();
        return this.distanceToLandAtBlock(image, worldX, worldZ, maxSearchBlocks);
    }

    /**
     * Re-decides sea versus land only where the 7x7 pixel window mixes both. Pixels deep inland or
     * far out at sea keep their raw colour, which keeps the heavier sampling off most lookups.
     */
    private CoastalBaseSample resolveCoastalBaseBiome(MapImage image, int quartX, int quartZ, int pixelX, int pixelZ) {
        class_6880<class_1959> rawBaseBiome = this.getBaseBiome(image, pixelX, pixelZ);
        if (rawBaseBiome == this.defaultBiome || !this.hasMixedSeaNeighborhood(image, pixelX, pixelZ, 3)) {
            return new CoastalBaseSample(rawBaseBiome, pixelX, pixelZ);
        }

        // Shifting left by two turns quart coordinates into block coordinates, the unit the
        // sampling helpers and the warp expect.
        int worldX = quartX << 2;
        int worldZ = quartZ << 2;
        // Weighted fraction of sea pixels within 56 blocks of the warped point; with scale 8 that
        // is a radius of 56 / 32 = 1.75 pixels.
        double seaInfluence = this.sampleSeaInfluenceAtBlock(image, worldX, worldZ, 56);
        double edgeNoise = normalizedNoise(worldX + 211, worldZ - 347, 88.0D, 0x5EA51);
        // The threshold wobbles with a slow noise field between 0.39 (edgeNoise 0) and 0.61
        // (edgeNoise 1). This bends the coastline away from the pixel grid.
        double threshold = 0.50D + ((edgeNoise - 0.5D) * 0.22D);
        PixelPoint warpedPoint = this.warpedPixelPointForBlock(worldX, worldZ);

        // A raw sea pixel stays sea while influence is at least threshold minus 0.07, but a land
        // pixel turns to sea only above the threshold. The gap favours keeping sea where the two
        // tests overlap.
        if (this.isSeaBiome(rawBaseBiome)) {
            // Returns the biome registered at path "sea", not the raw biome, so every smoothed sea
            // pixel gets the same sea biome.
            if (seaInfluence >= threshold - 0.07D) {
                return new CoastalBaseSample(this.seaBiome(), pixelX, pixelZ);
            }

            // Sea pixels pushed toward land borrow the closest land biome within 5 pixels of the
            // warped point. If none is found they stay at the raw sea biome.
            CoastalBaseSample landSample = findNearestLandBiome(image, warpedPoint.x(), warpedPoint.z(), 5);
            return landSample != null ? landSample : new CoastalBaseSample(rawBaseBiome, pixelX, pixelZ);
        }

        if (seaInfluence > threshold) {
            return new CoastalBaseSample(this.seaBiome(), pixelX, pixelZ);
        }

        return new CoastalBaseSample(rawBaseBiome, pixelX, pixelZ);
    }

    /**
     * Both branches give the default biome for pixels outside the image, transparent pixels and
     * colours with no entry. In the fast path those pixels hold UNKNOWN_PIXEL.
     */
    private class_6880<class_1959> getBaseBiome(MapImage image, int pixelX, int pixelZ) {
        if (this.fastPixelLookup != null) {
            return this.fastPixelLookup.baseBiome(pixelX, pixelZ);
        }

        if (!image.contains(pixelX, pixelZ) || !image.isOpaque(pixelX, pixelZ)) {
            return this.defaultBiome;
        }

        return this.biomeByColor.getOrDefault(image.rgb(pixelX, pixelZ), this.defaultBiome);
    }

    /**
     * Picks a sub-biome for land regions. In each region's chain of rules the first rule that
     * matches wins, so the order of the checks sets priority. variantOrBase and the suffix maps
     * fall back to the base biome when the variant path is not registered.
     */
    private class_6880<class_1959> pickVariant(class_6880<class_1959> baseBiome, int x, int z, int pixelX, int pixelZ, MapImage image) {
        String basePath = this.biomePath(baseBiome);
        // Sea, the_wall, the_gift and biomes without a path never vary.
        if (basePath.isEmpty() || basePath.equals("sea") || basePath.equals("the_wall") || basePath.equals("the_gift")) {
            return baseBiome;
        }

        // Road pixels keep the base biome and skip variant selection.
        if (isRoadPixel(x, z)) {
            return baseBiome;
        }

        // Six independent fields: each uses its own offset, scale and seed, so hills, forests and
        // the others do not line up with one another.
        double hillNoise = normalizedNoise(x, z, 220.0D, 0x315E);
        double forestNoise = normalizedNoise(x + 541, z - 213, 180.0D, 0xF07E57);
        double oasisNoise = normalizedNoise(x - 317, z + 611, 140.0D, 0xA515);
        double steppeNoise = normalizedNoise(x + 91, z + 91, 260.0D, 0x57E99E);
        double clusterNoise = normalizedNoise(x - 701, z + 433, 96.0D, 0xC1A57A);
        double meadowNoise = normalizedNoise(x + 287, z - 517, 150.0D, 0x6EAF41);
        // Share of sampled pixels within 10 pixels that have the same base path. With the step of
        // 3 there are 49 samples fully inside the image, so innerness > 0.87 needs at least 43
        // matches (42/49 is 0.857, 43/49 is 0.878).
        double innerness = this.sameBiomeRatio(image, pixelX, pixelZ, basePath, 10);

        if (basePath.equals("the_north")) {
            if (innerness > 0.87D && forestNoise > 0.68D && clusterNoise > 0.59D) {
                return this.variantOrBase("the_north_wolfswood", baseBiome);
            }
            if (hillNoise > 0.58D && clusterNoise > 0.46D) {
                return this.variantOrBase("the_north_hills", baseBiome);
            }
            if (forestNoise > 0.57D && innerness > 0.72D) {
                return this.variantOrBase("the_north_forest", baseBiome);
            }
            return baseBiome;
        }

        if (basePath.equals("the_vale")) {
            // Any vale pixel with less than 90% of its neighbourhood in the vale becomes foothill,
            // so the valley, meadow, hills and forest rules below only apply further inside.
            if (innerness < 0.90D) {
                return this.variantOrBase("the_vale_foothill", baseBiome);
            }

            if (innerness > 0.94D && this.valleyMask(x, z) > 0.67D) {
                return this.variantOrBase("the_vale_valley", baseBiome);
            }
            if (innerness > 0.88D && this.valleyMask(x - 41, z + 23) > 0.58D && meadowNoise > 0.63D) {
                return this.variantOrBase("the_vale_meadow", baseBiome);
            }
            if (hillNoise > 0.61D && clusterNoise > 0.48D) {
                return this.variantOrBase("the_vale_hills", baseBiome);
            }
            if (forestNoise > 0.58D) {
                return this.variantOrBase("the_vale_forest", baseBiome);
            }
            return baseBiome;
        }

        if (basePath.equals("the_riverlands")) {
            if (innerness > 0.84D && this.valleyMask(x + 63, z - 91) > 0.56D && meadowNoise > 0.60D) {
                return this.variantOrBase("the_riverlands_marsh", baseBiome);
            }
            if (hillNoise > 0.58D && clusterNoise > 0.46D) {
                return this.variantOrBase("the_riverlands_hills", baseBiome);
            }
            if (forestNoise > 0.57D && innerness > 0.72D) {
                return this.variantOrBase("the_riverlands_forest", baseBiome);
            }
            return baseBiome;
        }

        if (basePath.equals("the_westerlands")) {
            if (innerness > 0.84D && meadowNoise > 0.64D && hillNoise < 0.55D) {
                return this.variantOrBase("the_westerlands_goldgrass", baseBiome);
            }
            if (hillNoise > 0.58D && clusterNoise > 0.46D) {
                return this.variantOrBase("the_westerlands_hills", baseBiome);
            }
            if (forestNoise > 0.57D && innerness > 0.72D) {
                return this.variantOrBase("the_westerlands_forest", baseBiome);
            }
            return baseBiome;
        }

        if (basePath.equals("iron_islands")) {
            if (innerness > 0.81D && meadowNoise > 0.61D && hillNoise > 0.46D && forestNoise < 0.52D) {
                return this.variantOrBase("iron_islands_moor", baseBiome);
            }
            if (hillNoise > 0.58D && clusterNoise > 0.46D) {
                return this.variantOrBase("iron_islands_hills", baseBiome);
            }
            if (forestNoise > 0.57D && innerness > 0.72D) {
                return this.variantOrBase("iron_islands_forest", baseBiome);
            }
            return baseBiome;
        }

        if (basePath.equals("the_reach")) {
            if (innerness > 0.86D && meadowNoise > 0.63D && clusterNoise > 0.52D) {
                return this.variantOrBase("the_reach_orchard", baseBiome);
            }
            if (hillNoise > 0.58D && clusterNoise > 0.46D) {
                return this.variantOrBase("the_reach_hills", baseBiome);
            }
            if (forestNoise > 0.57D && innerness > 0.72D) {
                return this.variantOrBase("the_reach_forest", baseBiome);
            }
            return baseBiome;
        }

        if (basePath.equals("the_stormlands")) {
            if (innerness > 0.84D && forestNoise > 0.66D && meadowNoise > 0.46D) {
                return this.variantOrBase("the_stormlands_rainwood", baseBiome);
            }
            if (hillNoise > 0.58D && clusterNoise > 0.46D) {
                return this.variantOrBase("the_stormlands_hills", baseBiome);
            }
            if (forestNoise > 0.57D && innerness > 0.72D) {
                return this.variantOrBase("the_stormlands_forest", baseBiome);
            }
            return baseBiome;
        }

        if (basePath.equals("the_crownlands")) {
            if (innerness > 0.84D && forestNoise > 0.62D && clusterNoise > 0.50D) {
                return this.variantOrBase("the_crownlands_kingswood", baseBiome);
            }
            if (hillNoise > 0.58D && clusterNoise > 0.46D) {
                return this.variantOrBase("the_crownlands_hills", baseBiome);
            }
            if (forestNoise > 0.57D && innerness > 0.72D) {
                return this.variantOrBase("the_crownlands_forest", baseBiome);
            }
            return baseBiome;
        }

        // Only a steppe variant here. Hills and forest are never chosen for this region.
        if (basePath.equals("dothraki_sea")) {
            if (innerness > 0.86D && steppeNoise > 0.57D) {
                return this.variantOrBase("dothraki_sea_steppe", baseBiome);
            }
            return baseBiome;
        }

        if (basePath.equals("dorne")) {
            if (innerness > 0.82D && meadowNoise > 0.58D && oasisNoise < 0.69D && hillNoise < 0.55D) {
                return this.variantOrBase("dorne_scrubland", baseBiome);
            }
            if (hillNoise > 0.54D) {
                return this.variantOrBase("dorne_hills", baseBiome);
            }
            return baseBiome;
        }

        // Desert-like regions use the suffix maps: an oasis needs a deep interior and a rare
        // oasisNoise above 0.76, and hills need hillNoise above 0.54.
        if (this.isDesertBase(basePath)) {
            if (innerness > 0.88D && oasisNoise > 0.76D && clusterNoise > 0.52D) {
                return suffixVariantOrBase(this.oasisVariantByBiome, baseBiome);
            }
            if (hillNoise > 0.54D) {
                return suffixVariantOrBase(this.hillsVariantByBiome, baseBiome);
            }
            return baseBiome;
        }

        // Any other land path gets the generic rules, hills first and forest only inside its
        // region, through the suffix maps.
        if (hillNoise > 0.58D && clusterNoise > 0.46D) {
            return suffixVariantOrBase(this.hillsVariantByBiome, baseBiome);
        }

        if (forestNoise > 0.57D && innerness > 0.72D) {
            return suffixVariantOrBase(this.forestVariantByBiome, baseBiome);
        }

        return baseBiome;
    }

    private class_6880<class_1959> variantOrBase(String path, class_6880<class_1959> fallback) {
        return this.biomeByPath.getOrDefault(path, fallback);
    }

    /**
     * A biome without a path gets no entries, so suffixVariantOrBase then returns the base itself.
     */
    private void registerSuffixVariants(class_6880<class_1959> biome) {
        String path = biomePath(biome);
        if (path.isEmpty()) {
            return;
        }

        this.forestVariantByBiome.put(biome, this.biomeByPath.getOrDefault(path + "_forest", biome));
        this.hillsVariantByBiome.put(biome, this.biomeByPath.getOrDefault(path + "_hills", biome));
        this.oasisVariantByBiome.put(biome, this.biomeByPath.getOrDefault(path + "_oasis", biome));
    }

    /**
     * Falls back to the base both for a biome with no entry and for one mapped to itself.
     */
    private static class_6880<class_1959> suffixVariantOrBase(Map<class_6880<class_1959>, class_6880<class_1959>> variants, class_6880<class_1959> baseBiome) {
        return variants.getOrDefault(baseBiome, baseBiome);
    }

    private boolean isDesertBase(String path) {
        return path.equals("dorne") || path.equals("slavers_bay") || path.equals("step_stones");
    }

    /**
     * Samples a sparse grid rather than every pixel: step = max(2, radius / 3), so radius 10 uses
     * offsets -10, -7, -4, -1, 2, 5, 8 on each axis. Samples outside the image are left out of
     * both counts.
     */
    private double sameBiomeRatio(MapImage image, int pixelX, int pixelZ, String basePath, int radius) {
        if (this.fastPixelLookup != null) {
            return this.fastPixelLookup.sameBiomeRatio(pixelX, pixelZ, basePath, radius);
        }

        int same = 0;
        int total = 0;
        for (int dx = -radius; dx <= radius; dx += Math.max(2, radius / 3)) {
            for (int dz = -radius; dz <= radius; dz += Math.max(2, radius / 3)) {
                int sampleX = pixelX + dx;
                int sampleZ = pixelZ + dz;
                if (!image.contains(sampleX, sampleZ)) {
                    continue;
                }
                total++;
                class_6880<class_1959> sampled = this.getBaseBiome(image, sampleX, sampleZ);
                String sampledPath = this.biomePath(sampled);
                if (sampledPath.equals(basePath)) {
                    same++;
                }
            }
        }

        // Zero when no sample point lies on the image.
        return total == 0 ? 0.0D : (double) same / (double) total;
    }

    /**
     * Blend of 70% broad field and 30% detail field. The result stays in [0, 1], since both inputs
     * do.
     */
    private double valleyMask(int x, int z) {
        double broad = normalizedNoise(x + 177, z - 301, 340.0D, 0x000A11E7);
        double detail = normalizedNoise(x - 611, z + 87, 120.0D, 0x000B044E);
        return (broad * 0.7D) + (detail * 0.3D);
    }

    /**
     * A deterministic wave function of coordinates and constants only, with no world seed. Every
     * world built from the same map gets the same pattern. Larger scale values make it change more
     * slowly.
     */
    private static double normalizedNoise(int x, int z, double scale, int seed) {
        double value = Math.sin((x + seed) / scale) + Math.cos((z - seed) / scale * 1.113D);
        double folded = Math.sin(value * 2.173D + ((x - z) / (scale * 0.7D)));
        // (folded + 1) / 2 moves the sine's [-1, 1] range to [0, 1]. The clamp only guards the
        // ends.
        return Math.max(0.0D, Math.min(1.0D, (folded + 1.0D) * 0.5D));
    }

    private double sampleSeaInfluenceAtBlock(MapImage image, int worldX, int worldZ, int radiusBlocks) {
        PixelPoint warpedPoint = this.warpedPixelPointForBlock(worldX, worldZ);
        // At least 0.75 pixel, so very small radii still cover the pixel under the point.
        double radiusPixels = Math.max(0.75D, radiusBlocks / this.blocksPerPixel());
        return this.sampleSeaInfluence(image, warpedPoint.x(), warpedPoint.z(), radiusPixels);
    }

    /**
     * Gives 0 when the point is already mostly sea. Otherwise it gives the block distance to the
     * nearest sea pixel's square in a square search box. The box corners reach past
     * maxSearchBlocks, so the result can exceed it, and with no sea in the box it is positive
     * infinity.
     */
    private double distanceToSeaAtBlock(MapImage image, int worldX, int worldZ, int maxSearchBlocks) {
        PixelPoint warpedPoint = this.warpedPixelPointForBlock(worldX, worldZ);
        double blocksPerPixel = this.blocksPerPixel();
        double searchRadiusPixels = Math.max(1.0D, maxSearchBlocks / blocksPerPixel);
        // Within 0.9 pixel, more than 52% sea counts as being at sea. The land search uses under
        // 48%, so both searches run in the band between.
        if (this.sampleSeaInfluence(image, warpedPoint.x(), warpedPoint.z(), 0.90D) > 0.52D) {
            return 0.0D;
        }

        double nearestDistance = Double.POSITIVE_INFINITY;
        // The extra 1.5 pixels pad the box so the squares of pixels partly inside the search
        // radius are still tested.
        int minPixelX = (int) Math.floor(warpedPoint.x() - searchRadiusPixels - 1.5D);
        int maxPixelX = (int) Math.ceil(warpedPoint.x() + searchRadiusPixels + 1.5D);
        int minPixelZ = (int) Math.floor(warpedPoint.z() - searchRadiusPixels - 1.5D);
        int maxPixelZ = (int) Math.ceil(warpedPoint.z() + searchRadiusPixels + 1.5D);

        for (int samplePixelX = minPixelX; samplePixelX <= maxPixelX; samplePixelX++) {
            for (int samplePixelZ = minPixelZ; samplePixelZ <= maxPixelZ; samplePixelZ++) {
                if (!this.isSeaPixel(image, samplePixelX, samplePixelZ)) {
                    continue;
                }

                double distancePixels = distanceToPixelSquare(warpedPoint.x(), warpedPoint.z(), samplePixelX, samplePixelZ);
                nearestDistance = Math.min(nearestDistance, distancePixels * blocksPerPixel);
            }
        }

        return nearestDistance;
    }

    /**
     * Mirror of distanceToSeaAtBlock that looks for the nearest non-sea pixel instead. It gives 0
     * when the point is mostly land and positive infinity when the box has no land.
     */
    private double distanceToLandAtBlock(MapImage image, int worldX, int worldZ, int maxSearchBlocks) {
        PixelPoint warpedPoint = this.warpedPixelPointForBlock(worldX, worldZ);
        double blocksPerPixel = this.blocksPerPixel();
        double searchRadiusPixels = Math.max(1.0D, maxSearchBlocks / blocksPerPixel);
        if (this.sampleSeaInfluence(image, warpedPoint.x(), warpedPoint.z(), 0.90D) < 0.48D) {
            return 0.0D;
        }

        double nearestDistance = Double.POSITIVE_INFINITY;
        int minPixelX = (int) Math.floor(warpedPoint.x() - searchRadiusPixels - 1.5D);
        int maxPixelX = (int) Math.ceil(warpedPoint.x() + searchRadiusPixels + 1.5D);
        int minPixelZ = (int) Math.floor(warpedPoint.z() - searchRadiusPixels - 1.5D);
        int maxPixelZ = (int) Math.ceil(warpedPoint.z() + searchRadiusPixels + 1.5D);

        for (int samplePixelX = minPixelX; samplePixelX <= maxPixelX; samplePixelX++) {
            for (int samplePixelZ = minPixelZ; samplePixelZ <= maxPixelZ; samplePixelZ++) {
                if (this.isSeaPixel(image, samplePixelX, samplePixelZ)) {
                    continue;
                }

                double distancePixels = distanceToPixelSquare(warpedPoint.x(), warpedPoint.z(), samplePixelX, samplePixelZ);
                nearestDistance = Math.min(nearestDistance, distancePixels * blocksPerPixel);
            }
        }

        return nearestDistance;
    }

    /**
     * Continuous, unfloored pixel position: with scale 8, block x 64 maps to 64 / 32 + 1500 =
     * 1502.0 before warping.
     */
    private PixelPoint warpedPixelPointForBlock(int worldX, int worldZ) {
        double basePixelX = (worldX / this.blocksPerPixel()) + this.pixelOffsetX;
        double basePixelZ = (worldZ / this.blocksPerPixel()) + this.pixelOffsetZ;

        // Each warp term is moved from [0, 1] to [-1, 1].
        double broadWarpX = (normalizedNoise(worldX + 913, worldZ - 417, 192.0D, 0x00071F51) - 0.5D) * 2.0D;
        double broadWarpZ = (normalizedNoise(worldX - 287, worldZ + 661, 192.0D, 0x0003E2A1) - 0.5D) * 2.0D;
        double detailWarpX = (normalizedNoise(worldX - 149, worldZ + 277, 84.0D, 0x00015EA7) - 0.5D) * 2.0D;
        double detailWarpZ = (normalizedNoise(worldX + 401, worldZ - 193, 84.0D, 0x00064B13) - 0.5D) * 2.0D;

        // The broad warp moves the point up to 0.90 pixel and the detail warp up to 0.35, so the
        // total shift on each axis is at most 1.25 pixels.
        double warpX = basePixelX + (broadWarpX * 0.90D) + (detailWarpX * 0.35D);
        double warpZ = basePixelZ + (broadWarpZ * 0.90D) + (detailWarpZ * 0.35D);
        return new PixelPoint(warpX, warpZ);
    }

    /**
     * Gaussian-weighted fraction of sea among pixels whose centres lie within radiusPixels + 0.85
     * of the point. Pixels off the image count as sea because isSeaPixel reports them so.
     */
    private double sampleSeaInfluence(MapImage image, double pixelX, double pixelZ, double radiusPixels) {
        int minPixelX = (int) Math.floor(pixelX - radiusPixels - 1.0D);
        int maxPixelX = (int) Math.ceil(pixelX + radiusPixels + 1.0D);
        int minPixelZ = (int) Math.floor(pixelZ - radiusPixels - 1.0D);
        int maxPixelZ = (int) Math.ceil(pixelZ + radiusPixels + 1.0D);
        // Sigma grows with the radius but is at least 0.9. For 1.75 pixels it is 1.225, so a
        // centre 1.225 pixels away weighs exp(-0.5), about 0.61.
        double sigma = Math.max(0.9D, radiusPixels * 0.70D);

        double seaWeight = 0.0D;
        double totalWeight = 0.0D;
        for (int samplePixelX = minPixelX; samplePixelX <= maxPixelX; samplePixelX++) {
            for (int samplePixelZ = minPixelZ; samplePixelZ <= maxPixelZ; samplePixelZ++) {
                double dx = (samplePixelX + 0.5D) - pixelX;
                double dz = (samplePixelZ + 0.5D) - pixelZ;
                double distanceSquared = dx * dx + dz * dz;
                if (distanceSquared > (radiusPixels + 0.85D) * (radiusPixels + 0.85D)) {
                    continue;
                }

                double weight = Math.exp(-distanceSquared / (2.0D * sigma * sigma));
                totalWeight += weight;
                if (this.isSeaPixel(image, samplePixelX, samplePixelZ)) {
                    seaWeight += weight;
                }
            }
        }

        // Guards the division; returns 0 when no pixel centre falls inside the cutoff.
        if (totalWeight <= 0.0D) {
            return 0.0D;
        }

        return seaWeight / totalWeight;
    }

    /**
     * Only radius 3 can use the fast path, because the bitmap is precomputed for MIXED_SEA_RADIUS.
     * Both paths count pixels outside the image as sea, so edge pixels next to land read as mixed.
     */
    private boolean hasMixedSeaNeighborhood(MapImage image, int pixelX, int pixelZ, int radiusPixels) {
        if (this.fastPixelLookup != null && radiusPixels == 3) {
            return this.fastPixelLookup.hasMixedSeaNeighborhood(pixelX, pixelZ);
        }

        boolean foundSea = false;
        boolean foundLand = false;
        for (int samplePixelX = pixelX - radiusPixels; samplePixelX <= pixelX + radiusPixels; samplePixelX++) {
            for (int samplePixelZ = pixelZ - radiusPixels; samplePixelZ <= pixelZ + radiusPixels; samplePixelZ++) {
                if (this.isSeaPixel(image, samplePixelX, samplePixelZ)) {
                    foundSea = true;
                } else {
                    foundLand = true;
                }

                // Returns as soon as both kinds have been seen, without scanning the rest of the
                // window.
                if (foundSea && foundLand) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Picks the land pixel whose centre is closest to the point, skipping sea, off-image, default
     * and sea-biome pixels. With a strict < the first pixel found, in x-major order, wins a tie.
     * Returns null when the square holds no such pixel.
     */
    private CoastalBaseSample findNearestLandBiome(MapImage image, double pixelX, double pixelZ, int maxRadiusPixels) {
        CoastalBaseSample bestSample = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        int centerPixelX = (int) Math.floor(pixelX);
        int centerPixelZ = (int) Math.floor(pixelZ);

        for (int samplePixelX = centerPixelX - maxRadiusPixels; samplePixelX <= centerPixelX + maxRadiusPixels; samplePixelX++) {
            for (int samplePixelZ = centerPixelZ - maxRadiusPixels; samplePixelZ <= centerPixelZ + maxRadiusPixels; samplePixelZ++) {
                if (this.isSeaPixel(image, samplePixelX, samplePixelZ)) {
                    continue;
                }

                if (!image.contains(samplePixelX, samplePixelZ)) {
                    continue;
                }

                class_6880<class_1959> biome = this.getBaseBiome(image, samplePixelX, samplePixelZ);
                if (biome == this.defaultBiome || this.isSeaBiome(biome)) {
                    continue;
                }

                double dx = (samplePixelX + 0.5D) - pixelX;
                double dz = (samplePixelZ + 0.5D) - pixelZ;
                double distanceSquared = dx * dx + dz * dz;
                if (distanceSquared < bestDistance) {
                    bestDistance = distanceSquared;
                    bestSample = new CoastalBaseSample(biome, samplePixelX, samplePixelZ);
                }
            }
        }

        return bestSample;
    }

    /**
     * Pixels off the image, transparent pixels and colours with no entry all count as sea, the
     * same as in the fast lookup.
     */
    private boolean isSeaPixel(MapImage image, int pixelX, int pixelZ) {
        if (this.fastPixelLookup != null) {
            return this.fastPixelLookup.isSeaPixel(pixelX, pixelZ);
        }

        if (!image.contains(pixelX, pixelZ)) {
            return true;
        }

        if (!image.isOpaque(pixelX, pixelZ)) {
            return true;
        }

        class_6880<class_1959> biome = this.biomeByColor.get(image.rgb(pixelX, pixelZ));
        return biome == null || this.isSeaBiome(biome);
    }

    private boolean isSeaBiome(class_6880<class_1959> biome) {
        return this.biomePath(biome).equals("sea");
    }

    /**
     * Biomes without a registry key give the empty string, which pickVariant and
     * registerSuffixVariants treat as having no variants.
     */
    private String biomePath(class_6880<class_1959> biome) {
        String path = this.pathByBiome.get(biome);
        if (path != null) {
            return path;
        }

        return biome.method_40230().map(key -> key.method_29177().method_12832()).orElse("");
    }

    /**
     * Falls back to the default biome when no "sea" path is registered. resolveBiome then returns
     * that default without picking a variant.
     */
    private class_6880<class_1959> seaBiome() {
        return this.biomeByPath.getOrDefault("sea", this.defaultBiome);
    }

    /**
     * One pixel spans horizontalScale quart cells of four blocks each: scale 8 gives 32 blocks per
     * pixel.
     */
    private double blocksPerPixel() {
        return this.horizontalScale * 4.0D;
    }

    /**
     * Distance from a point to the unit square [s, s + 1] on each axis, and 0 inside it. A point
     * at x 3.2 against the square at 5 gives dx = 1.8.
     */
    private static double distanceToPixelSquare(double pixelX, double pixelZ, int samplePixelX, int samplePixelZ) {
        double dx = 0.0D;
        if (pixelX < samplePixelX) {
            dx = samplePixelX - pixelX;
        } else if (pixelX > samplePixelX + 1.0D) {
            dx = pixelX - (samplePixelX + 1.0D);
        }

        double dz = 0.0D;
        if (pixelZ < samplePixelZ) {
            dz = samplePixelZ - pixelZ;
        } else if (pixelZ > samplePixelZ + 1.0D) {
            dz = pixelZ - (samplePixelZ + 1.0D);
        }

        return Math.sqrt(dx * dx + dz * dz);
    }

    private record PixelPoint(double x, double z) {
    }

    /**
     * Uses the unfloored pixel position, so the road test sees where the point lies inside a
     * pixel: quart 12 at scale 8 gives 1.5 + 1500 = 1501.5.
     */
    private boolean isRoadPixel(int quartX, int quartZ) {
        double pixelX = (double) quartX / this.horizontalScale + this.pixelOffsetX;
        double pixelZ = (double) quartZ / this.horizontalScale + this.pixelOffsetZ;
        // The first call loads the road image, since the holder class is initialised on first
        // access.
        return RoadMapHelper.isRoadAtPixelPosition(RoadMapHolder.IMAGE, pixelX, pixelZ, ROAD_COLOR, 0.24D);
    }

    /**
     * Scans every pixel of the image, so the cost grows with its area. Gives the centroid of all
     * pixels whose base path matches, at y 0, or empty when none match. For a ring- or
     * crescent-shaped region the centroid can fall outside it.
     */
    public Optional<class_2338> findBiomeCenter(String biomePath) {
        MapImage image = this.mapImage();
        long sumX = 0;
        long sumZ = 0;
        int count = 0;

        for (int pixelX = 0; pixelX < image.width(); pixelX++) {
            for (int pixelZ = 0; pixelZ < image.height(); pixelZ++) {
                class_6880<class_1959> biome = this.getBaseBiome(image, pixelX, pixelZ);
                String path = this.biomePath(biome);
                if (path.equals(biomePath)) {
                    sumX += pixelX;
                    sumZ += pixelZ;
                    count++;
                }
            }
        }

        if (count == 0) {
            return Optional.empty();
        }

        // Averages through float and rounds to the nearest pixel.
        int centerPixelX = Math.round((float) sumX / count);
        int centerPixelZ = Math.round((float) sumZ / count);
        // Reverses the pixel mapping: pixel 1510 with offset 1500 and scale 8 gives (1510 - 1500)
        // * 8 * 4 = 320 blocks.
        int worldX = (centerPixelX - this.pixelOffsetX) * this.horizontalScale * 4;
        int worldZ = (centerPixelZ - this.pixelOffsetZ) * this.horizontalScale * 4;
        return Optional.of(new class_2338(worldX, 0, worldZ));
    }

    /**
     * Returns spawn candidates in regions of the provided biome paths, at most maxResults,
     * ordered by how much of their surroundings share the same base biome.
     */
    public List<class_2338> findSpawnCandidates(List<String> biomePaths, int maxResults) {
        // Both the exact paths and their suffix-stripped bases are kept. A base-biome pixel can
        // qualify when it resolves to any requested variant or to the base itself.
        MapImage image = this.mapImage();
        Set<String> targetPaths = new HashSet<>(biomePaths);
        Set<String> targetBasePaths = new HashSet<>();
        for (String biomePath : biomePaths) {
            targetBasePaths.add(toBaseBiomePath(biomePath));
        }

        List<Candidate> candidates = new ArrayList<>();
        // Checks every fourth pixel on each axis to limit the scan to one pixel in sixteen.
        for (int pixelX = 0; pixelX < image.width(); pixelX += 4) {
            for (int pixelZ = 0; pixelZ < image.height(); pixelZ += 4) {
                class_6880<class_1959> baseBiome = this.getBaseBiome(image, pixelX, pixelZ);
                String basePath = this.biomePath(baseBiome);
                if (!targetBasePaths.contains(basePath)) {
                    continue;
                }

                // Quart cell at the pixel's centre: pixel 1502 with offset 1500 and scale 8 gives
                // 2 * 8 + 4 = 20, which becomes block 80 below.
                int quartX = (pixelX - this.pixelOffsetX) * this.horizontalScale + this.horizontalScale / 2;
                int quartZ = (pixelZ - this.pixelOffsetZ) * this.horizontalScale + this.horizontalScale / 2;
                // Runs the full resolution, coastal smoothing and variants included, through the
                // shared cache, so coastal or variant pixels that no longer match are dropped.
                String resolvedPath = this.biomePath(this.method_38109(quartX, 0, quartZ, ZERO_SAMPLER));

                if (!targetPaths.contains(resolvedPath) && !targetBasePaths.contains(resolvedPath)) {
                    continue;
                }

                // Radius 18 gives a step of 6 and up to 49 samples, so the score rewards points
                // deep inside their region.
                double score = this.sameBiomeRatio(image, pixelX, pixelZ, basePath, 18);
                insertCandidate(candidates, new Candidate(quartX * 4, quartZ * 4, score), maxResults);
            }
        }

        return candidates.stream()
                .map(candidate -> new class_2338(candidate.worldX(), 0, candidate.worldZ()))
                .toList();
    }

    /**
     * Keeps the list sorted by falling score. The >= puts a new candidate after existing equal
     * scores, so earlier scanned points win ties. Trimming after each insert caps the size, and a
     * maxResults of 0 or below always leaves the list empty.
     */
    private static void insertCandidate(List<Candidate> candidates, Candidate candidate, int maxResults) {
        int insertIndex = 0;
        while (insertIndex < candidates.size() && candidates.get(insertIndex).score() >= candidate.score()) {
            insertIndex++;
        }

        candidates.add(insertIndex, candidate);
        if (candidates.size() > maxResults) {
            candidates.remove(candidates.size() - 1);
        }
    }

    /**
     * Strips at most one suffix, the first in list order that matches. "the_north_hills" becomes
     * "the_north", while paths such as "the_vale_meadow" stay unchanged.
     */
    private static String toBaseBiomePath(String biomePath) {
        String[] suffixes = {"_forest", "_hills", "_foothill", "_valley", "_oasis", "_steppe"};
        for (String suffix : suffixes) {
            if (biomePath.endsWith(suffix)) {
                return biomePath.substring(0, biomePath.length() - suffix.length());
            }
        }

        return biomePath;
    }

    private record Candidate(int worldX, int worldZ, double score) {
    }

    private MapImage mapImage() {
        return this.mapImage;
    }

    /**
     * Only RuntimeException is caught. It is logged with the asset path built from the id's
     * namespace and path, then rethrown so building the source still fails.
     */
    private static MapImage loadMapImage(class_2960 mapId) {
        try {
            return MapImage.load(mapId);
        } catch (RuntimeException e) {
            String resourcePath = "assets/" + mapId.method_12836() + "/" + mapId.method_12832();
            GotMod.LOGGER.error("Unable to initialize map biome source from {}", resourcePath, e);
            throw e;
        }
    }

    /**
     * Loaded on first access to IMAGE through JVM class initialisation, so a world that never
     * reaches a road check never reads the road image.
     */
    private static final class RoadMapHolder {
        private static final MapImage IMAGE = MapImage.load(ROAD_MAP_ID);

        private RoadMapHolder() {
        }
    }

    /**
     * Holds a sampler built from six copies of one value made from 0.0 and an empty list. The lazy
     * holder delays building it until ZERO_SAMPLER is first used.
     */
    private static final class MultiNoiseSamplerHolder {
        private static final class_6910 ZERO = class_6916.method_40480(0.0D);
        private static final class_6544.class_6552 INSTANCE = new class_6544.class_6552(
                ZERO,
                ZERO,
                ZERO,
                ZERO,
                ZERO,
                ZERO,
                List.of()
        );

        private MultiNoiseSamplerHolder() {
        }
    }

    /**
     * Masking z stops a negative z from sign-extending over x's bits: x = 1, z = -1 packs to
     * 0x00000001FFFFFFFF.
     */
    private static long packCoordinates(int x, int z) {
        return ((long) x << 32) | ((long) z & 0xFFFFFFFFL);
    }

    /**
     * Xor-shift and multiply rounds spread every input bit across the word, so nearby coordinates
     * land in scattered slots before the low 16 bits are kept.
     */
    private static int resolvedBiomeCacheIndex(long key) {
        long mixed = key;
        mixed ^= mixed >>> 33;
        mixed *= 0xFF51AFD7ED558CCDL;
        mixed ^= mixed >>> 33;
        mixed *= 0xC4CEB9FE1A85EC53L;
        mixed ^= mixed >>> 33;
        return (int) mixed & (RESOLVED_BIOME_CACHE_SIZE - 1);
    }

    private record CachedBiome(long key, class_6880<class_1959> biome) {
    }

    private record CoastalBaseSample(class_6880<class_1959> biome, int pixelX, int pixelZ) {
    }

    /**
     * Precomputed copy of the map: one byte per pixel holding a palette index, a bitmap of mixed
     * sea and land windows, and a packed per-pixel cache of same-biome counts. All of it is shared
     * between threads.
     */
    private static final class FastPixelLookup {
        /**
         * Marks a pixel with no biome: off the image, transparent or an unknown colour. The same
         * byte value marks a not-yet-computed entry in sameBiomeCountCache.
         */
        private static final int UNKNOWN_PIXEL = 255;
        /**
         * Palette indices 0 to 254 fit in an unsigned byte without reaching the UNKNOWN_PIXEL
         * value.
         */
        private static final int MAX_PALETTE_SIZE = 255;
        private static final int MIXED_SEA_RADIUS = 3;
        private static final int CACHED_RATIO_RADIUS = 10;

        private final int width;
        private final int height;
        private final class_6880<class_1959> defaultBiome;
        /**
         * Index 0 is always the default biome, since create adds it first.
         */
        private final class_6880<class_1959>[] biomePalette;
        private final byte[] biomeIndexByPixel;
        private final boolean[] seaByBiomeIndex;
        /**
         * Biomes that share a path share an id, so ratio checks compare by path like the slow path
         * does.
         */
        private final int[] pathIdByBiomeIndex;
        private final Map<String, Integer> pathIds;
        /**
         * One bit per pixel in row-major order, set when that pixel's 7x7 window holds both sea
         * and land.
         */
        private final long[] mixedSeaNeighborhood;
        /**
         * Four 8-bit counts per int, all starting at 255, which means not yet computed. A
         * radius-10 count is at most 49, so it can never be mistaken for 255.
         */
        private final AtomicIntegerArray sameBiomeCountCache;

        private FastPixelLookup(
                int width,
                int height,
                class_6880<class_1959> defaultBiome,
                class_6880<class_1959>[] biomePalette,
                byte[] biomeIndexByPixel,
                boolean[] seaByBiomeIndex,
                int[] pathIdByBiomeIndex,
                Map<String, Integer> pathIds,
                long[] mixedSeaNeighborhood,
                AtomicIntegerArray sameBiomeCountCache
        ) {
            this.width = width;
            this.height = height;
            this.defaultBiome = defaultBiome;
            this.biomePalette = biomePalette;
            this.biomeIndexByPixel = biomeIndexByPixel;
            this.seaByBiomeIndex = seaByBiomeIndex;
            this.pathIdByBiomeIndex = pathIdByBiomeIndex;
            this.pathIds = pathIds;
            this.mixedSeaNeighborhood = mixedSeaNeighborhood;
            this.sameBiomeCountCache = sameBiomeCountCache;
        }

        /**
         * Returns null when the palette needs more than MAX_PALETTE_SIZE biomes, which sends every
         * caller to the slow path.
         */
        private static FastPixelLookup create(
                MapImage image,
                class_6880<class_1959> defaultBiome,
                List<MapBiomeEntry> entries,
                Map<Integer, class_6880<class_1959>> biomeByColor
        ) {
            List<class_6880<class_1959>> palette = new ArrayList<>();
            IdentityHashMap<class_6880<class_1959>, Integer> paletteIndices = new IdentityHashMap<>();
            addToPalette(defaultBiome, palette, paletteIndices);
            for (MapBiomeEntry entry : entries) {
                addToPalette(entry.biome(), palette, paletteIndices);
            }

            if (palette.size() > MAX_PALETTE_SIZE) {
                return null;
            }

            @SuppressWarnings("unchecked")
            class_6880<class_1959>[] biomePalette = (class_6880<class_1959>[]) palette.toArray(class_6880[]::new);
            Map<String, Integer> pathIds = new HashMap<>();
            int[] pathIdByBiomeIndex = new int[biomePalette.length];
            boolean[] seaByBiomeIndex = new boolean[biomePalette.length];
            for (int index = 0; index < biomePalette.length; index++) {
                String path = biomePalette[index].method_40230()
                        .map(key -> key.method_29177().method_12832())
                        .orElse("");
                // Ids are handed out densely (0, 1, 2, …) in order of first appearance, since the
                // map's size before insertion becomes the new id.
                int pathId = pathIds.computeIfAbsent(path, ignored -> pathIds.size());
                pathIdByBiomeIndex[index] = pathId;
                seaByBiomeIndex[index] = path.equals("sea");
            }

            List<ColorPaletteIndex> colors = new ArrayList<>(biomeByColor.size());
            for (Map.Entry<Integer, class_6880<class_1959>> entry : biomeByColor.entrySet()) {
                Integer paletteIndex = paletteIndices.get(entry.getValue());
                if (paletteIndex != null) {
                    colors.add(new ColorPaletteIndex(entry.getKey(), paletteIndex));
                }
            }

            // Sorted once so each pixel can find its colour by binary search instead of hashing a
            // boxed Integer.
            colors.sort((left, right) -> Integer.compare(left.color(), right.color()));
            int[] sortedColors = new int[colors.size()];
            byte[] paletteIndexByColor = new byte[colors.size()];
            for (int index = 0; index < colors.size(); index++) {
                sortedColors[index] = colors.get(index).color();
                paletteIndexByColor[index] = (byte) colors.get(index).paletteIndex();
            }

            int width = image.width();
            int height = image.height();
            int pixelCount = Math.multiplyExact(width, height);
            byte[] biomeIndexByPixel = new byte[pixelCount];
            // Every pixel starts as unknown. Only opaque pixels with a known colour are
            // overwritten below.
            Arrays.fill(biomeIndexByPixel, (byte) UNKNOWN_PIXEL);

            for (int pixelZ = 0; pixelZ < height; pixelZ++) {
                int rowOffset = pixelZ * width;
                for (int pixelX = 0; pixelX < width; pixelX++) {
                    if (!image.isOpaque(pixelX, pixelZ)) {
                        continue;
                    }

                    int colorIndex = Arrays.binarySearch(sortedColors, image.rgb(pixelX, pixelZ));
                    if (colorIndex >= 0) {
                        biomeIndexByPixel[rowOffset + pixelX] = paletteIndexByColor[colorIndex];
                    }
                }
            }

            long[] mixedSeaNeighborhood = buildMixedSeaNeighborhood(width, height, biomeIndexByPixel, seaByBiomeIndex);
            // (pixelCount + 3) / 4 ints with four bytes each. Filling with -1 sets every byte to
            // 0xFF, the not-computed marker.
            int[] uncachedSameBiomeCounts = new int[(pixelCount + 3) >>> 2];
            Arrays.fill(uncachedSameBiomeCounts, -1);
            AtomicIntegerArray sameBiomeCountCache = new AtomicIntegerArray(uncachedSameBiomeCounts);
            return new FastPixelLookup(
                    width,
                    height,
                    defaultBiome,
                    biomePalette,
                    biomeIndexByPixel,
                    seaByBiomeIndex,
                    pathIdByBiomeIndex,
                    Map.copyOf(pathIds),
                    mixedSeaNeighborhood,
                    sameBiomeCountCache
            );
        }

        private class_6880<class_1959> baseBiome(int pixelX, int pixelZ) {
            int biomeIndex = this.biomeIndex(pixelX, pixelZ);
            return biomeIndex == UNKNOWN_PIXEL ? this.defaultBiome : this.biomePalette[biomeIndex];
        }

        private boolean isSeaPixel(int pixelX, int pixelZ) {
            int biomeIndex = this.biomeIndex(pixelX, pixelZ);
            return biomeIndex == UNKNOWN_PIXEL || this.seaByBiomeIndex[biomeIndex];
        }

        /**
         * Off-image pixels report false. Inside, the bit for pixel index 130 sits in word 2 at bit
         * 2.
         */
        private boolean hasMixedSeaNeighborhood(int pixelX, int pixelZ) {
            if (!this.contains(pixelX, pixelZ)) {
                return false;
            }

            int pixelIndex = this.pixelIndex(pixelX, pixelZ);
            return (this.mixedSeaNeighborhood[pixelIndex >>> 6] & (1L << (pixelIndex & 63))) != 0L;
        }

        /**
         * Matches the slow sampler's results, including an unknown path giving 0.0. Only radius 10
         * with the requested path equal to the centre pixel's own path is cached. Because that
         * pins the path, the pixel alone is enough as the cache key.
         */
        private double sameBiomeRatio(int pixelX, int pixelZ, String basePath, int radius) {
            Integer requestedPathId = this.pathIds.get(basePath);
            if (requestedPathId == null) {
                return 0.0D;
            }

            int step = Math.max(2, radius / 3);
            // The product of per-axis counts gives the number of grid points on the image without
            // walking the grid.
            int total = sampleCount(pixelX, this.width, radius, step) * sampleCount(pixelZ, this.height, radius, step);
            if (total == 0) {
                return 0.0D;
            }

            int centerBiomeIndex = this.biomeIndex(pixelX, pixelZ);
            int centerPathId = this.pathId(centerBiomeIndex);
            if (radius == CACHED_RATIO_RADIUS && this.contains(pixelX, pixelZ) && requestedPathId == centerPathId) {
                int pixelIndex = this.pixelIndex(pixelX, pixelZ);
                int same = this.cachedSameBiomeCount(pixelIndex);
                // A stored 255 means no count yet. Two threads may both compute it, but they get
                // the same value.
                if (same == UNKNOWN_PIXEL) {
                    same = this.countSameBiomeSamples(pixelX, pixelZ, requestedPathId, radius, step);
                    this.cacheSameBiomeCount(pixelIndex, same);
                }
                return (double) same / (double) total;
            }

            int same = countSameBiomeSamples(pixelX, pixelZ, requestedPathId, radius, step);
            return (double) same / (double) total;
        }

        private int countSameBiomeSamples(int pixelX, int pixelZ, int requestedPathId, int radius, int step) {
            int same = 0;
            for (int dx = -radius; dx <= radius; dx += step) {
                int sampleX = pixelX + dx;
                if (sampleX < 0 || sampleX >= this.width) {
                    continue;
                }

                for (int dz = -radius; dz <= radius; dz += step) {
                    int sampleZ = pixelZ + dz;
                    if (sampleZ < 0 || sampleZ >= this.height) {
                        continue;
                    }

                    if (this.pathId(this.biomeIndex(sampleX, sampleZ)) == requestedPathId) {
                        same++;
                    }
                }
            }

            return same;
        }

        private int cachedSameBiomeCount(int pixelIndex) {
            int packed = this.sameBiomeCountCache.get(pixelIndex >>> 2);
            // Picks byte (pixelIndex & 3) of the packed int: pixel index 6 reads int 1 at shift
            // 16.
            return (packed >>> ((pixelIndex & 3) << 3)) & 0xFF;
        }

        /**
         * Compare-and-set loop: a retry happens when another thread changed some byte of the same
         * int. The loop stops once this pixel's byte is no longer 255, so a value already stored
         * is never overwritten.
         */
        private void cacheSameBiomeCount(int pixelIndex, int same) {
            int packedIndex = pixelIndex >>> 2;
            int shift = (pixelIndex & 3) << 3;
            int mask = 0xFF << shift;
            int packed = this.sameBiomeCountCache.get(packedIndex);
            while ((packed >>> shift & 0xFF) == UNKNOWN_PIXEL) {
                int updated = (packed & ~mask) | (same << shift);
                if (this.sameBiomeCountCache.compareAndSet(packedIndex, packed, updated)) {
                    return;
                }
                packed = this.sameBiomeCountCache.get(packedIndex);
            }
        }

        /**
         * An unknown pixel takes the default biome's path id, as the slow path's getBaseBiome
         * returns the default there.
         */
        private int pathId(int biomeIndex) {
            return biomeIndex == UNKNOWN_PIXEL ? this.pathIdByBiomeIndex[0] : this.pathIdByBiomeIndex[biomeIndex];
        }

        private int biomeIndex(int pixelX, int pixelZ) {
            if (!this.contains(pixelX, pixelZ)) {
                return UNKNOWN_PIXEL;
            }

            return Byte.toUnsignedInt(this.biomeIndexByPixel[this.pixelIndex(pixelX, pixelZ)]);
        }

        private boolean contains(int pixelX, int pixelZ) {
            return pixelX >= 0 && pixelZ >= 0 && pixelX < this.width && pixelZ < this.height;
        }

        private int pixelIndex(int pixelX, int pixelZ) {
            return pixelZ * this.width + pixelX;
        }

        /**
         * Counts the steps from -radius to +radius that stay inside [0, limit). With radius 10 and
         * step 3 away from edges the count is 7.
         */
        private static int sampleCount(int center, int limit, int radius, int step) {
            int count = 0;
            for (int delta = -radius; delta <= radius; delta += step) {
                int sample = center + delta;
                if (sample >= 0 && sample < limit) {
                    count++;
                }
            }

            return count;
        }

        private static void addToPalette(
                class_6880<class_1959> biome,
                List<class_6880<class_1959>> palette,
                IdentityHashMap<class_6880<class_1959>, Integer> paletteIndices
        ) {
            if (!paletteIndices.containsKey(biome)) {
                paletteIndices.put(biome, palette.size());
                palette.add(biome);
            }
        }

        /**
         * Builds the bitmap with a sliding 7x7 window in time proportional to the pixel count
         * rather than 49 reads per pixel. verticalLandCounts[x] holds the land pixels in column x
         * over rows z-3 to z+3. Off-image rows and columns add nothing, so they act as sea.
         */
        private static long[] buildMixedSeaNeighborhood(int width, int height, byte[] biomeIndexByPixel, boolean[] seaByBiomeIndex) {
            int pixelCount = Math.multiplyExact(width, height);
            long[] mixed = new long[(pixelCount + 63) >>> 6];
            int[] verticalLandCounts = new int[width];

            // Sets up the window for row 0, which covers rows -3 to 3, so only rows 0 to 3 exist.
            for (int sampleZ = 0; sampleZ <= MIXED_SEA_RADIUS && sampleZ < height; sampleZ++) {
                updateLandCounts(verticalLandCounts, width, biomeIndexByPixel, seaByBiomeIndex, sampleZ, 1);
            }

            // A full window has 49 pixels. A pixel is mixed when its land count is above 0 and
            // below 49: a corner pixel of an all-land map counts 16 and is therefore marked.
            int neighborhoodSize = (MIXED_SEA_RADIUS * 2 + 1) * (MIXED_SEA_RADIUS * 2 + 1);
            for (int pixelZ = 0; pixelZ < height; pixelZ++) {
                // Slides down one row by removing row z-4 and adding row z+3, so each column count
                // again spans rows z-3 to z+3.
                if (pixelZ > 0) {
                    int removedZ = pixelZ - MIXED_SEA_RADIUS - 1;
                    int addedZ = pixelZ + MIXED_SEA_RADIUS;
                    if (removedZ >= 0) {
                        updateLandCounts(verticalLandCounts, width, biomeIndexByPixel, seaByBiomeIndex, removedZ, -1);
                    }
                    if (addedZ < height) {
                        updateLandCounts(verticalLandCounts, width, biomeIndexByPixel, seaByBiomeIndex, addedZ, 1);
                    }
                }

                int landCount = 0;
                for (int sampleX = 0; sampleX <= MIXED_SEA_RADIUS && sampleX < width; sampleX++) {
                    landCount += verticalLandCounts[sampleX];
                }

                // Slides right the same way. landCount starts as the sum of columns 0 to 3, then
                // drops column x-4 and adds column x+3 at each step.
                for (int pixelX = 0; pixelX < width; pixelX++) {
                    if (pixelX > 0) {
                        int removedX = pixelX - MIXED_SEA_RADIUS - 1;
                        int addedX = pixelX + MIXED_SEA_RADIUS;
                        if (removedX >= 0) {
                            landCount -= verticalLandCounts[removedX];
                        }
                        if (addedX < width) {
                            landCount += verticalLandCounts[addedX];
                        }
                    }

                    if (landCount > 0 && landCount < neighborhoodSize) {
                        int pixelIndex = pixelZ * width + pixelX;
                        mixed[pixelIndex >>> 6] |= 1L << (pixelIndex & 63);
                    }
                }
            }

            return mixed;
        }

        /**
         * Adds delta to the column count of each land pixel in the row. Unknown pixels count as
         * sea, as in isSeaPixel.
         */
        private static void updateLandCounts(
                int[] verticalLandCounts,
                int width,
                byte[] biomeIndexByPixel,
                boolean[] seaByBiomeIndex,
                int pixelZ,
                int delta
        ) {
            int rowOffset = pixelZ * width;
            for (int pixelX = 0; pixelX < width; pixelX++) {
                int biomeIndex = Byte.toUnsignedInt(biomeIndexByPixel[rowOffset + pixelX]);
                boolean sea = biomeIndex == UNKNOWN_PIXEL || seaByBiomeIndex[biomeIndex];
                if (!sea) {
                    verticalLandCounts[pixelX] += delta;
                }
            }
        }

        private record ColorPaletteIndex(int color, int paletteIndex) {
        }
    }
}
