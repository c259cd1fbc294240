package trep.got.world.gen;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2794;
import net.minecraft.class_3541;
import net.minecraft.class_5819;

public class MapChunkGenerator extends class_2794 {
    private static final class_2680 STONE = class_2246.field_10340.method_9564();
    private static final class_2680 COARSE_DIRT = class_2246.field_10253.method_9564();
    private static final class_2680 GRASS = class_2246.field_10219.method_9564();
    private static final class_2680 PACKED_ICE = class_2246.field_10225.method_9564();
    private static final class_2680 BASALT = class_2246.field_22091.method_9564();
    private static final class_2680 MOSSY_COBBLESTONE = class_2246.field_9989.method_9564();

    /**
     * The three noise fields use fixed seeds and are static, so decoration patterns come out the
     * same in every world, whatever the world seed.
     */
    private static final class_3541 DETAIL_NOISE = new class_3541(class_5819.method_43049(48879L));
    private static final class_3541 DECORATION_NOISE = new class_3541(class_5819.method_43049(20970L));
    private static final class_3541 TREE_NOISE = new class_3541(class_5819.method_43049(32485L));

    /**
     * Extra tree spacing per style. Only the foothill, Iron Islands, orchard, Braavos and Volantis
     * forest styles get 3; every other style, listed forests included, gets 2.
     */
    private int customTreeSpacingBonus(BiomeStyle style) {
        return switch (style) {
            case THE_VALE_FOREST, THE_RIVERLANDS_FOREST, THE_REACH_FOREST, THE_STORMLANDS_FOREST,
                 THE_STORMLANDS_RAINWOOD, THE_CROWNLANDS_FOREST, THE_CROWNLANDS_KINGSWOOD -> 2;
            case THE_VALE_FOOTHILL, IRON_ISLANDS_FOREST, THE_REACH_ORCHARD, BRAAVOS_FOREST, VOLANTIS_FOREST -> 3;
            default -> 2;
        };
    }

    /**
     * Heat cutoff per style. The listed forests take the lowest value so they pass most often, the
     * second group sits in the middle, and every other style needs 0.79.
     */
    private double naturePackHeatThreshold(BiomeStyle style) {
        return switch (style) {
            case THE_VALE_FOREST, THE_RIVERLANDS_FOREST, THE_REACH_FOREST, THE_STORMLANDS_FOREST,
                 THE_STORMLANDS_RAINWOOD, THE_CROWNLANDS_FOREST, THE_CROWNLANDS_KINGSWOOD -> 0.72;
            case IRON_ISLANDS_FOREST, THE_REACH_ORCHARD, BRAAVOS_FOREST, VOLANTIS_FOREST -> 0.75;
            default -> 0.79;
        };
    }

    /**
     * Spacing radius per style. It follows the same three groups as the heat cutoff, and the
     * densest forests get the smallest radius (8 against 10).
     */
    private int naturePackSpacingRadius(BiomeStyle style) {
        return switch (style) {
            case THE_VALE_FOREST, THE_RIVERLANDS_FOREST, THE_REACH_FOREST, THE_STORMLANDS_FOREST,
                 THE_STORMLANDS_RAINWOOD, THE_CROWNLANDS_FOREST, THE_CROWNLANDS_KINGSWOOD -> 8;
            case IRON_ISLANDS_FOREST, THE_REACH_ORCHARD, BRAAVOS_FOREST, VOLANTIS_FOREST -> 9;
            default -> 10;
        };
    }

    /**
     * Anchor cutoff per style, in the same three groups. A lower value lets more columns qualify
     * as anchors.
     */
    private double naturePackAnchorThreshold(BiomeStyle style) {
        return switch (style) {
            case THE_VALE_FOREST, THE_RIVERLANDS_FOREST, THE_REACH_FOREST, THE_STORMLANDS_FOREST,
                 THE_STORMLANDS_RAINWOOD, THE_CROWNLANDS_FOREST, THE_CROWNLANDS_KINGSWOOD -> 0.64;
            case IRON_ISLANDS_FOREST, THE_REACH_ORCHARD, BRAAVOS_FOREST, VOLANTIS_FOREST -> 0.66;
            default -> 0.69;
        };
    }

