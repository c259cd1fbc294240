package trep.got.world.gen;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_2960;
import net.minecraft.class_3233;
import net.minecraft.class_3341;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3532;
import net.minecraft.class_3541;
import net.minecraft.class_3793;
import net.minecraft.class_5819;

public class MapChunkGenerator extends class_2794 {
    private static final class_2680 STONE = class_2246.field_10340.method_9564();
    private static final class_2680 DIRT = class_2246.field_10566.method_9564();
    private static final class_2680 COARSE_DIRT = class_2246.field_10253.method_9564();
    private static final class_2680 GRASS = class_2246.field_10219.method_9564();
    private static final class_2680 PODZOL = class_2246.field_10520.method_9564();
    private static final class_2680 SNOW = class_2246.field_10491.method_9564();
    private static final class_2680 PACKED_ICE = class_2246.field_10225.method_9564();
    private static final class_2680 ANDESITE = class_2246.field_10115.method_9564();
    private static final class_2680 COBBLESTONE = class_2246.field_10445.method_9564();

    private static final class_3541 DETAIL_NOISE = new class_3541(class_5819.method_43049(0xBEEFL));
    private static final class_3541 DECORATION_NOISE = new class_3541(class_5819.method_43049(0x51EAL));
    private static final class_3541 TREE_NOISE = new class_3541(class_5819.method_43049(0x7EE5L));
    private static final Object CUSTOM_STRUCTURE_LOG_LOCK = new Object();
    private static final Map<String, CustomStructureLogCounter> CUSTOM_STRUCTURE_LOG_COUNTS = new HashMap<>();
    private static long customStructureLogWindowStartMs = System.currentTimeMillis();

    private record SurfacePlacement(int floorY, int topY, class_2680 surfaceState, class_2680 foundationState) {}

    private record SurfaceSampleStats(int averageY, int minY, int maxY, int samples, List<Integer> heights) {}

    private record TreePlacementProfile(double coverageThreshold, double anchorThreshold, int spacingRadius,
            double coverageScale, double anchorScale) {
        // Thresholds above 1.0 can never be met by normalized samples, so nothing is placed.
        private static final TreePlacementProfile NONE = new TreePlacementProfile(1.1, 1.1, 0, 1.0, 1.0);
    }

