package trep.got.world.gen;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2794;
import net.minecraft.class_3532;
import net.minecraft.class_3541;
import net.minecraft.class_5819;
import trep.got.registry.GotBlocks;

public class MapChunkGenerator extends class_2794 {
    private static final class_2680 AIR = class_2246.field_10124.method_9564();
    private static final class_2680 STONE = class_2246.field_10340.method_9564();
    private static final class_2680 DIRT = class_2246.field_10566.method_9564();
    private static final class_2680 COARSE_DIRT = class_2246.field_10253.method_9564();
    private static final class_2680 GRASS = class_2246.field_10219.method_9564();
    private static final class_2680 PODZOL = class_2246.field_10520.method_9564();
    private static final class_2680 SAND = class_2246.field_10102.method_9564();
    private static final class_2680 RED_SAND = class_2246.field_10534.method_9564();
    private static final class_2680 GRAVEL = class_2246.field_10255.method_9564();
    private static final class_2680 CLAY = class_2246.field_10460.method_9564();
    private static final class_2680 WATER = class_2246.field_10382.method_9564();
    private static final class_2680 ICE = class_2246.field_10295.method_9564();
    private static final class_2680 SNOW = class_2246.field_10491.method_9564();
    private static final class_2680 PACKED_ICE = class_2246.field_10225.method_9564();
    private static final class_2680 BLUE_ICE = class_2246.field_10384.method_9564();
    private static final class_2680 LIMESTONE = GotBlocks.LIMESTONE.method_9564();
    private static final class_2680 SILTSTONE = GotBlocks.SILTSTONE.method_9564();
    private static final class_2680 ASH_STONE = GotBlocks.ASH_STONE.method_9564();
    private static final class_2680 CHARRED_STONE = GotBlocks.CHARRED_STONE.method_9564();
    private static final class_2680 MARBLE = GotBlocks.MARBLE.method_9564();
    private static final class_2680 MOSSY_MARBLE = GotBlocks.MOSSY_MARBLE.method_9564();
    private static final class_2680 BLUESTONE = GotBlocks.BLUESTONE.method_9564();
    private static final class_2680 VOLCANIC_STONE = GotBlocks.VOLCANIC_STONE.method_9564();

    private static final class_3541 BROAD_NOISE = new class_3541(class_5819.method_43049(12648430L));
    private static final class_3541 RIDGE_NOISE = new class_3541(class_5819.method_43049(659918L));
    private static final class_3541 DETAIL_NOISE = new class_3541(class_5819.method_43049(48879L));
    private static final class_3541 MICRO_NOISE = new class_3541(class_5819.method_43049(53374L));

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

    // Holds the sandstone state so it is only created on first use.
    private static final class SANDSTONEHolder {
        private static final class_2680 SANDSTONE = class_2246.field_9979.method_9564();
    }

