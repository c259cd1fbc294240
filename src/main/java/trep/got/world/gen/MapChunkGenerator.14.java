package trep.got.world.gen;

import java.util.List;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_3532;
import net.minecraft.class_3541;
import net.minecraft.class_6544;
import net.minecraft.class_6880;
import net.minecraft.class_6910;
import net.minecraft.class_6916;
import trep.got.world.biome.GotBiomeKeys;

public class MapChunkGenerator extends class_2794 {
    /**
     * Holds only the path part of each key; the namespace is checked separately in getStyle, so a
     * path shared with another namespace still does not match.
     */
    private static final Set<String> KNOWN_BIOME_PATHS = Set.copyOf(GotBiomeKeys.ALL.stream()
            .map(key -> key.method_29177().method_12832())
            .toList());
    private static final class_2680 AIR = class_2246.field_10124.method_9564();

    // Biomes outside the "agob" namespace or not in the known list fall back to VOLANTIS.
    private static BiomeStyle getStyle(class_6880<class_1959> biome) {
        // A holder with no registry key (method_40230 empty) also falls back to VOLANTIS, so an
        // unbound or inline biome never throws here.
        return biome.method_40230()
                .map(key -> "agob".equals(key.method_29177().method_12836())
                        && KNOWN_BIOME_PATHS.contains(key.method_29177().method_12832())
                        ? styleForBiomePath(key.method_29177().method_12832())
                        : BiomeStyle.VOLANTIS)
                .orElse(BiomeStyle.VOLANTIS);
    }

    /**
     * Returns how deep a column sits inside a WALL region, as a fraction of 48 blocks: probes 16,
     * 32 and 48 blocks out along the four axes and stops at the first ring where any probe leaves
     * WALL.
     */
    private double wallInteriorness(int worldX, int worldZ, GenerationCache cache) {
        int maxDistance = 48;
        int step = 16;
        int nearest = maxDistance;

        for (int distance = step; distance <= maxDistance; distance += step) {
            if (getStyleAt(worldX - distance, worldZ, cache) != BiomeStyle.WALL
                    || getStyleAt(worldX + distance, worldZ, cache) != BiomeStyle.WALL
                    || getStyleAt(worldX, worldZ - distance, cache) != BiomeStyle.WALL
                    || getStyleAt(worldX, worldZ + distance, cache) != BiomeStyle.WALL) {
                // Example: if the first non-WALL probe is 32 blocks away, the result is 32 / 48 =
                // 0.667; if all probes out to 48 stay WALL, nearest remains 48 and the result is
                // 1.0.
                nearest = distance;
                break;
            }
        }

        // The smallest possible result is 16 / 48 = 0.333, so even a WALL column touching its edge
        // never reaches zero; the clamp only guards the range.
        return class_3532.method_15350((double) nearest / maxDistance, 0.0D, 1.0D);
    }