    private boolean placeCustomNaturalStructure(
        class_3233 region,
        class_1923 chunkPos,
        int worldX,
        int worldZ,
        SurfacePlacement anchorSurface,
        List<String> candidates,
        class_5819 random,
        int blendRadius,
        int supportDepth,
        int maxFloorDelta,
        int maxTerrainDelta,
        int maxCutDepth,
        boolean shouldCarveTerrain,
        String structureType,
        TreePlacementProfile profile,
        double chanceBonus
    ) {
        if (candidates.isEmpty()) {
            logCustomStructureAttempt(structureType, "failed", "no structure paths configured",
                "", worldX, worldZ, chunkPos, null, null);
            return false;
        }
        // A null profile skips the coverage gate entirely. chanceBonus lowers the required
        // coverage, and the result is clamped at 0, so a large bonus makes every sample pass.
        if (profile != null) {
            double coverage = normalizedSample(TREE_NOISE, worldX + 211, worldZ - 173, profile.coverageScale());
            double coverageThreshold = Math.max(0.0D, profile.coverageThreshold() - chanceBonus);
            if (coverage < coverageThreshold) {
                logCustomStructureAttempt(structureType, "failed", "coverage below threshold",
                    "coverage=" + coverage + " required=" + coverageThreshold,
                    worldX, worldZ, chunkPos, null, null);
                return false;
            }
        }

        // random.method_43048(n) returns a value from 0 to n-1, so every configured path can be
        // chosen; the empty list was already rejected above, so n is at least 1.
        String selectedPath = candidates.get(random.method_43048(candidates.size()));
        class_3499 structureTemplate = region.method_8410().method_14183()
            .method_15094(class_2960.method_60655("agob", selectedPath))
            .orElse(null);
        if (structureTemplate == null) {
            logCustomStructureAttempt(structureType, "failed", "missing template " + selectedPath,
                "", worldX, worldZ, chunkPos, null, selectedPath);
            return false;
        }

        class_2470 rotation = randomNaturalStructureRotation(worldX, worldZ, structureType);
        class_2382 rotatedSize = rotateNaturalStructureSize(structureTemplate.method_15160(), rotation);
        class_3341 localBounds = calculateLocalNaturalStructureBounds(structureTemplate, rotation);
        // The origin is first aligned at the anchor's floor height only to get horizontal bounds
        // for the chunk and region checks; its Y is replaced once the footprint has been sampled.
        class_2338 origin = alignNaturalStructureOrigin(chunkPos, worldX, worldZ, anchorSurface.floorY(), localBounds, blendRadius, structureType);
        class_3341 bounds = offsetNaturalStructureBounds(localBounds, origin);
        // The chunk check keeps blendRadius blocks of margin on every side, so padding and
        // blending around the structure stay inside this chunk.
        if (!canPlaceNaturalStructure(chunkPos, bounds, blendRadius)) {
            logCustomStructureAttempt(structureType, "failed", "origin outside current chunk bounds",
                "size=" + structureTemplate.method_15160(), worldX, worldZ, chunkPos, origin, selectedPath);
            return false;
        }
        if (!canPlaceNaturalStructure(region, bounds)) {
            logCustomStructureAttempt(structureType, "failed", "origin outside chunk region bounds",
                "size=" + structureTemplate.method_15160(), worldX, worldZ, chunkPos, origin, selectedPath);
            return false;
        }
        // Only wild structures and hireable camps avoid reserved areas near castles; other
        // structure types may overlap them.
        if (("wild_structure".equals(structureType) || "hireable_camp".equals(structureType))
            && isReservedWildStructureArea(region, bounds)) {
            logCustomStructureAttempt(structureType, "failed", "reserved near castle placement",
                describeBlockBox(bounds), worldX, worldZ, chunkPos, origin, selectedPath);
            return false;
        }

        SurfaceSampleStats structureStats = sampleNaturalStructureSurface(region, bounds);
        // The footprint is rejected before any carving, so a failed check leaves the terrain
        // untouched.
        if (!isValidNaturalStructureFootprint(anchorSurface, structureStats, maxFloorDelta, maxTerrainDelta)) {
            int resolvedFloor = resolveNaturalStructureFloorY(structureStats);
            logCustomStructureAttempt(structureType, "failed",
                "invalid footprint terrainDelta=" + (structureStats.maxY() - structureStats.minY())
                    + " floorDelta=" + Math.abs(resolvedFloor - anchorSurface.floorY()),
                "surfaceFloor=" + anchorSurface.floorY()
                    + " sampledMin=" + structureStats.minY()
                    + " sampledMax=" + structureStats.maxY(),
                worldX, worldZ, chunkPos, origin, selectedPath);
            return false;
        }

        int floorY = resolveNaturalStructureFloorY(structureStats);
        int originFloorY = floorY;
        if ("snowy_rock".equals(structureType)) {
            // Snowy rocks are sunk slightly into the ground.
            originFloorY = Math.max(-62, floorY - 2);
        }
        // The origin is rebuilt one block above the resolved floor, so the template's lowest layer
        // sits on the floor, and the bounds must be recomputed and rechecked because their Y range
        // moved. For snowy_rock with floorY 70, originFloorY becomes 68 and the origin Y becomes
        // 69.
        origin = new class_2338(origin.method_10263(), originFloorY + 1, origin.method_10260());
        bounds = offsetNaturalStructureBounds(localBounds, origin);
        if (!canPlaceNaturalStructure(region, bounds)) {
            logCustomStructureAttempt(structureType, "failed", "final bounds outside chunk region",
                describeBlockBox(bounds), worldX, worldZ, chunkPos, origin, selectedPath);
            return false;
        }

        // The pad is carved before placement so that the template lands on prepared ground, and
        // supports are filled after placement, below the final origin Y, under the placed blocks.
        if (shouldCarveTerrain) {
            prepareNaturalStructurePad(region, chunkPos, origin, rotatedSize, floorY, blendRadius, supportDepth, maxCutDepth);
        }

        class_3492 placement = new class_3492()
            .method_15133(false)
            .method_15131(false)
            .method_27264(false)
            .method_15123(rotation)
            .method_16184(class_3793.field_16721)
            .method_15126(chunkBlockBox(region, chunkPos));

        try {
            // Placement is restricted to the current chunk's box (method_15126), so the template
            // only writes blocks inside this chunk even though the region exposes neighbours.
            // Exceptions are caught and logged so one bad template fails just this attempt instead
            // of the whole chunk.
            if (!structureTemplate.method_15172(region, origin, origin, placement, random, 3)) {
                logCustomStructureAttempt(structureType, "failed", "template.place returned false",
                    "size=" + structureTemplate.method_15160(), worldX, worldZ, chunkPos, origin, selectedPath);
                return false;
            }
        } catch (RuntimeException exception) {
            logCustomStructureAttempt(structureType, "failed", "template.place threw",
                exception.getClass().getSimpleName() + ": " + summarizeExceptionMessage(exception),
                worldX, worldZ, chunkPos, origin, selectedPath);
            return false;
        }
        // Snowy spruce blocks are swapped after placement and use the final bounds, the ones that
        // include the adjusted Y.
        if ("snowy_spruce_tree".equals(structureType)) {
            replaceSnowySpruceTemplateBlocks(region, bounds);
        }
        if (shouldCarveTerrain) {
            fillNaturalStructureSupports(region, origin, rotatedSize, origin.method_10264(), supportDepth);
        }
        logCustomStructureAttempt(structureType, "success", "placed",
            "size=" + structureTemplate.method_15160(), worldX, worldZ, chunkPos, origin, selectedPath);
        return true;
    }