    private ColumnProfile buildColumnProfile(int worldX, int worldZ, BiomeStyle style, GenerationCache cache) {
        // The broad sample's result is discarded and has no effect on the column.
        sample(BROAD_NOISE, worldX, worldZ, 720.0);
        // Raising the absolute ridge value to 1.35 pulls mid values down and leaves values near 1
        // almost unchanged, so ridge thresholds such as 0.68 or 0.82 are met only on sharper
        // crests.
        double ridges = Math.pow(Math.abs(sample(RIDGE_NOISE, worldX, worldZ, 180.0)), 1.35);
        double micro = sample(MICRO_NOISE, worldX, worldZ, 28.0);
        double coastalness = coastalness(worldX, worldZ, cache);
        // Sea and wall columns never count as beach; other columns do when coastalness passes 0.22
        // or open sea lies within 72 blocks.
        boolean beach = style != BiomeStyle.SEA && style != BiomeStyle.WALL
            && (coastalness > 0.22 || nearestSeaDistance(worldX, worldZ, cache) < 72.0);
        int sampledSmoothedTop = applyCoastalShelf(
            worldX,
            worldZ,
            style,
            sampleSmoothedTop(worldX, worldZ, cache),
            coastalness,
            ridges,
            micro,
            cache
        );
        // SEA and WALL keep the raw shelf-adjusted height because their own branches set the final
        // top; every other style is limited in step height and lifted to at least 63.
        int smoothedTop = style == BiomeStyle.SEA || style == BiomeStyle.WALL
            ? sampledSmoothedTop
            : Math.max(63, limitSurfaceStepDelta(worldX, worldZ, style, sampledSmoothedTop, cache));

        // Oasis styles are resolved before the switch, so the switch never sees them; a pool
        // replaces the normal land profile when pool noise passes its threshold.
        if (isOasisStyle(style)) {
            int top = smoothedTop;
            double poolNoise = normalizedSample(DETAIL_NOISE, worldX + 211, worldZ - 173, 38.0);
            if (poolNoise > 0.57) {
                // Depth grows with how far the noise passes 0.57: at 0.77 the depth is 1 +
                // (int)(0.2 * 5) = 2, and at the threshold it is 1.
                int waterDepth = 1 + (int) ((poolNoise - 0.57) * 5.0);
                int basinFloor = clampY(top - waterDepth);
                class_2680 basinSurface = style == BiomeStyle.DORNE_OASIS ? GRASS : SAND;
                class_2680 basinSubsurface = style == BiomeStyle.DORNE_OASIS ? DIRT : SANDSTONEHolder.SANDSTONE;
                // The water top is the unlowered land height, so the pool fills up to the
                // surrounding ground and its floor sits waterDepth blocks below it.
                return new ColumnProfile(basinFloor, basinFloor - 3, basinFloor, basinSurface, basinSubsurface, STONE, WATER, top, basinFloor, style);
            }

            if (style == BiomeStyle.DORNE_OASIS) {
                return land(top, GRASS, DIRT, STONE, style);
            }
            return land(top, micro > 0.72 ? GRASS : SAND, micro > 0.72 ? DIRT : SANDSTONEHolder.SANDSTONE, STONE, style);
        }

        return switch (style) {
            case SEA -> {
                int floor = seaFloorHeight(worldX, worldZ, cache);
                class_2680 seabedSurface = seaFloorSurface(worldX, worldZ, cache);
                // The subsurface matches clay, gravel or stone seabeds and falls back to sand for
                // any other surface.
                class_2680 seabedSubsurface = seabedSurface == CLAY ? CLAY
                    : seabedSurface == GRAVEL ? GRAVEL
                    : seabedSurface == STONE ? STONE : SAND;
                // Sea columns always hold water up to 63, which also serves as the motion-blocking
                // height regardless of floor depth.
                yield new ColumnProfile(
                    floor,
                    floor - 4,
                    floor,
                    seabedSurface,
                    seabedSubsurface,
                    STONE,
                    WATER,
                    63,
                    63,
                    style
                );
            }
            case WALL -> {
                double wallDepth = wallInteriorness(worldX, worldZ, cache);
                // Rise stays 0 until wall depth reaches 0.12 and reaches 1 at 0.88 (0.12 + 0.76);
                // smoothstep eases both ends.
                double wallRise = smoothstep(class_3532.method_15350((wallDepth - 0.12) / 0.76, 0.0, 1.0));
                // Foothills rise over the narrow band from 0.04 to 0.22 depth, well before the
                // main wall climbs.
                double foothillRise = smoothstep(class_3532.method_15350((wallDepth - 0.04) / 0.18, 0.0, 1.0));
                double crownNoise = sample(DETAIL_NOISE, worldX + 97, worldZ - 53, 110.0) * 5.0
                    + sample(MICRO_NOISE, worldX - 41, worldZ + 73, 34.0) * 3.0;
                // Heights are summed around a base of 96: at full depth 1.0 with ridges 0.5 and no
                // crown noise, 96 + 12 + 112 + 12 + 0.38 * 26 rounds to 242 before clamping.
                int top = clampY((int) Math.round(
                    96.0
                        + foothillRise * 12.0
                        + wallRise * 112.0
                        + wallRise * ridges * 24.0
                        + Math.max(0.0, wallDepth - 0.62) * 26.0
                        + crownNoise
                ));
                class_2680 surface = wallDepth > 0.78 || normalizedSample(MICRO_NOISE, worldX + 211, worldZ - 101, 18.0) > 0.63
                    ? SNOW : PACKED_ICE;
                class_2680 subsurface = wallDepth > 0.52 ? PACKED_ICE : ICE;
                class_2680 deep = wallDepth > 0.66 ? BLUE_ICE : PACKED_ICE;
                // The ice layers run 28 blocks deep and no fluid is set, so the wall is solid with
                // open air above.
                yield new ColumnProfile(top, top - 28, top, surface, subsurface, deep, AIR, top, top, style);
            }
            case THE_GIFT -> {
                int top = smoothedTop;
                class_2680 surface = beach ? SAND : ridges > 0.68 ? PODZOL : micro > 0.58 ? COARSE_DIRT : GRASS;
                yield land(top, surface, beach ? SAND : DIRT, STONE, style);
            }
            case ALWAYS_WINTER, ALWAYS_WINTER_FOREST, ALWAYS_WINTER_HILLS -> {
                int top = smoothedTop;
                class_2680 surface = style == BiomeStyle.ALWAYS_WINTER_HILLS || ridges > 0.62 ? PACKED_ICE : SNOW;
                yield new ColumnProfile(top, top - 5, top, surface, PACKED_ICE, STONE, AIR, top, top, style);
            }
            case THE_NORTH, THE_NORTH_FOREST, THE_NORTH_HILLS, THE_NORTH_WOLFSWOOD -> {
                int top = smoothedTop;
                class_2680 surface = northernBaseSurface(style, beach, ridges, micro);
                yield land(top, surface, beach ? SAND : DIRT, STONE, style);
            }
            case THE_VALE, THE_VALE_FOREST, THE_VALE_HILLS,
                THE_VALE_FOOTHILL, THE_VALE_VALLEY, THE_VALE_MEADOW -> {
                int top = smoothedTop;
                class_2680 surface = switch (style) {
                    case THE_VALE_HILLS -> beach ? GRAVEL : micro > 0.84 ? LIMESTONE : GRASS;
                    case THE_VALE_FOOTHILL -> ridges > 0.70 && micro > 0.72 ? GRAVEL : GRASS;
                    case THE_VALE_VALLEY -> GRASS;
                    case THE_VALE_MEADOW -> micro > 0.70 ? COARSE_DIRT : GRASS;
                    default -> ridges > 0.82 && micro > 0.70 ? LIMESTONE : beach ? GRAVEL : GRASS;
                };
                class_2680 subsurface = surface == GRAVEL || beach
                    ? GRAVEL : surface == LIMESTONE ? LIMESTONE : DIRT;
                yield land(top, surface, subsurface, STONE, style);
            }
            case THE_RIVERLANDS, THE_RIVERLANDS_FOREST, THE_RIVERLANDS_HILLS, THE_RIVERLANDS_MARSH -> {
                // Marsh ground is lowered one block, so a marsh top at 63 drops below sea level
                // and land fills it with water.
                int top = style == BiomeStyle.THE_RIVERLANDS_MARSH ? smoothedTop - 1 : smoothedTop;
                class_2680 surface = switch (style) {
                    case THE_RIVERLANDS_HILLS -> beach ? SAND : ridges > 0.78 && micro > 0.68 ? SILTSTONE : GRASS;
                    case THE_RIVERLANDS_MARSH -> micro > 0.62 ? CLAY : GRASS;
                    default -> beach ? SAND : GRASS;
                };
                class_2680 subsurface = switch (style) {
                    case THE_RIVERLANDS_MARSH -> surface == CLAY ? CLAY : DIRT;
                    default -> beach ? SAND : surface == SILTSTONE ? SILTSTONE : DIRT;
                };
                yield land(top, surface, subsurface, STONE, style);
            }
            case THE_WESTERLANDS, THE_WESTERLANDS_FOREST, THE_WESTERLANDS_HILLS, THE_WESTERLANDS_GOLDGRASS -> {
                int top = smoothedTop;
                class_2680 surface = switch (style) {
                    case THE_WESTERLANDS_FOREST -> ridges > 0.78 && micro > 0.72 ? MOSSY_MARBLE : GRASS;
                    case THE_WESTERLANDS_HILLS -> ridges > 0.74 && micro > 0.66 ? MARBLE : GRASS;
                    case THE_WESTERLANDS_GOLDGRASS -> micro > 0.58 ? COARSE_DIRT : GRASS;
                    default -> ridges > 0.82 && micro > 0.72 ? MARBLE : GRASS;
                };
                // Marble surfaces keep their own block underneath so a stone patch is not a thin
                // crust over dirt.
                class_2680 subsurface = surface == MARBLE || surface == MOSSY_MARBLE ? surface : DIRT;
                yield land(top, surface, subsurface, STONE, style);
            }
            case IRON_ISLANDS, IRON_ISLANDS_FOREST, IRON_ISLANDS_HILLS, IRON_ISLANDS_MOOR -> {
                int top = smoothedTop;
                class_2680 surface = switch (style) {
                    case IRON_ISLANDS_FOREST -> ridges > 0.82 && micro > 0.74 ? SILTSTONE : GRASS;
                    case IRON_ISLANDS_HILLS -> ridges > 0.76 && micro > 0.68 ? LIMESTONE : GRASS;
                    case IRON_ISLANDS_MOOR -> micro > 0.68 ? GRAVEL : micro > 0.58 ? SILTSTONE : GRASS;
                    default -> ridges > 0.82 && micro > 0.70 ? SILTSTONE : beach ? GRAVEL : GRASS;
                };
                class_2680 subsurface = style == BiomeStyle.IRON_ISLANDS_MOOR || beach
                    ? GRAVEL : surface == SILTSTONE || surface == LIMESTONE ? surface : DIRT;
                yield land(top, surface, subsurface, STONE, style);
            }
            case THE_REACH, THE_REACH_FOREST, THE_REACH_HILLS, THE_REACH_ORCHARD -> {
                int top = smoothedTop;
                class_2680 surface = switch (style) {
                    case THE_REACH_HILLS -> beach ? SAND : ridges > 0.80 && micro > 0.72 ? LIMESTONE : GRASS;
                    case THE_REACH_ORCHARD -> micro > 0.72 ? COARSE_DIRT : beach ? SAND : GRASS;
                    default -> beach ? SAND : GRASS;
                };
                // Beach takes precedence over limestone for the subsurface, matching the surface
                // rule where beach is checked first.
                yield land(top, surface, beach ? SAND : surface == LIMESTONE ? LIMESTONE : DIRT, STONE, style);
            }
            case THE_STORMLANDS, THE_STORMLANDS_FOREST, THE_STORMLANDS_HILLS, THE_STORMLANDS_RAINWOOD -> {
                int top = smoothedTop;
                class_2680 surface = switch (style) {
                    case THE_STORMLANDS_HILLS -> ridges > 0.78 && micro > 0.70 ? SILTSTONE : GRASS;
                    case THE_STORMLANDS_RAINWOOD -> micro > 0.64 ? COARSE_DIRT : GRASS;
                    default -> ridges > 0.84 && micro > 0.74 ? SILTSTONE : GRASS;
                };
                yield land(top, surface, surface == SILTSTONE ? SILTSTONE : DIRT, STONE, style);
            }
            case THE_CROWNLANDS, THE_CROWNLANDS_FOREST, THE_CROWNLANDS_HILLS, THE_CROWNLANDS_KINGSWOOD -> {
                int top = smoothedTop;
                class_2680 surface = switch (style) {
                    case THE_CROWNLANDS_HILLS -> beach ? SAND : ridges > 0.80 && micro > 0.70 ? LIMESTONE : GRASS;
                    case THE_CROWNLANDS_KINGSWOOD -> micro > 0.66 ? COARSE_DIRT : beach ? SAND : GRASS;
                    default -> beach ? SAND : GRASS;
                };
                yield land(top, surface, beach ? SAND : surface == LIMESTONE ? LIMESTONE : DIRT, STONE, style);
            }
            case DRAGONSTONE, DRAGONSTONE_FOREST, DRAGONSTONE_HILLS -> {
                int top = smoothedTop;
                double dragonstonePatch = normalizedSample(MICRO_NOISE, worldX - 71, worldZ + 53, 14.0);
                class_2680 surface = dragonstonePatch > 0.88 ? CHARRED_STONE
                    : dragonstonePatch > 0.78 ? ASH_STONE
                    : dragonstonePatch > 0.62 ? COARSE_DIRT
                    : GRASS;
                class_2680 subsurface = surface == CHARRED_STONE || surface == ASH_STONE ? ASH_STONE : DIRT;
                yield land(top, surface, subsurface, STONE, style);
            }
            case DORNE, DORNE_HILLS, DORNE_SCRUBLAND -> {
                int top = smoothedTop;
                class_2680 surface = switch (style) {
                    case DORNE_HILLS -> ridges > 0.82 && micro > 0.76 ? LIMESTONE : SAND;
                    case DORNE_SCRUBLAND -> micro > 0.48 ? COARSE_DIRT : RED_SAND;
                    default -> ridges > 0.86 && micro > 0.78 ? LIMESTONE : micro > 0.25 ? RED_SAND : SAND;
                };
                class_2680 subsurface = switch (style) {
                    case DORNE_HILLS -> surface == LIMESTONE ? LIMESTONE : SANDSTONEHolder.SANDSTONE;
                    case DORNE_SCRUBLAND -> surface == COARSE_DIRT ? DIRT : RED_SAND;
                    default -> surface == LIMESTONE ? LIMESTONE : surface == RED_SAND ? RED_SAND : SANDSTONEHolder.SANDSTONE;
                };
                yield land(top, surface, subsurface, STONE, style);
            }
            case BRAAVOS, BRAAVOS_FOREST, BRAAVOS_HILLS -> {
                int top = smoothedTop;
                class_2680 surface = style == BiomeStyle.BRAAVOS_HILLS && ridges > 0.72 && micro > 0.64
                    ? BLUESTONE
                    : coastalness > 0.50 && micro > 0.84
                    ? BLUESTONE
                    : coastalness > 0.50
                    ? GRAVEL
                    : GRASS;
                // The gravel subsurface follows coastalness alone, so a bluestone-free coastal
                // column gets gravel on gravel.
                yield land(top, surface, surface == BLUESTONE ? BLUESTONE : coastalness > 0.50 ? GRAVEL : DIRT, STONE, style);
            }
            case SLAVERS_BAY, SLAVERS_BAY_HILLS -> {
                int top = smoothedTop;
                class_2680 surface = style == BiomeStyle.SLAVERS_BAY_HILLS && ridges > 0.82 && micro > 0.76
                    ? SILTSTONE
                    : micro > 0.20 ? RED_SAND : SAND;
                // Silt and sand surfaces both reuse the surface block as the subsurface.
                yield land(top, surface, surface == SILTSTONE ? SILTSTONE : surface, STONE, style);
            }
            case STEP_STONES, STEP_STONES_HILLS -> {
                int top = smoothedTop;
                class_2680 surface = style == BiomeStyle.STEP_STONES_HILLS && ridges > 0.82 && micro > 0.74
                    ? VOLCANIC_STONE
                    : SAND;
                class_2680 subsurface = surface == VOLCANIC_STONE ? VOLCANIC_STONE : SAND;
                yield land(top, surface, subsurface, STONE, style);
            }
            case DOTHRAKI_SEA, DOTHRAKI_SEA_STEPPE -> {
                int top = smoothedTop;
                class_2680 surface = style == BiomeStyle.DOTHRAKI_SEA_STEPPE && ridges > 0.78 && micro > 0.82
                    ? SILTSTONE
                    : micro > 0.58 ? COARSE_DIRT : GRASS;
                class_2680 subsurface = surface == COARSE_DIRT ? COARSE_DIRT : DIRT;
                // Siltstone overrides the dirt or coarse-dirt subsurface chosen from the grass
                // branch.
                yield land(top, surface, surface == SILTSTONE ? SILTSTONE : subsurface, STONE, style);
            }
            case VOLANTIS, VOLANTIS_FOREST, VOLANTIS_HILLS -> {
                int top = smoothedTop;
                class_2680 surface = style == BiomeStyle.VOLANTIS_HILLS && ridges > 0.82 && micro > 0.72
                    ? SILTSTONE
                    : coastalness > 0.55 ? SAND : GRASS;
                class_2680 subsurface = surface == SILTSTONE ? SILTSTONE
                    : coastalness > 0.55 ? SAND : DIRT;
                // Volantis places clay instead of stone as its deep layer.
                yield land(top, surface, subsurface, CLAY, style);
            }
            default -> {
                int top = smoothedTop;
                yield land(top, GRASS, DIRT, STONE, style);
            }
        };
    }