    /**
     * Maps a style to the five terrain values: base height, broad, ridge and detail amplitudes,
     * then coast penalty. The switch has no default, so a new BiomeStyle constant does not compile
     * until it gets a case here.
     */
    private static TerrainSettings terrainSettings(BiomeStyle style) {
        return switch (style) {
            // SEA is the only style with a negative ridge amplitude and a negative coast penalty.
            case SEA -> new TerrainSettings(42, 8, -10, 4, -10);
            case WALL -> new TerrainSettings(118, 10, 34, 8, 0);
            case THE_GIFT -> new TerrainSettings(74, 10, 12, 5, 10);
            case ALWAYS_WINTER -> new TerrainSettings(86, 12, 22, 7, 6);
            case ALWAYS_WINTER_FOREST -> new TerrainSettings(84, 10, 16, 5, 6);
            case ALWAYS_WINTER_HILLS -> new TerrainSettings(94, 14, 28, 7, 6);
            case THE_NORTH -> new TerrainSettings(74, 10, 12, 5, 10);
            case THE_NORTH_FOREST -> new TerrainSettings(74, 8, 8, 4, 8);
            case THE_NORTH_HILLS -> new TerrainSettings(86, 14, 26, 7, 10);
            case THE_NORTH_WOLFSWOOD -> new TerrainSettings(76, 9, 10, 4, 8);
            case THE_VALE -> new TerrainSettings(90, 18, 30, 7, 16);
            case THE_VALE_FOREST -> new TerrainSettings(86, 12, 16, 5, 14);
            case THE_VALE_HILLS -> new TerrainSettings(103, 22, 38, 10, 16);
            case THE_VALE_FOOTHILL -> new TerrainSettings(82, 11, 14, 4, 10);
            case THE_VALE_VALLEY -> new TerrainSettings(70, 5, 4, 3, 7);
            case THE_VALE_MEADOW -> new TerrainSettings(73, 6, 5, 3, 6);
            case THE_RIVERLANDS -> new TerrainSettings(69, 8, 6, 4, 10);
            case THE_RIVERLANDS_FOREST -> new TerrainSettings(70, 7, 5, 3, 8);
            case THE_RIVERLANDS_HILLS -> new TerrainSettings(77, 11, 16, 5, 10);
            case THE_RIVERLANDS_MARSH -> new TerrainSettings(67, 5, 3, 2, 8);
            case THE_WESTERLANDS -> new TerrainSettings(84, 14, 22, 6, 12);
            case THE_WESTERLANDS_FOREST -> new TerrainSettings(79, 11, 10, 4, 10);
            case THE_WESTERLANDS_HILLS -> new TerrainSettings(96, 18, 36, 8, 12);
            case THE_WESTERLANDS_GOLDGRASS -> new TerrainSettings(80, 10, 12, 4, 10);
            case IRON_ISLANDS -> new TerrainSettings(74, 10, 26, 6, 18);
            case IRON_ISLANDS_FOREST -> new TerrainSettings(73, 8, 18, 4, 16);
            case IRON_ISLANDS_HILLS -> new TerrainSettings(81, 12, 30, 7, 18);
            case IRON_ISLANDS_MOOR -> new TerrainSettings(75, 9, 20, 5, 18);
            case THE_REACH -> new TerrainSettings(71, 7, 5, 4, 8);
            case THE_REACH_FOREST -> new TerrainSettings(72, 6, 4, 3, 6);
            case THE_REACH_HILLS -> new TerrainSettings(79, 10, 14, 5, 8);
            case THE_REACH_ORCHARD -> new TerrainSettings(72, 6, 4, 3, 6);
            case THE_STORMLANDS -> new TerrainSettings(81, 12, 20, 6, 10);
            case THE_STORMLANDS_FOREST -> new TerrainSettings(78, 10, 12, 5, 8);
            case THE_STORMLANDS_HILLS -> new TerrainSettings(94, 16, 34, 8, 10);
            case THE_STORMLANDS_RAINWOOD -> new TerrainSettings(79, 9, 10, 5, 8);
            case THE_CROWNLANDS -> new TerrainSettings(75, 9, 10, 4, 10);
            case THE_CROWNLANDS_FOREST -> new TerrainSettings(76, 8, 8, 4, 8);
            case THE_CROWNLANDS_HILLS -> new TerrainSettings(85, 12, 22, 6, 10);
            case THE_CROWNLANDS_KINGSWOOD -> new TerrainSettings(77, 8, 8, 4, 8);
            case DRAGONSTONE -> new TerrainSettings(86, 14, 24, 7, 16);
            case DRAGONSTONE_FOREST -> new TerrainSettings(82, 10, 12, 5, 14);
            case DRAGONSTONE_HILLS -> new TerrainSettings(98, 16, 34, 9, 16);
            case DORNE -> new TerrainSettings(71, 8, 16, 5, 6);
            case DORNE_HILLS -> new TerrainSettings(86, 12, 30, 7, 6);
            case DORNE_OASIS -> new TerrainSettings(65, 4, 2, 2, 2);
            case DORNE_SCRUBLAND -> new TerrainSettings(72, 6, 10, 4, 5);
            case BRAAVOS -> new TerrainSettings(66, 5, 4, 3, 4);
            case BRAAVOS_FOREST -> new TerrainSettings(67, 5, 3, 3, 3);
            case BRAAVOS_HILLS -> new TerrainSettings(73, 8, 12, 5, 4);
            case SLAVERS_BAY -> new TerrainSettings(70, 8, 12, 4, 6);
            case SLAVERS_BAY_HILLS -> new TerrainSettings(84, 11, 24, 6, 6);
            case SLAVERS_BAY_OASIS -> new TerrainSettings(66, 4, 3, 2, 2);
            case STEP_STONES -> new TerrainSettings(67, 7, 18, 5, 22);
            case STEP_STONES_HILLS -> new TerrainSettings(80, 10, 28, 6, 20);
            case STEP_STONES_OASIS -> new TerrainSettings(64, 3, 3, 2, 4);
            // The Dothraki Sea styles and WALL use a coast penalty of zero.
            case DOTHRAKI_SEA -> new TerrainSettings(74, 9, 4, 4, 0);
            case DOTHRAKI_SEA_STEPPE -> new TerrainSettings(83, 6, 5, 2, 0);
            case VOLANTIS -> new TerrainSettings(72, 7, 5, 4, 5);
            case VOLANTIS_FOREST -> new TerrainSettings(73, 6, 4, 3, 4);
            case VOLANTIS_HILLS -> new TerrainSettings(79, 9, 14, 5, 5);
        };
    }