    private void logCustomStructureAttempt(
        String structureType,
        String result,
        String reason,
        String detail,
        int worldX,
        int worldZ,
        class_1923 chunkPos,
        class_2338 origin,
        String selectedPath
    ) {
        // Attempts are not written out one by one. They are aggregated per type, result and
        // reason, and each counter keeps the count and the details of the latest attempt as a
        // sample.
        long now = System.currentTimeMillis();
        synchronized (CUSTOM_STRUCTURE_LOG_LOCK) {
            // The flush runs inside the lock because it touches the shared map and the window
            // start, which other generation threads may also be using.
            flushCustomStructureAttemptLogs(now, false);
            String key = structureType + "|" + result + "|" + reason;
            CustomStructureLogCounter counter = CUSTOM_STRUCTURE_LOG_COUNTS.computeIfAbsent(
                key,
                unused -> new CustomStructureLogCounter(structureType, result, reason)
            );
            counter.count++;
            counter.sampleWorldX = worldX;
            counter.sampleWorldZ = worldZ;
            counter.sampleChunkX = chunkPos.field_9181;
            counter.sampleChunkZ = chunkPos.field_9180;
            counter.sampleOrigin = origin == null ? "n/a" : origin.method_10263() + "," + origin.method_10264() + "," + origin.method_10260();
            counter.sampleTemplate = selectedPath == null ? "n/a" : selectedPath;
            counter.sampleDetail = detail == null || detail.isBlank() ? "n/a" : detail;
        }
    }

    private void flushCustomStructureAttemptLogs(long now, boolean force) {
        // Without force, the counters are kept until 10 seconds have passed since the window
        // started. After that the map is cleared and a new window begins at now.
        if (!force && now - customStructureLogWindowStartMs < 10_000L) {
            return;
        }
        if (!CUSTOM_STRUCTURE_LOG_COUNTS.isEmpty()) {
            CUSTOM_STRUCTURE_LOG_COUNTS.clear();
        }
        customStructureLogWindowStartMs = now;
    }

    private static final class CustomStructureLogCounter {
        private final String structureType;
        private final String result;
        private final String reason;
        private int count;
        private int sampleWorldX;
        private int sampleWorldZ;
        private int sampleChunkX;
        private int sampleChunkZ;
        private String sampleOrigin = "n/a";
        private String sampleTemplate = "n/a";
        private String sampleDetail = "n/a";

        private CustomStructureLogCounter(String structureType, String result, String reason) {
            this.structureType = structureType;
            this.result = result;
            this.reason = reason;
        }
    }

    private boolean isTemperateCustomTreeAnchor(int worldX, int worldZ, BiomeStyle style, TreePlacementProfile profile) {
        if (customTreeDensityHeat(worldX, worldZ, style) < customTreeHeatThreshold(style)) {
            return false;
        }
        double scale = profile.anchorScale() * 0.92D;
        double score = treeAnchorScore(worldX, worldZ, scale);
        int radius = Math.max(5, profile.spacingRadius() + customTreeSpacingBonus(style));
        if (!isTreeAnchor(worldX, worldZ, radius, scale, score)) {
            return false;
        }
        double threshold = Math.max(0.0D, profile.anchorThreshold() - customTreeAnchorRelaxation(style));
        return score >= threshold;
    }

