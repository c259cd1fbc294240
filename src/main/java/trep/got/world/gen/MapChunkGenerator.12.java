package trep.got.world.gen;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_3532;
import net.minecraft.class_3541;
import net.minecraft.class_5819;
import trep.got.registry.GotBlocks;

public class MapChunkGenerator extends class_2794 {
    private static final class_2680 AIR = class_2246.field_10124.method_9564();
    private static final class_2680 STONE = class_2246.field_10340.method_9564();
    private static final class_2680 DEEPSLATE = class_2246.field_28888.method_9564();
    private static final class_2680 GRAVEL = class_2246.field_10255.method_9564();
    private static final class_2680 WATER = class_2246.field_10382.method_9564();
    private static final class_2680 LAVA = class_2246.field_10164.method_9564();
    private static final class_2680 GRANITE = class_2246.field_10474.method_9564();
    private static final class_2680 DIORITE = class_2246.field_10508.method_9564();
    private static final class_2680 ANDESITE = class_2246.field_10115.method_9564();
    private static final class_2680 TUFF = class_2246.field_27165.method_9564();
    private static final class_2680 LIMESTONE = GotBlocks.LIMESTONE.method_9564();
    private static final class_2680 SILTSTONE = GotBlocks.SILTSTONE.method_9564();
    private static final class_2680 ASH_STONE = GotBlocks.ASH_STONE.method_9564();
    private static final class_2680 MARBLE = GotBlocks.MARBLE.method_9564();
    private static final class_2680 BLUESTONE = GotBlocks.BLUESTONE.method_9564();
    private static final class_2680 BLACKSTONE = class_2246.field_23869.method_9564();
    private static final class_2680 BASALT = class_2246.field_22091.method_9564();

