package trep.got.world.gen;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_4966;
import net.minecraft.class_5138;
import net.minecraft.class_5539;
import net.minecraft.class_6748;
import net.minecraft.class_7138;
import trep.got.world.map.MapImage;
import trep.got.world.map.RoadMapHelper;

public class MapChunkGenerator extends class_2794 {
    private static final class_2680 AIR = class_2246.field_10124.method_9564();
    private static final class_2680 BEDROCK = class_2246.field_9987.method_9564();
    private static final class_2680 GRASS = class_2246.field_10219.method_9564();

    /**
     * This holder class delays loading the road image until the first use of IMAGE, and the JVM's
     * class initialisation loads it only once.
     */
    private static final class RoadMapHolder {
        private static final MapImage IMAGE = MapImage.load("assets/agob/map_road.png");
    }

    public record NaturalSurfaceSample(int groundY, class_2680 groundState, boolean surfaceFluidOccupied,
                                       class_2680 surfaceFluidState, int surfaceFluidTopY) {
        public NaturalSurfaceSample {
            // Null block states become AIR, so readers of the record never see null.
            groundState = groundState == null ? AIR : groundState;
            surfaceFluidState = surfaceFluidState == null ? AIR : surfaceFluidState;
            // An unoccupied sample is normalised to AIR with its fluid top at groundY, whatever
            // values were passed in.
            if (!surfaceFluidOccupied) {
                surfaceFluidState = AIR;
                surfaceFluidTopY = groundY;
            } else if (surfaceFluidState.method_26227().method_15769() || surfaceFluidTopY <= groundY) {
                throw new IllegalArgumentException("Occupied natural surface fluid requires a fluid block above the ground");
            }
        }
    }

    public record MotionBlockingSurfaceSamplerAudit(int equivalentSamples, int cacheHits, int cacheResets,
                                                    int maxCachedSamples, int cacheWindow) {
    }

    @FunctionalInterface
    public interface MotionBlockingSurfaceSampler {
        int sample(int x, int z);
    }

    @FunctionalInterface
    public interface NaturalSurfaceSampler {
        NaturalSurfaceSample sample(int x, int z);
    }

    private record ColumnProfile(
            int surfaceY,
            int deepTopY,
            int terrainTopY,
            class_2680 surfaceBlock,
            class_2680 subsurfaceBlock,
            class_2680 deepBlock,
            class_2680 fluidBlock,
            int fluidTopY,
            int motionBlockingY,
            BiomeStyle style
    ) {
    }

    private record CaveColumnContext(
            int caveFloor,
            int caveRoof,
            double caveProvince,
            double styleBias,
            int roomCellX,
            int roomCellZ,
            int shaftCellX,
            int shaftCellZ
    ) {
    }

