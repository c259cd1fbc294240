package trep.got.world.gen;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2794;
import net.minecraft.class_3233;
import net.minecraft.class_5819;
import net.minecraft.class_7923;
import trep.got.registry.GotBlocks;

public class MapChunkGenerator extends class_2794 {

    private static final class_2680 WILD_TOMATO = GotBlocks.WILD_TOMATO.method_9564();
    private static final class_2680 WILD_ORANGE = GotBlocks.WILD_ORANGE.method_9564();
    private static final class_2680 WILD_TURNIP = GotBlocks.WILD_TURNIP.method_9564();
    private static final class_2680 WILD_CHAMPIGNON = GotBlocks.WILD_CHAMPIGNON.method_9564();
    private static final List<String> CUSTOM_SNOWY_ROCK_STRUCTURES = List.of(
            "new/snowy_rock_1",
            "new/snowy_rock_2",
            "new/snowy_rock_3");
    private static final List<String> CUSTOM_SNOWY_SPRUCE_STRUCTURES = List.of(
            "new/snowy_spruce_tree_1",
            "new/snowy_spruce_tree_2");
    private static final List<String> CUSTOM_NATURE_PACK_STRUCTURES = IntStream.rangeClosed(1, 44)
            .mapToObj(index -> "new/nature_pack/nature_pack_" + index)
            .toList();
    private static final List<String> CUSTOM_WILD_STRUCTURES = List.of(
            "wild/wild_camp",
            "wild/wild_tower_1",
            "wild/wild_tower_2");
    /**
     * floorY is the height of the ground block. The crop and foliage code places blocks at floorY
     * + 1.
     */
    private record SurfacePlacement(int floorY, int topY, class_2680 surfaceState, class_2680 foundationState) {}
    private record TreePlacementProfile(double coverageThreshold, double anchorThreshold,
                                        int spacingRadius, double coverageScale,
                                        double anchorScale) {
        /**
         * Profile for styles without trees. Thresholds above 1.0 can never be passed by a roll in
         * [0, 1).
         */
        private static final TreePlacementProfile NONE = new TreePlacementProfile(1.1, 1.1, 0, 1.0, 1.0);
    }
    private boolean tryPlaceWildStructure(class_3233 region, class_2791 chunk) {
        validateCustomNaturalStructureTemplates(region);

        class_1923 chunkPos = region.method_33561();
        // The style is sampled at the chunk's centre column, offset 8 blocks from its minimum
        // corner, and it decides for the whole chunk.
        int centerX = chunkPos.method_8326() + 8;
        int centerZ = chunkPos.method_8328() + 8;
        BiomeStyle style = getStyleAt(centerX, centerZ, null);
        if (!isWildStructureStyle(style)) return false;
        if (!isWildStructureAnchorChunk(chunkPos)) {
            logCustomStructureAttempt("wild_structure", "failed", "anchor gate rejected",
                    "chunk=" + chunkPos.field_9181 + "," + chunkPos.field_9180,
                    centerX, centerZ, chunkPos, null, null);
            return false;
        }

        // The structure column is derived from the chunk position alone, so it stays stable no
        // matter which column triggers placement.
        int worldX = chunkPos.method_8326() + wildStructureLocalOffset(chunkPos, true);
        int worldZ = chunkPos.method_8328() + wildStructureLocalOffset(chunkPos, false);
        Optional<SurfacePlacement> optionalSurface = resolveCustomFoliageSurface(region, worldX, worldZ);
        if (optionalSurface.isEmpty()) {
            logCustomStructureAttempt("wild_structure", "failed", "no valid surface",
                    describeSurfaceFailure(region, worldX, worldZ),
                    worldX, worldZ, chunkPos, null, null);
            return false;
        }

        SurfacePlacement surface = optionalSurface.get();
        // These y limits are slightly tighter than the foliage limits used below, which leaves
        // room above and below for a structure placed here.
        if (surface.floorY() <= -60 || surface.floorY() >= 303) {
            logCustomStructureAttempt("wild_structure", "failed", "surface outside valid y range",
                    "floorY=" + surface.floorY(),
                    worldX, worldZ, chunkPos, null, null);
            return false;
        }
        if (!isWildStructureSurface(surface.foundationState())) {
            logCustomStructureAttempt("wild_structure", "failed", "invalid foundation surface",
                    String.valueOf(class_7923.field_41175.method_10221(surface.foundationState().method_26204())),
                    worldX, worldZ, chunkPos, null, null);
            return false;
        }

        // The random source is seeded from the world seed, the chunk position and a fixed
        // constant. This makes structure choice repeat for the same world, and keeps it apart from
        // other generators that use the same seed and chunk.
        class_5819 random = class_5819.method_43049(region.method_8412() ^ chunkPos.method_8324() ^ 0x57494C44L);
        return placeCustomNaturalStructure(
                region,
                chunkPos,
                worldX,
                worldZ,
                surface,
                CUSTOM_WILD_STRUCTURES,
                random,
                0,
                0,
                7,
                9,
                0,
                false,
                "wild_structure");
    }