    /**
     * Places a small boulder one block above the surface and returns true only when something was
     * placed. Styles with no boulder block, noise at or below the cutoff, or columns too near the
     * chunk edge all return false.
     */
    private boolean tryPlaceBoulder(class_2791 chunk, int worldX, int worldZ, int localX, int localZ, ColumnProfile column) {
        // The boulder reaches one block out on each side, so the centre needs a margin of at least
        // 1 to keep every placed block inside this chunk.
        if (!isWithinChunkMargin(chunk, worldX, worldZ, 1)) {
            return false;
        }

        // The offset keeps boulder placement from lining up with the flora pattern, which samples
        // DECORATION_NOISE at the unshifted position.
        double noise = normalizedSample(DECORATION_NOISE, worldX + 19, worldZ - 11, 22.0D);
        class_2680 boulder = switch (column.style) {
            case ALWAYS_WINTER, ALWAYS_WINTER_HILLS -> PACKED_ICE;
            case THE_NORTH, THE_NORTH_FOREST, THE_NORTH_HILLS, THE_NORTH_WOLFSWOOD -> STONE;
            case THE_VALE, THE_VALE_HILLS, THE_VALE_FOOTHILL,
                 THE_WESTERLANDS, THE_WESTERLANDS_HILLS, THE_WESTERLANDS_GOLDGRASS,
                 THE_STORMLANDS, THE_STORMLANDS_HILLS, THE_STORMLANDS_RAINWOOD,
                 DORNE_HILLS, SLAVERS_BAY_HILLS, STEP_STONES, STEP_STONES_HILLS -> STONE;
            case IRON_ISLANDS, IRON_ISLANDS_HILLS, IRON_ISLANDS_MOOR -> MOSSY_COBBLESTONE;
            case DRAGONSTONE, DRAGONSTONE_HILLS -> BASALT;
            // A null here means the style has no boulders. The check below relies on it.
            default -> null;
        };
        if (boulder == null) {
            return false;
        }

        // The North styles, IRON_ISLANDS and DRAGONSTONE get lower cutoffs, so they see boulders
        // more often. The other styles that have a boulder block use 0.965.
        double threshold = switch (column.style) {
            case THE_NORTH, THE_NORTH_FOREST, THE_NORTH_HILLS, THE_NORTH_WOLFSWOOD -> 0.95D;
            case IRON_ISLANDS, DRAGONSTONE -> 0.92D;
            default -> 0.965D;
        };
        if (noise <= threshold) {
            return false;
        }

        // Boulders rest on the surface block, not inside it.
        int baseY = column.surfaceY + 1;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (Math.abs(dx) + Math.abs(dz) <= 2) {
                    setDecorationBlockState(chunk, new class_2338(worldX + dx, baseY, worldZ + dz), boulder);
                }
            }
        }
        return true;
    }

    /**
     * Chooses at most one plant for the column from the style. Within each style the branches are
     * tested in order and the first match wins, so reordering them changes how often each plant
     * appears.
     */
    private void tryPlaceFlora(class_2791 chunk, int worldX, int worldZ, int localX, int localZ, ColumnProfile column) {
        double noise = normalizedSample(DECORATION_NOISE, worldX, worldZ, 13.0D);
        double patch = normalizedSample(TREE_NOISE, worldX + 61, worldZ - 43, 17.0D);
        double accent = normalizedSample(DETAIL_NOISE, worldX - 19, worldZ + 83, 19.0D);
        // Plants go in the first block above the surface.
        int y = column.surfaceY + 1;

        switch (column.style) {
            case DORNE, DORNE_HILLS, DORNE_SCRUBLAND,
                 SLAVERS_BAY, SLAVERS_BAY_HILLS, STEP_STONES, STEP_STONES_HILLS -> {
                // This rarest option is tested first, so it takes priority over the more common
                // plants below it.
                if (patch > 0.985D && column.style == BiomeStyle.DORNE_SCRUBLAND && isSparseFloraAnchor(worldX, worldZ, 7, 9.0D, 0.82D)) {
                    placeShrub(chunk, worldX, y, worldZ, class_2246.field_10533.method_9564(), class_2246.field_10098.method_9564());
                } else if (noise > 0.965D && isSparseFloraAnchor(worldX, worldZ, 8, 11.0D, 0.86D)) {
                    // accent, from normalizedSample, is scaled by 2 and truncated, so the cactus
                    // height is 2 plus that whole part (2 for accent below 0.5, for example).
                    placeCactus(chunk, worldX, worldZ, y, 2 + (int) (accent * 2.0D));
                } else if (noise > 0.72D && column.style == BiomeStyle.DORNE_SCRUBLAND) {
                    chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10479.method_9564(), false);
                } else if (noise > 0.80D && isSparseFloraAnchor(worldX, worldZ, 5, 7.0D, 0.78D)) {
                    chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10428.method_9564(), false);
                }
            }
            case ALWAYS_WINTER, ALWAYS_WINTER_FOREST, ALWAYS_WINTER_HILLS -> {
                if (noise > 0.95D) {
                    placeShrub(chunk, worldX, y, worldZ, class_2246.field_10037.method_9564(), class_2246.field_9988.method_9564());
                }
            }
            case THE_NORTH, THE_NORTH_FOREST, THE_NORTH_HILLS, THE_NORTH_WOLFSWOOD -> {
                if (noise > 0.94D && column.style == BiomeStyle.THE_NORTH_WOLFSWOOD) {
                    placeShrub(chunk, worldX, y, worldZ, class_2246.field_10037.method_9564(), class_2246.field_9988.method_9564());
                } else if (noise > 0.78D) {
                    chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10112.method_9564(), false);
                }
            }
            case THE_VALE, THE_VALE_FOREST, THE_VALE_VALLEY, THE_VALE_MEADOW,
                 THE_RIVERLANDS, THE_RIVERLANDS_FOREST, THE_RIVERLANDS_MARSH,
                 THE_REACH, THE_REACH_FOREST, THE_REACH_ORCHARD,
                 THE_CROWNLANDS, THE_CROWNLANDS_FOREST, THE_CROWNLANDS_KINGSWOOD,
                 VOLANTIS_FOREST -> {
                if (patch > 0.94D && (column.style == BiomeStyle.THE_REACH_ORCHARD || column.style == BiomeStyle.THE_CROWNLANDS_KINGSWOOD)) {
                    placeShrub(chunk, worldX, y, worldZ, class_2246.field_10431.method_9564(), class_2246.field_10503.method_9564());
                } else if (noise > 0.90D || (column.style == BiomeStyle.THE_VALE_MEADOW && accent > 0.70D)) {
                    chunk.method_12010(new class_2338(worldX, y, worldZ), flowerForStyle(column.style, worldX, worldZ), false);
                } else if (noise > 0.70D) {
                    placeTallPlant(chunk, worldX, y, worldZ, class_2246.field_10214.method_9564());
                } else if (noise > 0.44D) {
                    // In the marsh, part of the plain-cover band is swapped for another plant
                    // wherever accent is high.
                    if (column.style == BiomeStyle.THE_RIVERLANDS_MARSH && accent > 0.56D) {
                        chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10112.method_9564(), false);
                    } else {
                        chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10479.method_9564(), false);
                    }
                }
            }
            case THE_VALE_FOOTHILL, THE_WESTERLANDS, THE_WESTERLANDS_FOREST, THE_WESTERLANDS_GOLDGRASS,
                 IRON_ISLANDS_MOOR, BRAAVOS, BRAAVOS_FOREST, DOTHRAKI_SEA, DOTHRAKI_SEA_STEPPE, VOLANTIS -> {
                // Only the Westerlands and Braavos styles in this group get flowers. The rest fall
                // through to the later branches.
                if (noise > 0.90D && (column.style == BiomeStyle.THE_WESTERLANDS || column.style == BiomeStyle.THE_WESTERLANDS_FOREST || column.style == BiomeStyle.THE_WESTERLANDS_GOLDGRASS || column.style == BiomeStyle.BRAAVOS || column.style == BiomeStyle.BRAAVOS_FOREST)) {
                    chunk.method_12010(new class_2338(worldX, y, worldZ), flowerForStyle(column.style, worldX, worldZ), false);
                } else if (patch > 0.95D && column.style == BiomeStyle.IRON_ISLANDS_MOOR) {
                    placeShrub(chunk, worldX, y, worldZ, class_2246.field_10037.method_9564(), class_2246.field_9988.method_9564());
                } else if (noise > 0.78D) {
                    placeTallPlant(chunk, worldX, y, worldZ, class_2246.field_10214.method_9564());
                } else if (noise > 0.45D) {
                    if (column.style == BiomeStyle.IRON_ISLANDS_MOOR && accent > 0.58D) {
                        chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10112.method_9564(), false);
                    } else {
                        chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10479.method_9564(), false);
                    }
                }
            }
            case THE_STORMLANDS, THE_STORMLANDS_FOREST, THE_STORMLANDS_HILLS, THE_STORMLANDS_RAINWOOD -> {
                if (patch > 0.93D && column.style == BiomeStyle.THE_STORMLANDS_RAINWOOD) {
                    placeShrub(chunk, worldX, y, worldZ, class_2246.field_10431.method_9564(), class_2246.field_10503.method_9564());
                } else if (noise > 0.82D) {
                    placeTallPlant(chunk, worldX, y, worldZ, class_2246.field_10313.method_9564());
                } else if (noise > 0.58D) {
                    chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10112.method_9564(), false);
                } else if (noise > 0.42D) {
                    chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10479.method_9564(), false);
                }
            }
            case DRAGONSTONE, DRAGONSTONE_FOREST, DRAGONSTONE_HILLS -> {
                // Dragonstone decoration depends on the surface block as well as the noise, so
                // columns with any other surface stay bare.
                if (noise > 0.82D && column.surfaceBlock == GRASS) {
                    chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10479.method_9564(), false);
                } else if (noise > 0.76D && column.surfaceBlock == COARSE_DIRT) {
                    chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10428.method_9564(), false);
                }
            }
            case SLAVERS_BAY_OASIS, DORNE_OASIS, STEP_STONES_OASIS -> {
                if (patch > 0.93D) {
                    placeShrub(chunk, worldX, y, worldZ, class_2246.field_10533.method_9564(), class_2246.field_10098.method_9564());
                } else if (noise > 0.82D) {
                    placeTallPlant(chunk, worldX, y, worldZ, class_2246.field_10214.method_9564());
                } else if (noise > 0.68D && column.style == BiomeStyle.DORNE_OASIS) {
                    chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10479.method_9564(), false);
                } else if (noise > 0.90D && column.style != BiomeStyle.DORNE_OASIS) {
                    chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10428.method_9564(), false);
                } else if (noise > 0.50D) {
                    chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10479.method_9564(), false);
                }
            }
            // Styles not listed get no flora.
            default -> {
            }
        }
    }

    private void placeSeaDecoration(class_2791 chunk, int worldX, int worldZ, int localX, int localZ, ColumnProfile column) {
        double noise = normalizedSample(DECORATION_NOISE, worldX, worldZ, 15.0D);
        int y = column.surfaceY + 1;
        // Sea decoration is placed only where the sea floor lies at y 61 or higher.
        if (column.surfaceY >= 61 && noise > 0.65D) {
            chunk.method_12010(new class_2338(worldX, y, worldZ), class_2246.field_10376.method_9564(), false);
        }
    }

    /**
     * Builds a trunk with a rounded canopy and returns false when nothing was placed. The local
     * range 3..12 keeps the canopy's reach of 2 blocks inside the 16-block chunk. With baseY 64
     * and trunkHeight 4, the canopy fills y 66 to 68 and one cap leaf sits at y 69.
     */
    private boolean placeRoundTree(class_2791 chunk, int worldX, int worldZ, int localX, int localZ, int baseY,
                                   class_2680 log, class_2680 leaves, int trunkHeight) {
        if (localX < 3 || localX > 12 || localZ < 3 || localZ > 12 || baseY >= 311) {
            return false;
        }
        for (int i = 0; i < trunkHeight; i++) {
            setDecorationBlockState(chunk, new class_2338(worldX, baseY + i, worldZ), log);
        }
        int canopyBase = baseY + trunkHeight - 2;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int dy = 0; dy <= 2; dy++) {
                    // This diamond narrows as dy rises: at dy 0 it reaches a Manhattan distance of
                    // 4, and at dy 2 it reaches 2.
                    if (Math.abs(dx) + Math.abs(dz) + dy <= 4) {
                        class_2338 pos = new class_2338(worldX + dx, canopyBase + dy, worldZ + dz);
                        // Leaves fill only air, so the trunk and nearby blocks are never
                        // overwritten.
                        if (getDecorationBlockState(chunk, pos).method_26215()) {
                            setDecorationBlockState(chunk, pos, leaves);
                        }
                    }
                }
            }
        }
        setDecorationBlockState(chunk, new class_2338(worldX, canopyBase + 3, worldZ), leaves);
        return true;
    }

    /**
     * Four leaf layers step down from the trunk top with radii 1, 1, 2 and 3 going down. Each
     * layer is a diamond of radius+1 clipped to a square. A cap leaf goes one block above the top.
     */
    private boolean placeConifer(class_2791 chunk, int worldX, int worldZ, int localX, int localZ, int baseY, int trunkHeight) {
        if (localX < 3 || localX > 12 || localZ < 3 || localZ > 12 || baseY >= 309) {
            return false;
        }
        for (int i = 0; i < trunkHeight; i++) {
            setDecorationBlockState(chunk, new class_2338(worldX, baseY + i, worldZ), class_2246.field_10037.method_9564());
        }
        int top = baseY + trunkHeight;
        // Layer 0 is at top, which is the first block above the trunk, and lower layers overlap
        // the trunk's upper blocks.
        for (int layer = 0; layer < 4; layer++) {
            int radius = Math.max(1, 3 - layer);
            int y = top - layer;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.abs(dx) + Math.abs(dz) <= radius + 1) {
                        class_2338 pos = new class_2338(worldX + dx, y, worldZ + dz);
                        if (getDecorationBlockState(chunk, pos).method_26215()) {
                            setDecorationBlockState(chunk, pos, class_2246.field_9988.method_9564());
                        }
                    }
                }
            }
        }
        setDecorationBlockState(chunk, new class_2338(worldX, top + 1, worldZ), class_2246.field_9988.method_9564());
        return true;
    }

    /**
     * Pine leaf layers from the top down have radii 1, 1, 2, 1 and 1. The top layer is a plain
     * plus shape, and the others widen by one in the diamond test.
     */
    private boolean placePine(class_2791 chunk, int worldX, int worldZ, int localX, int localZ, int baseY, int trunkHeight) {
        if (localX < 3 || localX > 12 || localZ < 3 || localZ > 12 || baseY >= 307) {
            return false;
        }
        for (int i = 0; i < trunkHeight; i++) {
            setDecorationBlockState(chunk, new class_2338(worldX, baseY + i, worldZ), class_2246.field_10037.method_9564());
        }
        int top = baseY + trunkHeight;
        for (int layer = 0; layer < 5; layer++) {
            // For layer 0 this gives 1, for 1 it gives 1, for 2 it gives 2, for 3 it gives 1, and
            // for 4 max(1, 0) gives 1.
            int radius = layer < 2 ? 1 : Math.max(1, 2 - (layer - 2));
            int y = top - layer;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.abs(dx) + Math.abs(dz) <= radius + (layer == 0 ? 0 : 1)) {
                        class_2338 pos = new class_2338(worldX + dx, y, worldZ + dz);
                        if (getDecorationBlockState(chunk, pos).method_26215()) {
                            setDecorationBlockState(chunk, pos, class_2246.field_9988.method_9564());
                        }
                    }
                }
            }
        }
        setDecorationBlockState(chunk, new class_2338(worldX, top + 1, worldZ), class_2246.field_9988.method_9564());
        return true;
    }

    /**
     * Picks a tree shape and trunk height from the style and the two noise values. heightNoise
     * above 0.68 adds one block to the trunk. The result is false when the chosen placer refuses
     * the position.
     */
    private boolean placeNorthSpruceTree(class_2791 chunk, int worldX, int worldZ, int localX, int localZ, int baseY,
                                         BiomeStyle style, double variantNoise, double heightNoise) {
        int heightBonus = heightNoise > 0.68D ? 1 : 0;
        return switch (style) {
            case THE_NORTH -> variantNoise > 0.96D
                    ? placeRoundTree(chunk, worldX, worldZ, localX, localZ, baseY, class_2246.field_10511.method_9564(), class_2246.field_10539.method_9564(), 4)
                    : variantNoise > 0.58D
                    ? placePine(chunk, worldX, worldZ, localX, localZ, baseY, 6 + heightBonus)
                    : placeConifer(chunk, worldX, worldZ, localX, localZ, baseY, 5 + heightBonus);
            case THE_NORTH_FOREST -> variantNoise > 0.54D
                    ? placePine(chunk, worldX, worldZ, localX, localZ, baseY, 7 + heightBonus)
                    : placeConifer(chunk, worldX, worldZ, localX, localZ, baseY, 6 + heightBonus);
            case THE_NORTH_HILLS -> variantNoise > 0.48D
                    ? placePine(chunk, worldX, worldZ, localX, localZ, baseY, 6 + heightBonus)
                    : placeConifer(chunk, worldX, worldZ, localX, localZ, baseY, 5 + heightBonus);
            case THE_NORTH_WOLFSWOOD -> variantNoise > 0.68D
                    ? placePine(chunk, worldX, worldZ, localX, localZ, baseY, 8 + heightBonus)
                    : variantNoise > 0.22D
                    ? placeConifer(chunk, worldX, worldZ, localX, localZ, baseY, 7 + heightBonus)
                    : placePine(chunk, worldX, worldZ, localX, localZ, baseY, 7);
            default -> placeConifer(chunk, worldX, worldZ, localX, localZ, baseY, 5 + heightBonus);
        };
    }

    /**
     * Per-column data that the placers read. surfaceY is the top solid block, and decorations
     * start at surfaceY + 1.
     */
    private record ColumnProfile(int surfaceY, int deepTopY, int terrainTopY, class_2680 surfaceBlock,
                                 class_2680 subsurfaceBlock, class_2680 deepBlock, class_2680 fluidBlock,
                                 int fluidTopY, int motionBlockingY, BiomeStyle style) {
    }
}