    /**
     * Builds a plain land column with a four-block subsurface band; tops below 63 are flooded up
     * to sea level.
     */
    private ColumnProfile land(int top, class_2680 surface, class_2680 subsurface, class_2680 deep, BiomeStyle style) {
        // Below sea level the water top and motion-blocking height are both 63, so the column
        // reads as open water rather than dry ground.
        if (top < 63) {
            return new ColumnProfile(top, top - 4, top, surface, subsurface, deep, WATER, 63, 63, style);
        }
        return new ColumnProfile(top, top - 4, top, surface, subsurface, deep, AIR, top, top, style);
    }

    /**
     * Decorates one column at most once: sea columns get sea decoration, wall columns nothing, and
     * other columns try a tree, then a boulder, then flora, stopping at the first that places.
     */
    private void decorateColumn(class_2791 chunk, int worldX, int worldZ, int localX, int localZ, ColumnProfile column) {
        int y = column.surfaceY + 1;
        // Skips columns whose placement height lies outside -63..310, keeping decorations within
        // the world's build range.
        if (y <= -64 || y >= 311) {
            return;
        }

        if (column.style == BiomeStyle.SEA) {
            placeSeaDecoration(chunk, worldX, worldZ, localX, localZ, column);
            return;
        }

        if (column.style == BiomeStyle.WALL) {
            return;
        }

        // Only decorates when the block above the surface is air, so flooded columns and already
        // filled spots stay untouched.
        if (!chunk.method_8320(new class_2338(worldX, y, worldZ)).method_26215()) {
            return;
        }
        if (tryPlaceTree(chunk, worldX, worldZ, localX, localZ, column)) {
            return;
        }
        if (tryPlaceBoulder(chunk, worldX, worldZ, localX, localZ, column)) {
            return;
        }
        tryPlaceFlora(chunk, worldX, worldZ, localX, localZ, column);
    }

}