    private void tryPlaceCustomFoliage(class_3233 region, class_2791 chunk, class_1923 chunkPos, int worldX, int worldZ, BiomeStyle style, class_5819 random) {
        // Sea and wall styles get neither crops nor foliage structures.
        if (style == BiomeStyle.SEA || style == BiomeStyle.WALL) return;

        Optional<SurfacePlacement> optionalSurface = resolveCustomFoliageSurface(region, worldX, worldZ);
        if (optionalSurface.isEmpty()) {
            if (isSnowyStyle(style)) {
                logCustomStructureAttempt("snowy_surface", "failed", "no valid surface",
                        describeSurfaceFailure(region, worldX, worldZ),
                        worldX, worldZ, chunkPos, null, null);
            }
            return;
        }
        SurfacePlacement surface = optionalSurface.get();
        // Surfaces at or beyond these heights are skipped so that the block placed at floorY + 1
        // stays inside the build range.
        if (surface.floorY() <= -64 || surface.floorY() >= 307) {
            if (isSnowyStyle(style)) {
                logCustomStructureAttempt("snowy_surface", "failed", "surface outside valid y range",
                        "floorY=" + surface.floorY() + " topY=" + surface.topY(),
                        worldX, worldZ, chunkPos, null, null);
            }
            return;
        }

        // The crop patch is tried before any return taken by the style branches below, so every
        // style still gets a chance at crops.
        tryPlaceWildCropPatch(region, chunk, chunkPos, worldX, worldZ, style, surface);

        if (isSnowyStyle(style)) {
            TreePlacementProfile treeProfile = treePlacementProfile(style);
            // When the profile is NONE, the anchor test is skipped and no rejection is logged.
            // NONE thresholds of 1.1 exceed any unit roll, so that profile never qualifies.
            boolean snowyTreeAnchor = treeProfile != TreePlacementProfile.NONE
                    && isSnowyTreeAnchor(worldX, worldZ, style, treeProfile);
            // Trees and rocks are gated independently, so a column may get both, either or
            // neither.
            if (snowyTreeAnchor && passesSnowyTreeDensityGate(worldX, worldZ, style)) {
                placeCustomNaturalStructure(
                        region,
                        chunkPos,
                        worldX,
                        worldZ,
                        surface,
                        CUSTOM_SNOWY_SPRUCE_STRUCTURES,
                        random,
                        1,
                        6,
                        18,
                        20,
                        4,
                        false,
                        "snowy_spruce_tree");
            } else if (treeProfile != TreePlacementProfile.NONE) {
                logCustomStructureAttempt("snowy_spruce_tree", "failed", "anchor gate rejected",
                        "style=" + style,
                        worldX, worldZ, chunkPos, null, null);
            }

            if (isSnowyRockAnchor(worldX, worldZ) && passesSnowyRockDensityGate(worldX, worldZ)) {
                placeCustomNaturalStructure(
                        region,
                        chunkPos,
                        worldX,
                        worldZ,
                        surface,
                        CUSTOM_SNOWY_ROCK_STRUCTURES,
                        random,
                        1,
                        4,
                        12,
                        14,
                        3,
                        false,
                        "snowy_rock");
            } else {
                logCustomStructureAttempt("snowy_rock", "failed", "anchor gate rejected",
                        "style=" + style,
                        worldX, worldZ, chunkPos, null, null);
            }
            // Snowy styles stop here and never reach the temperate tree or nature-pack branches.
            return;
        }

        if (isTemperateStyle(style)) {
            TreePlacementProfile profile = treePlacementProfile(style);
            // A rejection is logged only when this style could have had a tree, so styles without
            // trees do not flood the log.
            if (profile != TreePlacementProfile.NONE && supportsTemperateCustomTreeStructures(style)
                    && isTemperateCustomTreeAnchor(worldX, worldZ, style, profile)) {
                placeCustomNaturalStructure(
                        region,
                        chunkPos,
                        worldX,
                        worldZ,
                        surface,
                        CUSTOM_OAK_TREE_STRUCTURES,
                        random,
                        0,
                        5,
                        false,
                        "oak_tree",
                        profile,
                        0.0D);
            } else if (profile != TreePlacementProfile.NONE && supportsTemperateCustomTreeStructures(style)) {
                logCustomStructureAttempt("oak_tree", "failed", "anchor gate rejected",
                        "style=" + style,
                        worldX, worldZ, chunkPos, null, null);
            }
            // Nature-pack pieces only go on grass-covered ground, and this gate is separate from
            // the oak tree gate above.
            if (isNaturePackStyle(style)
                    && isGrassCoveredNaturalSurface(surface.foundationState())) {
                if (isTemperateNaturePackAnchor(worldX, worldZ, style)) {
                    placeCustomNaturalStructure(
                            region,
                            chunkPos,
                            worldX,
                            worldZ,
                            surface,
                            CUSTOM_NATURE_PACK_STRUCTURES,
                            random,
                            0,
                            4,
                            false,
                            "nature_pack",
                            null,
                            0.0D);
                } else {
                    logCustomStructureAttempt("nature_pack", "failed", "anchor gate rejected",
                            "style=" + style,
                            worldX, worldZ, chunkPos, null, null);
                }
            }
        }
    }