    private boolean isSparseFloraAnchor(int worldX, int worldZ, int radius, double scale, double threshold) {
        double score = normalizedSample(DECORATION_NOISE, worldX + 31, worldZ - 47, scale);
        if (score < threshold) {
            return false;
        }
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // The neighbourhood is a diamond of Manhattan radius radius+1, clipped to the
                // square. For radius 2, offsets like (2,1) are included but (2,2) is not.
                if ((x != 0 || z != 0) && Math.abs(x) + Math.abs(z) <= radius + 1) {
                    double other = normalizedSample(DECORATION_NOISE, worldX + x + 31, worldZ + z - 47, scale);
                    if (other > score) {
                        return false;
                    }
                    // When two samples tie exactly, only the point with the greater x wins, and at
                    // equal x the greater z wins. This way at most one of the tied points becomes
                    // an anchor.
                    if (other == score && (x < 0 || (x == 0 && z < 0))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean isTemperateNaturePackAnchor(int worldX, int worldZ, BiomeStyle style) {
        double groveScore = normalizedSample(DECORATION_NOISE, worldX + 173, worldZ - 211, 88.0D);
        double detailScore = normalizedSample(DETAIL_NOISE, worldX - 59, worldZ + 101, 31.0D);
        // Each anchor counts only when it wins the local maximum test in isTreeAnchor and also
        // clears the style threshold. The grove sample carries 70% of the weight and the detail
        // sample 30%.
        double combinedScore = groveScore * 0.70D + detailScore * 0.30D;
        if (combinedScore < naturePackHeatThreshold(style)) {
            return false;
        }
        double anchorScale = 17.0D;
        double anchorScore = normalizedSample(TREE_NOISE, worldX - 43, worldZ + 67, anchorScale);
        int spacing = naturePackSpacingRadius(style);
        if (!isTreeAnchor(worldX, worldZ, spacing, anchorScale, anchorScore)) {
            return false;
        }
        return anchorScore >= naturePackAnchorThreshold(style);
    }

    private boolean isSnowyTreeAnchor(int worldX, int worldZ, BiomeStyle style, TreePlacementProfile profile) {
        double coverageBonus = snowyTreeCoverageBonus(style);
        double anchorBonus = snowyTreeAnchorBonus(style);
        int spacingBonus = snowyTreeSpacingBonus(style);
        // Snowy coverage is sampled 18% finer than the profile scale (0.82), and its bonus raises
        // the thresholds rather than lowering them as in the temperate path.
        double coverage = normalizedSample(TREE_NOISE, worldX + 211, worldZ - 173, profile.coverageScale() * 0.82D);
        if (coverage < profile.coverageThreshold() + coverageBonus) {
            return false;
        }
        double score = treeAnchorScore(worldX, worldZ, profile.anchorScale() * 0.9D);
        if (!isTreeAnchor(worldX, worldZ, Math.max(4, profile.spacingRadius() + spacingBonus), profile.anchorScale() * 0.9D, score)) {
            return false;
        }
        return score >= profile.anchorThreshold() + anchorBonus;
    }

    private boolean isSnowyRockAnchor(int worldX, int worldZ) {
        double score = normalizedSample(DECORATION_NOISE, worldX + 37, worldZ - 29, 24.0D);
        double treeScore = normalizedSample(TREE_NOISE, worldX - 91, worldZ + 67, 13.0D);
        // Snowy rocks require both noise samples to clear the thresholds and then win within
        // radius 7. This makes them sparser than custom rocks, which use 0.74 and 0.62 within
        // radius 4.
        if (score < 0.82D || treeScore < 0.72D) {
            return false;
        }
        return isTreeAnchor(worldX, worldZ, 7, 13.0D, treeScore);
    }

    private boolean passesSnowyTreeDensityGate(int worldX, int worldZ, BiomeStyle style) {
        return normalizedSample(DECORATION_NOISE, worldX - 143, worldZ + 89, 80.0D) > snowyTreeDensityThreshold(style);
    }

    private boolean passesSnowyRockDensityGate(int worldX, int worldZ) {
        return normalizedSample(DETAIL_NOISE, worldX + 57, worldZ - 131, 72.0D) > 0.76D;
    }

    private boolean isCustomRockAnchor(int worldX, int worldZ) {
        double score = normalizedSample(DECORATION_NOISE, worldX + 37, worldZ - 29, 30.0D);
        double treeScore = normalizedSample(TREE_NOISE, worldX - 91, worldZ + 67, 15.0D);
        if (score < 0.74D || treeScore < 0.62D) {
            return false;
        }
        return isTreeAnchor(worldX, worldZ, 4, 15.0D, treeScore);
    }

    private boolean isValidCustomFoliageSurface(class_2680 state) {
        return state == GRASS
            || state == DIRT
            || state == COARSE_DIRT
            || state == PODZOL
            || state == STONE
            || state == COBBLESTONE
            || state == ANDESITE
            || state == SNOW
            || state == PACKED_ICE
            || state.method_27852(class_2246.field_10477);
    }

    private boolean isGrassCoveredNaturalSurface(class_2680 state) {
        return state == GRASS || state == DIRT || state == COARSE_DIRT || state == PODZOL;
    }

    private boolean isSnowyStyle(BiomeStyle style) {
        return style == BiomeStyle.ALWAYS_WINTER
            || style == BiomeStyle.ALWAYS_WINTER_FOREST
            || style == BiomeStyle.ALWAYS_WINTER_HILLS
            || style == BiomeStyle.THE_NORTH
            || style == BiomeStyle.THE_NORTH_FOREST
            || style == BiomeStyle.THE_NORTH_HILLS
            || style == BiomeStyle.THE_NORTH_WOLFSWOOD;
    }

    private boolean isTemperateStyle(BiomeStyle style) {
        // This is the complement of the snowy, desert-like and steppe styles. Any new style counts
        // as temperate unless it is added here.
        return style != BiomeStyle.ALWAYS_WINTER
            && style != BiomeStyle.ALWAYS_WINTER_FOREST
            && style != BiomeStyle.ALWAYS_WINTER_HILLS
            && style != BiomeStyle.THE_NORTH
            && style != BiomeStyle.THE_NORTH_FOREST
            && style != BiomeStyle.THE_NORTH_HILLS
            && style != BiomeStyle.THE_NORTH_WOLFSWOOD
            && style != BiomeStyle.DORNE
            && style != BiomeStyle.DORNE_HILLS
            && style != BiomeStyle.DORNE_SCRUBLAND
            && style != BiomeStyle.DORNE_OASIS
            && style != BiomeStyle.SLAVERS_BAY
            && style != BiomeStyle.SLAVERS_BAY_HILLS
            && style != BiomeStyle.SLAVERS_BAY_OASIS
            && style != BiomeStyle.STEP_STONES
            && style != BiomeStyle.STEP_STONES_HILLS
            && style != BiomeStyle.STEP_STONES_OASIS
            && style != BiomeStyle.DOTHRAKI_SEA
            && style != BiomeStyle.DOTHRAKI_SEA_STEPPE;
    }

    private boolean supportsTemperateCustomTreeStructures(BiomeStyle style) {
        return isTemperateStyle(style);
    }

    private boolean isWildStructureStyle(BiomeStyle style) {
        // Wild structures are allowed in every style except SEA and WALL.
        return style != BiomeStyle.SEA && style != BiomeStyle.WALL;
    }

    private boolean isNaturePackStyle(BiomeStyle style) {
        return switch (style) {
            case THE_VALE,
                 THE_VALE_FOREST,
                 THE_VALE_FOOTHILL,
                 THE_VALE_VALLEY,
                 THE_VALE_MEADOW,
                 THE_RIVERLANDS,
                 THE_RIVERLANDS_FOREST,
                 THE_RIVERLANDS_MARSH,
                 THE_WESTERLANDS,
                 THE_WESTERLANDS_FOREST,
                 THE_WESTERLANDS_GOLDGRASS,
                 IRON_ISLANDS_FOREST,
                 IRON_ISLANDS_MOOR,
                 THE_REACH,
                 THE_REACH_FOREST,
                 THE_REACH_ORCHARD,
                 THE_STORMLANDS,
                 THE_STORMLANDS_FOREST,
                 THE_STORMLANDS_RAINWOOD,
                 THE_CROWNLANDS,
                 THE_CROWNLANDS_FOREST,
                 THE_CROWNLANDS_KINGSWOOD,
                 BRAAVOS,
                 BRAAVOS_FOREST,
                 DOTHRAKI_SEA,
                 DOTHRAKI_SEA_STEPPE,
                 VOLANTIS,
                 VOLANTIS_FOREST -> true;
            default -> false;
        };
    }

    private class_2338 alignNaturalStructureOrigin(
        class_1923 chunkPos,
        int centerX,
        int centerZ,
        int floorY,
        class_3341 structureBounds,
        int blendRadius,
        String structureType
    ) {
        // The center offset is the midpoint of the rotated local bounds, rounded. For minX -3 and
        // maxX 4 it is round(0.5) = 1.
        int structureCenterOffsetX = Math.round((structureBounds.method_35415() + structureBounds.method_35418()) / 2.0F);
        int structureCenterOffsetZ = Math.round((structureBounds.method_35417() + structureBounds.method_35420()) / 2.0F);
        class_2382 structureSize = new class_2382(
            structureBounds.method_35418() - structureBounds.method_35415() + 1,
            structureBounds.method_35419() - structureBounds.method_35416() + 1,
            structureBounds.method_35420() - structureBounds.method_35417() + 1
        );
        int jitterRadius = customNaturalStructureJitterRadius(structureType, structureSize);
        int jitterX = naturalStructureJitter(centerX, centerZ, structureType, true, jitterRadius);
        int jitterZ = naturalStructureJitter(centerX, centerZ, structureType, false, jitterRadius);

        // Only wild structures are clamped into the chunk. Other types are centred on the jittered
        // point and can fail the chunk bounds check afterwards.
        if (!"wild_structure".equals(structureType)) {
            return new class_2338(centerX + jitterX - structureCenterOffsetX, floorY, centerZ + jitterZ - structureCenterOffsetZ);
        }

        // Wild structures are clamped so that they stay inside the current chunk.
        int minX = chunkPos.method_8326() + blendRadius - structureBounds.method_35415();
        int maxX = chunkPos.method_8327() - blendRadius - structureBounds.method_35418();
        int minZ = chunkPos.method_8328() + blendRadius - structureBounds.method_35417();
        int maxZ = chunkPos.method_8329() - blendRadius - structureBounds.method_35420();
        // When the structure plus its margins is wider than the chunk, the chunk corner is
        // returned. canPlaceNaturalStructure then rejects it.
        if (maxX < minX || maxZ < minZ) {
            return new class_2338(chunkPos.method_8326(), floorY, chunkPos.method_8328());
        }

        int worldOriginX = class_3532.method_15340(centerX + jitterX - structureCenterOffsetX, minX, maxX);
        int worldOriginZ = class_3532.method_15340(centerZ + jitterZ - structureCenterOffsetZ, minZ, maxZ);
        return new class_2338(worldOriginX, floorY, worldOriginZ);
    }

    private boolean canPlaceNaturalStructure(class_1923 chunkPos, class_3341 structureBounds, int blendRadius) {
        int minX = chunkPos.method_8326() + blendRadius;
        int maxX = chunkPos.method_8327() - blendRadius;
        int minZ = chunkPos.method_8328() + blendRadius;
        int maxZ = chunkPos.method_8329() - blendRadius;
        return structureBounds.method_35415() >= minX
            && structureBounds.method_35418() <= maxX
            && structureBounds.method_35417() >= minZ
            && structureBounds.method_35420() <= maxZ;
    }

    private boolean canPlaceNaturalStructure(class_3233 region, class_3341 structureBounds) {
        // The region check applies no margin in X and Z, and in Y only requires the bounds to
        // overlap the region's vertical range, not to lie fully inside it.
        return canPlaceNaturalStructure(region.method_33561(), structureBounds, 0)
            && structureBounds.method_35416() < region.method_31600()
            && structureBounds.method_35419() >= region.method_31607();
    }

    private class_3341 calculateNaturalStructureBounds(class_3499 template, class_2338 origin, class_2470 rotation) {
        // With the zero pivot and no mirroring, the rotated box is expressed relative to the
        // origin, which lets offsetNaturalStructureBounds shift it by plain addition.
        return template.method_27267(origin, rotation, class_2338.field_10980, class_2415.field_11302);
    }

    private class_3341 calculateLocalNaturalStructureBounds(class_3499 template, class_2470 rotation) {
        return calculateNaturalStructureBounds(template, class_2338.field_10980, rotation);
    }

    private class_3341 offsetNaturalStructureBounds(class_3341 localBounds, class_2338 origin) {
        return new class_3341(
            localBounds.method_35415() + origin.method_10263(),
            localBounds.method_35416() + origin.method_10264(),
            localBounds.method_35417() + origin.method_10260(),
            localBounds.method_35418() + origin.method_10263(),
            localBounds.method_35419() + origin.method_10264(),
            localBounds.method_35420() + origin.method_10260()
        );
    }
}