    private static final class_3541 CAVE_NOISE_A = new class_3541(class_5819.method_43049(829153L));
    private static final class_3541 CAVE_NOISE_B = new class_3541(class_5819.method_43049(829154L));
    private static final class_3541 CAVE_NOISE_C = new class_3541(class_5819.method_43049(829155L));
    private static final class_3541 CAVE_NOISE_D = new class_3541(class_5819.method_43049(829156L));
    private static final class_3541 ORE_NOISE = new class_3541(class_5819.method_43049(44625L));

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
            BiomeStyle style) {
    }

    private record CaveColumnContext(
            int caveFloor,
            int caveRoof,
            double caveProvince,
            double styleBias,
            int roomCellX,
            int roomCellZ,
            int shaftCellX,
            int shaftCellZ) {
    }

    private CaveColumnContext createCaveColumnContext(int worldX, int worldZ, ColumnProfile column) {
        // Returning null turns off every carver for this column; shouldCarveCave treats a null
        // context as no cave.
        if (column.style == BiomeStyle.SEA || column.style == BiomeStyle.WALL) {
            return null;
        }

        // Keeps at least 7 blocks of rock between the cave roof and the surface. For example,
        // surfaceY 20 gives caveRoof 13. If the surface is below y = -47, the roof falls under the
        // fixed floor of -54 and the column gets no caves.
        int caveRoof = column.surfaceY - 7;
        int caveFloor = -54;
        if (caveRoof < caveFloor) {
            return null;
        }

        double styleBias = caveStyleBias(column.style);
        double caveProvince = normalizedSample(CAVE_NOISE_A, worldX + 733, worldZ - 911, 310.0);
        // Large-scale noise with a period of about 310 blocks splits the world into cave and
        // no-cave provinces. A higher style bias lowers the threshold, within 0.2 to 0.3, so hilly
        // styles get caves more often.
        if (caveProvince < caveProvinceThreshold(styleBias)) {
            return null;
        }

        return new CaveColumnContext(
                caveFloor,
                caveRoof,
                caveProvince,
                styleBias,
                Math.floorDiv(worldX, 96),
                Math.floorDiv(worldZ, 96),
                Math.floorDiv(worldX, 192),
                Math.floorDiv(worldZ, 192));
    }

    private boolean shouldCarveCave(int worldX, int y, int worldZ, CaveColumnContext context) {
        if (context == null || y < context.caveFloor() || y > context.caveRoof()) {
            return false;
        }

        // The checks short-circuit, so the cheaper field test runs first and later carvers are
        // sampled only when it fails.
        return caveFieldCarves(worldX, y, worldZ, context)
                || caveRoomCarves(worldX, y, worldZ, context)
                || caveShaftCarves(worldX, y, worldZ, context)
                || cavePocketCarves(worldX, y, worldZ, context);
    }

    private class_2680 caveFluid(int worldX, int y, int worldZ, ColumnProfile column) {
        // Water fills caves only at or below y = 61, and only for sea and oasis styles. Lava is
        // checked afterwards, so a low position that wins the water roll stays water.
        if ((column.style == BiomeStyle.SEA || isOasisStyle(column.style)) && y <= 61) {
            double fillNoise = normalizedSample(CAVE_NOISE_B, worldX + 31, worldZ - 31 + y * 3, 26.0);
            if (fillNoise > 0.74) {
                return WATER;
            }
        }

        if (y <= -48) {
            double lavaNoise = normalizedSample(CAVE_NOISE_D, worldX + 511, worldZ - 271 + y * 3, 34.0);
            if (lavaNoise > 0.22) {
                return LAVA;
            }
        }

        return AIR;
    }

    private boolean caveFieldCarves(int worldX, int y, int worldZ, CaveColumnContext context) {
        // Math.max(1, ...) guards against dividing by zero when roof equals floor.
        // createCaveColumnContext allows that case, giving relativeDepth 0 at the single level.
        double relativeDepth = (double) (y - context.caveFloor()) / Math.max(1, context.caveRoof() - context.caveFloor());
        // Each band is a triangle peak that is 1 at its centre depth and falls to 0. For example,
        // midBand is 1 at relativeDepth 0.48 and reaches 0 at 0.48 ± 1/1.55, which is about
        // ±0.645.
        double midBand = class_3532.method_15350(1.0 - Math.abs(relativeDepth - 0.48) * 1.55, 0.0, 1.0);
        double lowBand = class_3532.method_15350(1.0 - Math.abs(relativeDepth - 0.68) * 1.8, 0.0, 1.0);
        double upperBand = class_3532.method_15350(1.0 - Math.abs(relativeDepth - 0.28) * 2.0, 0.0, 1.0);

        return spaghettiCaveCarves(worldX, y, worldZ, midBand, lowBand, upperBand, context.styleBias(), context.caveProvince());
    }

    private boolean spaghettiCaveCarves(
            int worldX,
            int y,
            int worldZ,
            double midBand,
            double lowBand,
            double upperBand,
            double styleBias,
            double caveProvince) {
        // Base tunnel width is 0.028 in noise units. The bands, a positive style bias and the
        // province value widen it. For example, with midBand 1 and all other terms 0, the width is
        // 0.046.
        double tunnelSize = 0.028 + midBand * 0.018 + lowBand * 0.012 + Math.max(0.0, styleBias) * 0.004 + (caveProvince - 0.5) * 0.006;
        double familyA = Math.min(
                Math.abs(sample3d(CAVE_NOISE_A, worldX + 31, y * 2 - 700, worldZ - 97, 92.0, 38.0)),
                Math.abs(sample3d(CAVE_NOISE_B, worldX - 401, y * 2 + 113, worldZ + 233, 92.0, 42.0)));
        double familyB = Math.min(
                Math.abs(sample3d(CAVE_NOISE_C, worldZ + 283, y * 2 - 173, worldX - 587, 86.0, 38.0)),
                Math.abs(sample3d(CAVE_NOISE_D, worldZ - 191, y * 2 + 509, worldX + 337, 118.0, 48.0)));
        // Mixing worldX and worldZ in the coordinates gives this family diagonal tunnels, unlike
        // the axis-aligned families A and B. Integer division rounds toward zero, so the skew
        // steps differently on each side of x = 0 or z = 0.
        double familyC = Math.min(
                Math.abs(sample3d(CAVE_NOISE_A, worldX + worldZ / 2 + 719, y * 2 + 313, worldZ - worldX / 3 - 421, 104.0, 44.0)),
                Math.abs(sample3d(CAVE_NOISE_C, worldX - worldZ / 2 - 149, y * 2 - 211, worldZ + worldX / 3 + 641, 112.0, 46.0)));
        // Tunnels form where the absolute noise values of several families are close to zero.
        double intersection = Math.min(familyA, Math.min(familyB, familyC));
        double roughness = normalizedSample3d(CAVE_NOISE_D, worldX + 17, y * 3 - 29, worldZ - 41, 26.0, 18.0);
        double cutoff = tunnelSize * (0.78 + roughness * 0.28);

        if (intersection < cutoff) {
            return true;
        }

        double upperCutoff = 0.022 + upperBand * 0.018 + Math.max(0.0, styleBias) * 0.003;
        // A second, narrower pass adds tunnels only near the upper band, and only where a separate
        // gate noise is above 0.58.
        return upperBand > 0.18
                && Math.min(familyA, familyB) < upperCutoff
                && normalizedSample3d(CAVE_NOISE_B, worldX - 83, y * 4 + 157, worldZ + 71, 44.0, 22.0) > 0.58;
    }

    private boolean caveRoomCarves(int worldX, int y, int worldZ, CaveColumnContext context) {
        int cellX = context.roomCellX();
        int cellZ = context.roomCellZ();
        double styleBias = context.styleBias();

        // A room centre may lie in a neighbouring 96-block cell, and its radius can reach past the
        // border. Checking the 3x3 block of cells lets a room carve across cell edges. This only
        // holds while radiusX and radiusZ plus the node offset stay smaller than one cell.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int cx = cellX + dx;
                int cz = cellZ + dz;
                long seed = cellSeed(cx, cz, 2976664222L);
                // Only about 26% of cells roll a room.
                if (caveUnit(seed) < 0.74) {
                    continue;
                }

                double centerX = caveNodeX(cx, cz);
                // The room centre is clamped to at least 8 above the floor and at most 5 below the
                // roof, capped at 74. If the roof is low enough that the upper bound drops below
                // the lower one, the result depends on how method_15350 handles reversed bounds.
                double centerY = class_3532.method_15350(caveNodeY(cx, cz) + (caveUnit(seed + 41L) - 0.5) * 22.0, context.caveFloor() + 8.0, Math.min(context.caveRoof() - 5.0, 74.0));
                double centerZ = caveNodeZ(cx, cz);
                double radiusX = 6.0 + caveUnit(seed + 11L) * 10.0 + Math.max(0.0, styleBias) * 1.2;
                double radiusY = 3.5 + caveUnit(seed + 23L) * 4.5 + Math.max(0.0, styleBias) * 0.45;
                double radiusZ = 6.0 + caveUnit(seed + 31L) * 10.0 + Math.max(0.0, styleBias) * 1.2;
                double x = (worldX + 0.5 - centerX) / radiusX;
                double yy = (y + 0.5 - centerY) / radiusY;
                double z = (worldZ + 0.5 - centerZ) / radiusZ;
                double roughness = normalizedSample3d(CAVE_NOISE_D, worldX + 101, y * 3 - 197, worldZ - 73, 24.0, 18.0);

                // The ellipsoid is normalised to radius 1, then the limit of 0.58 to 0.80 roughens
                // its edge. Rooms therefore fill less than their nominal radii.
                if (x * x + yy * yy + z * z < 0.58 + roughness * 0.22) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean caveShaftCarves(int worldX, int y, int worldZ, CaveColumnContext context) {
        int cellX = context.shaftCellX();
        int cellZ = context.shaftCellZ();

        // Shafts are checked over the 3x3 neighbouring 192-block cells for the same reason as
        // rooms. Centres lie 32 to 160 blocks into their own cell, so neighbours matter only near
        // a border.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int sxCell = cellX + dx;
                int szCell = cellZ + dz;
                long seed = cellSeed(sxCell, szCell, 369911L);
                // Only about 12% of the 192-block cells hold a shaft.
                if (caveUnit(seed) < 0.88) {
                    continue;
                }

                double centerX = sxCell * 192.0 + 32.0 + caveUnit(seed + 17L) * 128.0;
                double centerZ = szCell * 192.0 + 32.0 + caveUnit(seed + 29L) * 128.0;
                // A negative style bias, as in oasis styles, narrows the shaft. Here the bias is
                // not clamped at zero, unlike the room radii.
                double radius = 1.8 + caveUnit(seed + 41L) * 2.4 + context.styleBias() * 0.35;
                double dxPos = worldX + 0.5 - centerX;
                double dzPos = worldZ + 0.5 - centerZ;
                // Sampling with y mixed into x and z makes the wobble of the radius drift with
                // height, so the shaft twists instead of being a straight cylinder.
                double roughness = normalizedSample(CAVE_NOISE_D, worldX + y * 3, worldZ - y * 4, 13.0);
                double warpedRadius = radius * (0.78 + roughness * 0.4);
                if (dxPos * dxPos + dzPos * dzPos > warpedRadius * warpedRadius) {
                    continue;
                }

                // Shaft tops range over 42 to 64 and bottoms over -51 to -33, each clamped to this
                // column's cave range.
                int shaftTop = Math.min(context.caveRoof(), 42 + (int) Math.round(caveUnit(seed + 53L) * 22.0));
                int shaftBottom = Math.max(context.caveFloor(), -51 + (int) Math.round(caveUnit(seed + 67L) * 18.0));
                if (y >= shaftBottom && y <= shaftTop) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean cavePocketCarves(int worldX, int y, int worldZ, CaveColumnContext context) {
        double relativeDepth = (double) (y - context.caveFloor()) / Math.max(1, context.caveRoof() - context.caveFloor());
        // This peak reaches 0 at 0.72 ± 1/2.1. Depths whose band value is 0.1 or less are rejected
        // before any noise is sampled.
        double lowerBand = 1.0 - Math.abs(relativeDepth - 0.72) * 2.1;
        if (lowerBand <= 0.1) {
            return false;
        }

        double pocket = normalizedSample(CAVE_NOISE_B, worldX - 121 + y * 3, worldZ + 87 - y * 4, 58.0);
        double core = normalizedSample(CAVE_NOISE_C, worldX + y * 7, worldZ - y * 5, 24.0);
        // A higher style bias lowers the threshold a lot, by 0.18 per unit. For example, bias 1.05
        // gives a threshold near 0.75 instead of 0.94.
        double threshold = 0.94 - lowerBand * 0.06 - (context.caveProvince() - 0.5) * 0.04 - context.styleBias() * 0.18;
        return pocket > threshold && core > 0.76;
    }

    private double caveNodeX(int cellX, int cellZ) {
        return cellX * 96.0 + 18.0 + caveUnit(cellSeed(cellX, cellZ, 659937L)) * 60.0;
    }

    private double caveNodeZ(int cellX, int cellZ) {
        return cellZ * 96.0 + 18.0 + caveUnit(cellSeed(cellX, cellZ, 659938L)) * 60.0;
    }

    private double caveNodeY(int cellX, int cellZ) {
        double roll = caveUnit(cellSeed(cellX, cellZ, 659939L));
        double levelNoise = normalizedSample(CAVE_NOISE_C, cellX * 31 + 13, cellZ * 31 - 17, 24.0);
        // The level spreads over y -48 to 48, plus or minus 9 from noise, and is then clamped to
        // -50 to 72.
        double y = -48.0 + roll * 96.0 + (levelNoise - 0.5) * 18.0;
        return class_3532.method_15350(y, -50.0, 72.0);
    }

    private double caveStyleBias(BiomeStyle style) {
        return switch (style) {
            case ALWAYS_WINTER_FOREST, THE_NORTH_FOREST, THE_NORTH_WOLFSWOOD,
                 THE_VALE_FOREST, THE_VALE_FOOTHILL, THE_RIVERLANDS_FOREST,
                 THE_WESTERLANDS_FOREST, THE_WESTERLANDS_GOLDGRASS,
                 IRON_ISLANDS_FOREST, IRON_ISLANDS_MOOR, THE_REACH_FOREST,
                 THE_REACH_ORCHARD, THE_STORMLANDS_FOREST, THE_STORMLANDS_RAINWOOD,
                 THE_CROWNLANDS_FOREST, THE_CROWNLANDS_KINGSWOOD, DRAGONSTONE_FOREST,
                 DORNE_SCRUBLAND, BRAAVOS_FOREST, DOTHRAKI_SEA_STEPPE, VOLANTIS_FOREST -> 0.42;
            case ALWAYS_WINTER_HILLS, THE_NORTH_HILLS, THE_VALE_HILLS,
                 THE_RIVERLANDS_HILLS, THE_WESTERLANDS_HILLS, IRON_ISLANDS_HILLS,
                 THE_REACH_HILLS, THE_STORMLANDS_HILLS, THE_CROWNLANDS_HILLS,
                 DRAGONSTONE_HILLS, DORNE_HILLS, BRAAVOS_HILLS, SLAVERS_BAY_HILLS,
                 STEP_STONES_HILLS, VOLANTIS_HILLS -> 1.05;
            case THE_VALE_VALLEY, THE_VALE_MEADOW, THE_RIVERLANDS_MARSH,
                 DORNE_OASIS, SLAVERS_BAY_OASIS, STEP_STONES_OASIS -> -0.55;
            default -> 0.0;
        };
    }

    private double caveProvinceThreshold(double styleBias) {
        double bias = Math.max(0.0, styleBias);
        // With bias 0 the threshold is 0.26. With bias 1.05 it is 0.26 - 0.05775, about 0.202.
        // Negative biases count as 0, so they never raise the threshold.
        return class_3532.method_15350(0.26 - bias * 0.055, 0.2, 0.3);
    }

    /**
     * Hashes a grid cell and a salt into a 64-bit seed. The same cell and salt always give the
     * same seed, so a cell rolls the same features whatever chunk asks for it. Different salts
     * give independent rolls for the same cell.
     */
    private static long cellSeed(int cellX, int cellZ, long salt) {
        long value = salt;
        value ^= cellX * 0x9E3779B97F4A7C15L;
        value ^= cellZ * 0xC2B2AE3D27D4EB4FL;
        return mix64(value);
    }

    // 64-bit hash finalizer that spreads the input bits over the whole value.
    private static long mix64(long value) {
        value ^= value >>> 33;
        value *= 0xFF51AFD7ED558CCDL;
        value ^= value >>> 33;
        value *= 0xC4CEB9FE1A85EC53L;
        value ^= value >>> 33;
        return value;
    }

    // Maps the upper 53 bits of the seed to a value in [0, 1).
    private static double caveUnit(long seed) {
        // 1.1102230246251565E-16 is 2^-53. Shifting right by 11 keeps 53 bits, so the largest
        // result is (2^53 - 1) / 2^53, which stays just below 1.
        return (seed >>> 11) * 1.1102230246251565E-16;
    }

    private boolean isOreHost(class_2680 state) {
        return state == STONE || state == DEEPSLATE || state == BLACKSTONE || state == BASALT;
    }

    private class_2680 oreFor(BiomeStyle style, int worldX, int y, int worldZ, class_2680 hostState) {
        boolean deepslate = hostState == DEEPSLATE;

        // Dragonstone styles return only this one ore or nothing, and skip every other ore rule.
        if (isDragonstoneStyle(style)) {
            if (matchesOreBlob(worldX, y, worldZ, 24.0, 11.0, 0.90, 0.80)) {
                return class_2246.field_10540.method_9564();
            }
            return null;
        }

        // The checks run in order and the first match wins, so earlier ores take priority where
        // blobs overlap.
        if (y < 26) {
            if (allowsGold(style) && matchesOreBlob(worldX - 61, y, worldZ + 23, 28.0, 12.0, goldThreshold(style), 0.72)) {
                return deepslate ? GotBlocks.DEEPSLATE_SILVER_ORE.method_9564() : GotBlocks.SILVER_ORE.method_9564();
            }
            if (deepslate && allowsGold(style) && matchesOreBlob(worldX + 37, y, worldZ - 17, 28.0, 12.0, goldThreshold(style), 0.72)) {
                return class_2246.field_29026.method_9564();
            }
            if (deepslate && matchesOreBlob(worldX - 73, y, worldZ + 51, 24.0, 10.0, 0.95, 0.77)) {
                return class_2246.field_29029.method_9564();
            }
            if (matchesOreBlob(worldX + 19, y, worldZ + 91, 26.0, 11.0, boostedCopperThreshold(style), 0.68)) {
                // This copper blob below y = 26 is separate from the one at y 24 to 72, so copper
                // can appear at any depth here.
                return deepslate ? class_2246.field_29221.method_9564() : class_2246.field_27120.method_9564();
            }
            if (deepslate && allowsEmerald(style) && matchesOreBlob(worldX - 157, y, worldZ + 133, 22.0, 10.0, emeraldThreshold(style), 0.74)) {
                return class_2246.field_29220.method_9564();
            }
        }

        if (y >= 18 && y <= 44 && matchesOreBlob(worldX - 29, y, worldZ + 41, 30.0, 13.0, ironThreshold(style, deepslate, y), 0.62)) {
            return deepslate ? class_2246.field_29027.method_9564() : class_2246.field_10212.method_9564();
        }
        if (y >= 24 && y <= 72 && matchesOreBlob(worldX + 83, y, worldZ - 27, 32.0, 14.0, copperThreshold(style), 0.64)) {
            return deepslate ? class_2246.field_29221.method_9564() : class_2246.field_27120.method_9564();
        }
        if (y >= 12 && y <= 96 && matchesOreBlob(worldX - 113, y, worldZ - 63, 34.0, 15.0, coalThreshold(style), 0.58)) {
            return deepslate ? class_2246.field_29219.method_9564() : class_2246.field_10418.method_9564();
        }
        if (y >= 20 && y <= 38 && matchesOreBlob(worldX + 131, y, worldZ + 77, 26.0, 11.0, 0.93, 0.66)) {
            return deepslate ? class_2246.field_29028.method_9564() : class_2246.field_10090.method_9564();
        }

        return null;
    }

    private class_2680 applyStoneDepthTransition(class_2680 state, int worldX, int y, int worldZ) {
        if (state != STONE) {
            return state;
        }

        // Everything at or below y = 0 becomes deepslate. Non-stone states pass through unchanged,
        // so variants and ores placed earlier are kept.
        if (y <= 0) {
            return class_2246.field_28888.method_9564();
        }

        if (y > 8) {
            return state;
        }

        // Between y = 1 and y = 8 stone gradually gives way to deepslate.
        double progress = (8 - y) / 8.0;
        double blend = normalizedSample(ORE_NOISE, worldX + 37, worldZ - 19 + y * 3, 9.0);
        return blend < progress ? DEEPSLATE : state;
    }

    private class_2680 applyStoneClusterVariation(BiomeStyle style, int worldX, int y, int worldZ, class_2680 state) {
        // Clusters apply only above y = 8, which keeps them out of the stone-to-deepslate blend
        // zone.
        if (state != STONE || y <= 8) {
            return state;
        }

        class_2680 gravel = gravelCluster(style, worldX, y, worldZ);
        if (gravel != null) {
            return gravel;
        }

        class_2680 variant = stoneVariantCluster(worldX, y, worldZ);
        return variant != null ? variant : state;
    }

    private class_2680 gravelCluster(BiomeStyle style, int worldX, int y, int worldZ) {
        int cellX = Math.floorDiv(worldX, 40);
        int cellY = Math.floorDiv(y, 16);
        int cellZ = Math.floorDiv(worldZ, 40);
        long seed = clusterSeed(cellX, cellY, cellZ, 6596577L);
        // A higher gravel bias lets more cells pass. For example, Vale styles allow unit ≤ 0.315
        // instead of 0.26.
        if (unit(seed) > 0.26 + gravelClusterBias(style)) {
            return null;
        }

        return insideCluster(worldX, y, worldZ, cellX, cellY, cellZ, 40, 16, seed, 5.0, 13.0, 2.5, 5.5) ? GRAVEL : null;
    }

    private double gravelClusterBias(BiomeStyle style) {
        return switch (style) {
            case THE_VALE, THE_VALE_HILLS, THE_VALE_FOOTHILL,
                 IRON_ISLANDS, IRON_ISLANDS_HILLS, IRON_ISLANDS_MOOR,
                 BRAAVOS, BRAAVOS_HILLS, STEP_STONES, STEP_STONES_HILLS -> 0.055;
            case DRAGONSTONE, DRAGONSTONE_HILLS, DORNE, DORNE_HILLS,
                 SLAVERS_BAY, SLAVERS_BAY_HILLS -> 0.025;
            default -> 0.0;
        };
    }

    private class_2680 stoneVariantCluster(int worldX, int y, int worldZ) {
        int cellX = Math.floorDiv(worldX, 32);
        int cellY = Math.floorDiv(y, 18);
        int cellZ = Math.floorDiv(worldZ, 32);
        long seed = clusterSeed(cellX, cellY, cellZ, 356382L);
        // Cells with unit above 0.78 get no variant at all.
        if (unit(seed) > 0.78) {
            return null;
        }

        if (!insideCluster(worldX, y, worldZ, cellX, cellY, cellZ, 32, 18, seed, 7.0, 15.0, 3.5, 7.5)) {
            return null;
        }

        // A second hash of the same seed picks the rock type, so which rock a cell gets does not
        // depend on the cell's own pass roll. The thresholds are cumulative: granite, diorite and
        // andesite take 16% each, limestone through marble 10% each, bluestone 9%, and tuff 3%.
        double selector = unit(mix64(seed ^ 0x2B7A5D3L));
        if (selector < 0.16) {
            return GRANITE;
        }
        if (selector < 0.32) {
            return DIORITE;
        }
        if (selector < 0.48) {
            return ANDESITE;
        }
        if (selector < 0.58) {
            return LIMESTONE;
        }
        if (selector < 0.68) {
            return SILTSTONE;
        }
        if (selector < 0.78) {
            return ASH_STONE;
        }
        if (selector < 0.88) {
            return MARBLE;
        }
        if (selector < 0.97) {
            return BLUESTONE;
        }
        return TUFF;
    }

}