    private void tryPlaceWildCropPatch(class_3233 region, class_2791 chunk, class_1923 chunkPos,
                                       int worldX, int worldZ, BiomeStyle style, SurfacePlacement surface) {
        class_2680 crop = wildCropState(style, worldX, worldZ);
        if (crop == null) return;
        if (!isGrassCoveredNaturalSurface(surface.foundationState())) return;

        int spacing = wildCropSpacing(style, crop);
        int cellX = Math.floorDiv(worldX, spacing);
        int cellZ = Math.floorDiv(worldZ, spacing);
        long seed = cellSeed(cellX, cellZ, 0xC20F5EEDL);
        // Cells whose roll is above the crop chance get no patch. A chance of 0.22 means about one
        // cell in five gets one.
        if (unit(seed) > wildCropChance(style, crop)) return;

        // Each cell seeds at most one patch, from a single anchor column inside the cell.
        int anchorX = cellX * spacing + 2 + (int) Math.floor(unit(mix64(seed ^ 0x71A7C40DL)) * Math.max(1, spacing - 4));
        int anchorZ = cellZ * spacing + 2 + (int) Math.floor(unit(mix64(seed ^ 0x041C09E7L)) * Math.max(1, spacing - 4));
        // Every column of the cell rolls the same seed, so only the column that matches the anchor
        // places the patch; without this check each column in a winning cell would start its own
        // patch.
        if (worldX != anchorX || worldZ != anchorZ) return;

        int[][] offsets = new int[][]{
                {0, 0}, {2, 1}, {-2, 1}, {1, -2}, {-1, -2}, {3, -1}, {-3, 0}
        };
        // Patch size is 3 to 6 plants. The loop also stops at the end of the offsets table, so a
        // larger count can never index past its seven entries.
        int count = 3 + (int) Math.floor(unit(mix64(seed ^ 0x51A55EEDL)) * 4.0D);
        for (int i = 0; i < count && i < offsets.length; i++) {
            int x = worldX + offsets[i][0];
            int z = worldZ + offsets[i][1];
            // Only columns inside the chunk being generated are written, so a patch near a chunk
            // edge is cut off rather than writing into a neighbouring chunk.
            if (x < chunkPos.method_8326() || x > chunkPos.method_8327()
                    || z < chunkPos.method_8328() || z > chunkPos.method_8329()) continue;

            // The anchor column reuses the surface its caller already resolved; other columns look
            // up their own surface because the ground height can differ.
            Optional<SurfacePlacement> patchSurface = i == 0 ? Optional.of(surface)
                    : resolveCustomFoliageSurface(region, x, z);
            if (patchSurface.isEmpty()) continue;
            if (!isGrassCoveredNaturalSurface(patchSurface.get().foundationState())) continue;

            class_2338 pos = new class_2338(x, patchSurface.get().floorY() + 1, z);
            class_2680 cover = chunk.method_8320(pos);
            // A crop only goes into an empty block or one holding the block tested here, so
            // existing cover other than that block is never overwritten.
            if (cover.method_26215() || cover.method_27852(class_2246.field_10477)) {
                chunk.method_12010(pos, crop, false);
            }
        }
    }