    private static boolean isDragonstoneStyle(BiomeStyle style) {
        return style == BiomeStyle.DRAGONSTONE
                || style == BiomeStyle.DRAGONSTONE_FOREST
                || style == BiomeStyle.DRAGONSTONE_HILLS;
    }

    private static boolean isOasisStyle(BiomeStyle style) {
        return style == BiomeStyle.DORNE_OASIS
                || style == BiomeStyle.SLAVERS_BAY_OASIS
                || style == BiomeStyle.STEP_STONES_OASIS;
    }

    /**
     * Keeps a computed Y within -60 to 315 inclusive, so noise spikes cannot place blocks outside
     * that band.
     */
    private static int clampY(int y) {
        return class_3532.method_15340(y, -60, 315);
    }

    /**
     * Larger scale stretches the noise: at scale 64, x = 128 is sampled at 2.0.
     */
    private static double sample(class_3541 sampler, int x, int z, double scale) {
        return sampler.method_15433((double)x / scale, (double)z / scale);
    }

    /**
     * Maps raw noise from roughly [-1, 1] to [0, 1]; for example a sample of -0.4 gives (-0.4 + 1)
     * * 0.5 = 0.3. Values outside [-1, 1] are clamped to the ends.
     */
    private static double normalizedSample(class_3541 sampler, int x, int z, double scale) {
        return class_3532.method_15350((sample(sampler, x, z, scale) + 1.0D) * 0.5D, 0.0D, 1.0D);
    }

    /**
     * X and Z share the horizontal scale while Y has its own, so vertical features can be
     * stretched independently.
     */
    private static double sample3d(class_3541 sampler, int x, int y, int z, double horizontalScale, double verticalScale) {
        return sampler.method_22416((double)x / horizontalScale, (double)y / verticalScale, (double)z / horizontalScale);
    }

    private static double normalizedSample3d(class_3541 sampler, int x, int y, int z, double horizontalScale, double verticalScale) {
        return class_3532.method_15350((sample3d(sampler, x, y, z, horizontalScale, verticalScale) + 1.0D) * 0.5D, 0.0D, 1.0D);
    }

    /**
     * Clamps first, so inputs below 0 give 0 and above 1 give 1; at 0.5 the result is 0.5 * 0.5 *
     * (3 - 1) = 0.5, and the slope is zero at both ends.
     */
    private static double smoothstep(double value) {
        double clamped = class_3532.method_15350(value, 0.0D, 1.0D);
        return clamped * clamped * (3.0D - 2.0D * clamped);
    }

    public record NorthernSurfaceAudit(
            int sampleCount,
            int exposedGrassCount,
            int occupiedRegionCount,
            int roadGrassCount,
            long fingerprint
    ) {
    }

    public record NaturalSurfaceSample(
            int groundY,
            class_2680 groundState,
            boolean surfaceFluidOccupied,
            class_2680 surfaceFluidState,
            int surfaceFluidTopY
    ) {
        /**
         * Null block states become AIR. When no fluid is present, the fluid state is forced to AIR
         * and its top Y to groundY, so callers can compare samples without checking the flag
         * first.
         */
        public NaturalSurfaceSample {
            groundState = groundState == null ? AIR : groundState;
            surfaceFluidState = surfaceFluidState == null ? AIR : surfaceFluidState;
            if (!surfaceFluidOccupied) {
                surfaceFluidState = AIR;
                surfaceFluidTopY = groundY;
            } else if (surfaceFluidState.method_26227().method_15769() || surfaceFluidTopY <= groundY) {
                throw new IllegalArgumentException(
                        "Occupied natural surface fluid requires a fluid block above the ground");
            }
        }
    }