    @Override
    public CompletableFuture<class_2791> method_12088(class_6748 blender, class_7138 noiseConfig, class_5138 structureAccessor, class_2791 chunk) {
        class_1923 chunkPos = chunk.method_12004();
        class_2338.class_2339 mutable = new class_2338.class_2339();
        GenerationCache cache = new GenerationCache();
        ColumnProfile[][] columns = new ColumnProfile[16][16];
        MapImage roadMap = RoadMapHolder.IMAGE;

        for (int localX = 0; localX < 16; localX++) {
            int worldX = chunkPos.method_8326() + localX;
            for (int localZ = 0; localZ < 16; localZ++) {
                int worldZ = chunkPos.method_8328() + localZ;
                BiomeStyle style = getStyleAt(worldX, worldZ, cache);
                ColumnProfile column = buildColumnProfile(worldX, worldZ, style, cache);
                CaveColumnContext caveContext = createCaveColumnContext(worldX, worldZ, column);
                columns[localX][localZ] = column;

                // Bedrock sits only at y = -64. Below deepTopY the column is the deep block, up to
                // surfaceY it is the subsurface block, and from there to terrainTopY it is the
                // surface block.
                for (int y = -64; y <= column.terrainTopY; y++) {
                    class_2680 state;
                    if (y == -64) {
                        state = BEDROCK;
                    } else if (y < column.deepTopY) {
                        state = column.deepBlock;
                    } else if (y < column.surfaceY) {
                        state = column.subsurfaceBlock;
                    } else {
                        state = column.surfaceBlock;
                    }

                    state = applyStoneDepthTransition(state, worldX, y, worldZ);

                    // Bedrock is never carved. Cave cells are filled by caveFluid, and ore or
                    // cluster variation does not apply to them.
                    if (state != BEDROCK && shouldCarveCave(worldX, y, worldZ, caveContext)) {
                        state = caveFluid(worldX, y, worldZ, column);
                    } else if (isOreHost(state) && y < column.surfaceY - 3) {
                        class_2680 ore = oreFor(column.style, worldX, y, worldZ, state);
                        if (ore != null) {
                            state = ore;
                        } else {
                            state = applyStoneClusterVariation(column.style, worldX, y, worldZ, state);
                        }
                    } else {
                        state = applyStoneClusterVariation(column.style, worldX, y, worldZ, state);
                    }

                    chunk.method_12010(mutable.method_10103(worldX, y, worldZ), state, false);
                }

                // Fluid fills only from just above surfaceY up to fluidTopY. If fluidTopY is at or
                // below surfaceY, this loop writes nothing.
                for (int y = column.surfaceY + 1; y <= column.fluidTopY; y++) {
                    chunk.method_12010(mutable.method_10103(worldX, y, worldZ), column.fluidBlock, false);
                }
            }
        }

        // Decoration is limited to local 2..13 so anything placed around a column stays inside
        // this chunk; the outer two-block ring is never decorated here.
        for (int localX = 2; localX < 14; localX++) {
            int worldX = chunkPos.method_8326() + localX;
            for (int localZ = 2; localZ < 14; localZ++) {
                int worldZ = chunkPos.method_8328() + localZ;
                decorateColumn(chunk, worldX, worldZ, localX, localZ, columns[localX][localZ]);
            }
        }

        for (int localX = 0; localX < 16; localX++) {
            int worldX = chunkPos.method_8326() + localX;
            for (int localZ = 0; localZ < 16; localZ++) {
                int worldZ = chunkPos.method_8328() + localZ;
                applySurfaceClimate(chunk, worldX, worldZ, columns[localX][localZ]);
            }
        }

        for (int localX = 0; localX < 16; localX++) {
            int worldX = chunkPos.method_8326() + localX;
            for (int localZ = 0; localZ < 16; localZ++) {
                int worldZ = chunkPos.method_8328() + localZ;
                applyRoadOverlay(chunk, worldX, worldZ, columns[localX][localZ], roadMap);
            }
        }

        // Heightmaps are rebuilt only after climate and road passes, so they reflect the final
        // blocks rather than the raw column profile.
        class_2902.method_16684(
            chunk,
            Set.of(
                class_2902.class_2903.field_13195,
                class_2902.class_2903.field_13194,
                class_2902.class_2903.field_13200,
                class_2902.class_2903.field_13202,
                class_2902.class_2903.field_13197,
                class_2902.class_2903.field_13203
            )
        );
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public int method_12104() {
        return 384;
    }

    @Override
    public int method_16398() {
        return 63;
    }

    @Override
    public int method_33730() {
        return -64;
    }

    @Override
    public int method_12100(class_5539 world) {
        return 65;
    }

    @Override
    public int method_16397(int x, int z, class_2902.class_2903 heightmap, class_5539 world, class_7138 noiseConfig) {
        // Each query gets a fresh cache, so repeated calls to this method rebuild the column every
        // time.
        GenerationCache cache = new GenerationCache();
        ColumnProfile column = buildColumnProfile(x, z, getStyleAt(x, z, cache), cache);

        return switch (heightmap) {
            // Heights are one above the top solid block. The world-surface and ocean-floor kinds
            // use surfaceY, and the other kinds use motionBlockingY.
            case field_13200, field_13195 -> column.surfaceY + 1;
            case field_13202, field_13194, field_13197, field_13203 -> column.motionBlockingY + 1;
        };
    }

    public int estimateMotionBlockingSurfaceY(int x, int z) {
        return estimateMotionBlockingSurfaceY(x, z, new GenerationCache());
    }

    public MotionBlockingSurfaceSampler motionBlockingSurfaceSampler() {
        return new CachedMotionBlockingSurfaceSampler(2048);
    }

    public MotionBlockingSurfaceSamplerAudit auditMotionBlockingSurfaceSampler() {
        int auditWindow = 3;
        int[][] coordinates = new int[][]{{0, 0}, {32, 0}, {32, 32}, {-64, 96}, {256, -384}, {-1024, 768}};
        CachedMotionBlockingSurfaceSampler sampler = new CachedMotionBlockingSurfaceSampler(auditWindow);
        for (int[] coordinate : coordinates) {
            int x = coordinate[0];
            int z = coordinate[1];
            // Each expected value comes from a fresh, uncached generation cache, so a mismatch
            // means that reusing the shared cache changed the result.
            int expected = estimateMotionBlockingSurfaceY(x, z);
            int actual = sampler.sample(x, z);
            if (actual != expected) {
                throw new IllegalStateException("Bulk motion-blocking surface sampling changed at "
                    + x + "," + z + ": expected " + expected + ", got " + actual);
            }
            if (sampler.sample(x, z) != expected) {
                throw new IllegalStateException("Repeated bulk motion-blocking surface sample changed at "
                    + x + "," + z);
            }
        }

        // Every coordinate is sampled twice, so exactly one hit per coordinate is expected. Six
        // coordinates against a window of 3 must force at least one reset, and the map may never
        // hold more than 3 entries.
        if (sampler.cacheHits != coordinates.length
            || sampler.cacheResets == 0
            || sampler.maxCachedSamples > auditWindow) {
            throw new IllegalStateException("Bulk motion-blocking sampler did not reuse and bound request-local state: "
                + sampler.audit(coordinates.length));
        }
        return sampler.audit(coordinates.length);
    }

    private int estimateMotionBlockingSurfaceY(int x, int z, GenerationCache cache) {
        ColumnProfile column = buildColumnProfile(x, z, getStyleAt(x, z, cache), cache);
        return column.motionBlockingY;
    }

    private final class CachedMotionBlockingSurfaceSampler implements MotionBlockingSurfaceSampler {
        private final int cacheWindow;
        private final Long2IntOpenHashMap sampledSurfaces = GenerationCache.intCache();
        private GenerationCache generationCache = new GenerationCache();

        private int cacheHits;
        private int cacheResets;
        private int maxCachedSamples;

        private CachedMotionBlockingSurfaceSampler(int cacheWindow) {
            if (cacheWindow <= 0) {
                throw new IllegalArgumentException("Motion-blocking sample cache window must be positive");
            }
            this.cacheWindow = cacheWindow;
        }

        @Override
        public int sample(int x, int z) {
            long key = columnKey(x, z);
            int cached = sampledSurfaces.get(key);
            // Integer.MIN_VALUE is the miss marker here, so a surface height equal to it could not
            // be told apart from an absent entry.
            if (cached != Integer.MIN_VALUE) {
                cacheHits++;
                return cached;
            }
            // When the window is full, the sample map and the generation cache are dropped
            // together, so neither grows past cacheWindow entries. Example: with a window of 3,
            // the fourth distinct column clears the map first and leaves one entry.
            if (sampledSurfaces.size() >= cacheWindow) {
                sampledSurfaces.clear();
                generationCache = new GenerationCache();
                cacheResets++;
            }

            int surfaceY = estimateMotionBlockingSurfaceY(x, z, generationCache);
            sampledSurfaces.put(key, surfaceY);
            maxCachedSamples = Math.max(maxCachedSamples, sampledSurfaces.size());
            return surfaceY;
        }

        private MotionBlockingSurfaceSamplerAudit audit(int equivalentSamples) {
            return new MotionBlockingSurfaceSamplerAudit(
                equivalentSamples,
                cacheHits,
                cacheResets,
                maxCachedSamples,
                cacheWindow
            );
        }
    }

    public NaturalSurfaceSample sampleNaturalSurface(int x, int z) {
        GenerationCache cache = new GenerationCache();
        return sampleNaturalSurface(x, z, cache, RoadMapHolder.IMAGE);
    }

    public NaturalSurfaceSampler naturalSurfaceSampler() {
        return new NaturalSurfaceSampler() {
            private static final int CACHE_SAMPLE_WINDOW = 2048;
            private final MapImage roadMap = RoadMapHolder.IMAGE;
            private final Long2ObjectOpenHashMap<NaturalSurfaceSample> sampledSurfaces = new Long2ObjectOpenHashMap<>();
            private GenerationCache cache = new GenerationCache();
            private int samples;

            @Override
            public NaturalSurfaceSample sample(int x, int z) {
                long key = columnKey(x, z);
                NaturalSurfaceSample cached = sampledSurfaces.get(key);
                if (cached != null) {
                    return cached;
                }
                // The window counts misses rather than map size. After 2048 new columns, both
                // caches are discarded and the count starts again from zero.
                if (samples >= CACHE_SAMPLE_WINDOW) {
                    cache = new GenerationCache();
                    sampledSurfaces.clear();
                    samples = 0;
                }

                NaturalSurfaceSample resolved = sampleNaturalSurface(x, z, cache, roadMap);
                sampledSurfaces.put(key, resolved);
                samples++;
                return resolved;
            }
        };
    }

    private NaturalSurfaceSample sampleNaturalSurface(
        int x,
        int z,
        GenerationCache cache,
        MapImage roadMap
    ) {
        ColumnProfile column = buildColumnProfile(x, z, getStyleAt(x, z, cache), cache);
        // The fluid counts only when it is a non-AIR block that rises above the ground surface.
        boolean surfaceFluidOccupied = column.fluidBlock != AIR && column.fluidTopY > column.surfaceY;
        return new NaturalSurfaceSample(
            column.surfaceY,
            finalNaturalGroundState(column, x, z, roadMap),
            surfaceFluidOccupied,
            surfaceFluidOccupied ? column.fluidBlock : AIR,
            surfaceFluidOccupied ? column.fluidTopY : column.surfaceY
        );
    }

    private class_2680 finalNaturalGroundState(ColumnProfile column, int worldX, int worldZ, MapImage roadMap) {
        // Roads replace only dry grass outside SEA and WALL styles, and only where the road map
        // matches the colour within the given tolerance.
        if (column.style != BiomeStyle.SEA
            && column.style != BiomeStyle.WALL
            && column.fluidBlock == AIR
            && column.surfaceBlock == GRASS
            && RoadMapHelper.isRoadAtWorldBlock(roadMap, worldX, worldZ, 0xC8B76C, 0.24)) {
            return roadSurface(worldX, worldZ);
        }
        return column.surfaceBlock;
    }

    @Override
    public class_4966 method_26261(int x, int z, class_5539 world, class_7138 noiseConfig) {
        GenerationCache cache = new GenerationCache();
        ColumnProfile column = buildColumnProfile(x, z, getStyleAt(x, z, cache), cache);
        CaveColumnContext caveContext = createCaveColumnContext(x, z, column);
        // There are 384 entries covering y from -64 to 319. Index is y + 64, so y = -64 maps to 0,
        // and slots above the terrain and fluid stay AIR.
        class_2680[] states = new class_2680[384];

        for (int i = 0; i < states.length; i++) {
            states[i] = AIR;
        }

        // This repeats the block selection from chunk generation, so sampled columns match the
        // generated blocks apart from later surface passes.
        for (int y = -64; y <= column.terrainTopY; y++) {
            class_2680 state;
            if (y == -64) {
                state = BEDROCK;
            } else if (y < column.deepTopY) {
                state = column.deepBlock;
            } else if (y < column.surfaceY) {
                state = column.subsurfaceBlock;
            } else {
                state = column.surfaceBlock;
            }

            state = applyStoneDepthTransition(state, x, y, z);

            if (state != BEDROCK && shouldCarveCave(x, y, z, caveContext)) {
                state = caveFluid(x, y, z, column);
            } else if (isOreHost(state) && y < column.surfaceY - 3) {
                class_2680 ore = oreFor(column.style, x, y, z, state);
                if (ore != null) {
                    state = ore;
                } else {
                    state = applyStoneClusterVariation(column.style, x, y, z, state);
                }
            } else {
                state = applyStoneClusterVariation(column.style, x, y, z, state);
            }

            states[y - -64] = state;
        }

        for (int y = column.surfaceY + 1; y <= column.fluidTopY; y++) {
            states[y - -64] = column.fluidBlock;
        }

        return new class_4966(-64, states);
    }

    @Override
    public void method_40450(List<String> text, class_7138 noiseConfig, class_2338 pos) {
        text.add("Generator: agob:map_terrain");
    }

    private ColumnProfile buildColumnProfile(int worldX, int worldZ, BiomeStyle style) {
        // A null cache is passed through, so this overload builds the column without sharing
        // cached data.
        return buildColumnProfile(worldX, worldZ, style, null);
    }

}