    private class_2680 wildCropState(BiomeStyle style, int worldX, int worldZ) {
        if (forbidsWildCrops(style)) return null;

        // The crop type is chosen once per 16x16 block of columns, so crop patches in the same
        // area usually share a type.
        double selector = unit(cellSeed(Math.floorDiv(worldX, 16), Math.floorDiv(worldZ, 16), 0xA6B1C20FL));
        // Any style not listed here, such as the snowy styles missing from the forbid list, gets
        // null and so no crops.
        return switch (style) {
            case THE_NORTH, THE_NORTH_FOREST, THE_NORTH_HILLS, THE_NORTH_WOLFSWOOD ->
                    selector < 0.70D ? WILD_TURNIP : WILD_CHAMPIGNON;
            case THE_VALE, THE_VALE_FOREST, THE_VALE_FOOTHILL, THE_VALE_VALLEY, THE_VALE_MEADOW,
                 THE_RIVERLANDS, THE_RIVERLANDS_FOREST, THE_RIVERLANDS_HILLS, THE_RIVERLANDS_MARSH,
                 THE_WESTERLANDS, THE_WESTERLANDS_FOREST, THE_WESTERLANDS_GOLDGRASS ->
                    selector < 0.60D ? WILD_TURNIP : WILD_CHAMPIGNON;
            case IRON_ISLANDS_FOREST, IRON_ISLANDS_MOOR, BRAAVOS,
                 BRAAVOS_FOREST, BRAAVOS_HILLS ->
                    selector < 0.75D ? WILD_CHAMPIGNON : WILD_TURNIP;
            case THE_REACH, THE_REACH_FOREST, THE_REACH_HILLS, THE_REACH_ORCHARD,
                 THE_CROWNLANDS, THE_CROWNLANDS_FOREST, THE_CROWNLANDS_KINGSWOOD ->
                    selector < 0.35D ? WILD_ORANGE : selector < 0.75D ? WILD_TOMATO : WILD_TURNIP;
            case THE_STORMLANDS, THE_STORMLANDS_FOREST, THE_STORMLANDS_RAINWOOD ->
                    selector < 0.55D ? WILD_TOMATO : WILD_TURNIP;
            case DORNE, DORNE_HILLS, DORNE_OASIS, DORNE_SCRUBLAND,  SLAVERS_BAY, SLAVERS_BAY_HILLS,
                 SLAVERS_BAY_OASIS,  STEP_STONES, STEP_STONES_HILLS, STEP_STONES_OASIS,
                 VOLANTIS, VOLANTIS_FOREST, VOLANTIS_HILLS ->
                    selector < 0.45D ? WILD_ORANGE : WILD_TOMATO;
            default -> null;
        };
    }

    private boolean forbidsWildCrops(BiomeStyle style) {
        return style == BiomeStyle.SEA
                || style == BiomeStyle.WALL
                || style == BiomeStyle.THE_GIFT
                || style == BiomeStyle.ALWAYS_WINTER
                || style == BiomeStyle.ALWAYS_WINTER_FOREST
                || style == BiomeStyle.ALWAYS_WINTER_HILLS;
    }

    private int wildCropSpacing(BiomeStyle style, class_2680 crop) {
        // Wider spacing means fewer patches. Oranges are the sparsest, mushrooms the densest, and
        // turnips are spread wider in snowy styles.
        if (crop == WILD_ORANGE) return 28;
        if (crop == WILD_CHAMPIGNON) return 18;
        return isSnowyStyle(style) ? 26 : 22;
    }

    private double wildCropChance(BiomeStyle style, class_2680 crop) {
        if (crop == WILD_ORANGE) {
            // Oranges grow in oases at close to twice the usual chance.
            return style == BiomeStyle.DORNE_OASIS || style == BiomeStyle.SLAVERS_BAY_OASIS
                    || style == BiomeStyle.STEP_STONES_OASIS
                    ? 0.24D : 0.14D;
        }
        if (crop == WILD_CHAMPIGNON) return 0.28D;
        return crop == WILD_TURNIP && isSnowyStyle(style) ? 0.18D : 0.22D;
    }

    /**
     * This overload passes no tree profile and a zero coverage bias.
     */
    private boolean placeCustomNaturalStructure(class_3233 region, class_1923 chunkPos, int worldX, int worldZ,
                                                SurfacePlacement surface, List<String> structures, class_5819 random,
                                                int blendRadius, int supportDepth, int maxFloorDelta,
                                                int maxTerrainDelta, int maxCutDepth,
                                                boolean shapeTerrain, String structureType) {
        return placeCustomNaturalStructure(region, chunkPos, worldX, worldZ, surface, structures, random, blendRadius,
                supportDepth, maxFloorDelta, maxTerrainDelta, maxCutDepth, shapeTerrain, structureType, null, 0.0D);
    }

    /**
     * This overload uses the defaults of floor delta 10, terrain delta 12 and cut depth 2, and
     * drops the success result.
     */
    private void placeCustomNaturalStructure(class_3233 region, class_1923 chunkPos, int worldX, int worldZ,
                                            SurfacePlacement surface, List<String> structures, class_5819 random,
                                            int blendRadius, int supportDepth, boolean shapeTerrain,
                                            String structureType, TreePlacementProfile profile,
                                            double coverageBias) {
        placeCustomNaturalStructure(region, chunkPos, worldX, worldZ, surface, structures, random, blendRadius,
                supportDepth, 10, 12, 2, shapeTerrain, structureType, profile, coverageBias);
    }

}