    public record MotionBlockingSurfaceSamplerAudit(
            int equivalentSamples,
            int cacheHits,
            int cacheResets,
            int maxCachedSamples,
            int cacheWindow
    ) {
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

    /**
     * Order-sensitive uses of ordinal() would shift if constants were reordered; terrainSettings
     * must list every constant.
     */
    private enum BiomeStyle {
        SEA,
        WALL,
        THE_GIFT,
        ALWAYS_WINTER,
        ALWAYS_WINTER_FOREST,
        ALWAYS_WINTER_HILLS,
        THE_NORTH,
        THE_NORTH_FOREST,
        THE_NORTH_HILLS,
        THE_NORTH_WOLFSWOOD,
        THE_VALE,
        THE_VALE_FOREST,
        THE_VALE_HILLS,
        THE_VALE_FOOTHILL,
        THE_VALE_VALLEY,
        THE_VALE_MEADOW,
        THE_RIVERLANDS,
        THE_RIVERLANDS_FOREST,
        THE_RIVERLANDS_HILLS,
        THE_RIVERLANDS_MARSH,
        THE_WESTERLANDS,
        THE_WESTERLANDS_FOREST,
        THE_WESTERLANDS_HILLS,
        THE_WESTERLANDS_GOLDGRASS,
        IRON_ISLANDS,
        IRON_ISLANDS_FOREST,
        IRON_ISLANDS_HILLS,
        IRON_ISLANDS_MOOR,
        THE_REACH,
        THE_REACH_FOREST,
        THE_REACH_HILLS,
        THE_REACH_ORCHARD,
        THE_STORMLANDS,
        THE_STORMLANDS_FOREST,
        THE_STORMLANDS_HILLS,
        THE_STORMLANDS_RAINWOOD,
        THE_CROWNLANDS,
        THE_CROWNLANDS_FOREST,
        THE_CROWNLANDS_HILLS,
        THE_CROWNLANDS_KINGSWOOD,
        DRAGONSTONE,
        DRAGONSTONE_FOREST,
        DRAGONSTONE_HILLS,
        DORNE,
        DORNE_HILLS,
        DORNE_OASIS,
        DORNE_SCRUBLAND,
        BRAAVOS,
        BRAAVOS_FOREST,
        BRAAVOS_HILLS,
        SLAVERS_BAY,
        SLAVERS_BAY_HILLS,
        SLAVERS_BAY_OASIS,
        STEP_STONES,
        STEP_STONES_HILLS,
        STEP_STONES_OASIS,
        DOTHRAKI_SEA,
        DOTHRAKI_SEA_STEPPE,
        VOLANTIS,
        VOLANTIS_FOREST,
        VOLANTIS_HILLS
    }

    private record TerrainSettings(
            int baseHeight,
            int broadAmplitude,
            int ridgeAmplitude,
            int detailAmplitude,
            int coastPenalty
    ) {
    }

    private record TerrainBlend(
            double baseHeight,
            double broadAmplitude,
            double ridgeAmplitude,
            double detailAmplitude,
            double coastPenalty
    ) {
    }

    private record TreePlacementProfile(
            double coverageThreshold,
            double anchorThreshold,
            int spacingRadius,
            double coverageScale,
            double anchorScale
    ) {
        /**
         * Thresholds of 1.1 sit above every normalized sample, which tops out at 1.0, so this
         * profile never places a tree.
         */
        private static final TreePlacementProfile NONE =
                new TreePlacementProfile(1.1D, 1.1D, 0, 1.0D, 1.0D);
    }

    /**
     * Lazy holder: the sandstone state is resolved only on first use, after block registration,
     * not when the generator class loads.
     */
    private static final class SANDSTONEHolder {
        private static final class_2680 SANDSTONE = class_2246.field_9979.method_9564();
    }

    public record PredictedHireableCampSite(
            String definitionId,
            String claimName,
            String kingdomId,
            class_1923 chunkPos,
            class_2338 teleportPos
    ) {
    }

    /**
     * Lazy holder for a multi-noise sampler whose six density functions are all the constant 0 and
     * whose spawn-target list is empty.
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
    }
}
