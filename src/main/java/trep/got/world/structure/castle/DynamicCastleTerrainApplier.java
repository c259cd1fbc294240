/*
 * Reshapes the ground under and around a castle footprint into a flat platform at the plan's floor
 * height that eases back into the natural ground. apply runs four passes in a fixed order: a pad
 * over the footprint, a deeper flatten over the same rectangle, a square outer ring up to 16
 * blocks wide whose height is smoothstep-blended from floorY back to the sampled natural ground,
 * and finally a cleared volume above the floor. Given a chunk position, every pass is clipped to
 * that chunk's column bounds; with null it covers the whole area, so chunk-by-chunk and
 * whole-world application share one code path. A surface style chosen from the kingdom id, or else
 * the anchor's biome path, selects the block palette, the top blocks and the decorations, which
 * vary by a positional hash. plannedSurfaceY and replacesSurface expose the same height rule to
 * other callers, and auditTerrainApplicationContract checks that rule on a fixed example.
 */
package trep.got.world.structure.castle;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2488;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3233;
import net.minecraft.class_3532;

import trep.got.registry.GotCastles;
import trep.got.world.gen.MapChunkGenerator;
import trep.got.world.structure.apply.StructureBlockEditor;
import trep.got.world.structure.apply.WorldStructureBlockEditors;

public final class DynamicCastleTerrainApplier {

    /**
     * prepareCastlePad never sets a column's top more than this far below natural ground; e.g.
     * natural 70 with desired 64 gives a target of max(64, 66) = 66.
     */
    private static final int MAX_CASTLE_PAD_CUT_DEPTH = 4;
    /**
     * Minimum height for clearBuildVolume; the footprint's own clearanceHeight is used when it is
     * larger.
     */
    private static final int CASTLE_BUILD_CLEARANCE_HEIGHT = 28;
    /**
     * terrainMergeRadius returns this whatever it is passed, so the outer ring is 16 blocks wide
     * for every plan.
     */
    private static final int DYNAMIC_CASTLE_OUTER_EDGE_BLEND_WIDTH = 16;
    /**
     * Passed as the flags argument to every setBlockState call in this class.
     */
    private static final int CASTLE_GENERATION_BLOCK_FLAGS = 50;
    /**
     * With zero, expandDynamicFlattenSize returns the footprint's own X and Z sizes, so the
     * flatten pass covers exactly the footprint.
     */
    private static final int DYNAMIC_CASTLE_FLATTEN_EXTRA_BLOCKS = 0;
    private DynamicCastleTerrainApplier() {
    }

    /**
     * Applies the whole platform in one call: a null clip chunk makes every pass cover its full
     * area, and the call does nothing unless the world's chunk generator is a MapChunkGenerator.
     */
    public static void applyFull(class_3218 world, CastleWorldgenPlan plan) {
        apply(WorldStructureBlockEditors.forWorld(world), null, plan, naturalSurfaceSampler(world));
    }

    /**
     * Applies only the part of the platform inside chunkPos, so calling it once per chunk covering
     * the footprint plus the 16-block ring builds the same result piece by piece; the sampler
     * comes from the world returned by region.method_8410.
     */
    public static void applyChunk(class_3233 region, class_1923 chunkPos, CastleWorldgenPlan plan) {
        apply(WorldStructureBlockEditors.forRegion(region, chunkPos), chunkPos, plan, naturalSurfaceSampler(region.method_8410()));
    }

    private static void apply(
        StructureBlockEditor editor,
        class_1923 clipChunk,
        CastleWorldgenPlan plan,
        MapChunkGenerator.NaturalSurfaceSampler naturalSurfaces
    ) {
        // A missing plan, a plan without a dynamic footprint, or a world without a
        // MapChunkGenerator sampler leaves terrain untouched.
        if (plan == null || plan.dynamicFootprint() == null || naturalSurfaces == null) {
            return;
        }
        DynamicCastleWorldgenFootprint footprint = plan.dynamicFootprint();
        int floorY = plan.placementPlan().floorY();
        // terrainMergeRadius ignores its argument, so edgeBlendWidth is 16 whatever blendRadius
        // the placement plan holds.
        int edgeBlendWidth = terrainMergeRadius(plan.placementPlan().blendRadius());
        boolean southOnlyGeneration = GotCastles.usesSouthOnlyCastleGeneration(plan.castleId());
        // A null metadata gives an empty kingdom id, which makes resolvePlatformSurfaceStyle fall
        // back to the biome at the anchor.
        String kingdomId = plan.metadata() == null ? "" : plan.metadata().kingdomId();
        class_2338 anchor = plan.anchor();
        // The style is resolved once per call from the anchor, so every column of the platform and
        // ring uses the same style even across biome borders.
        PlatformSurfaceStyle surfaceStyle = resolvePlatformSurfaceStyle(editor, anchor, kingdomId);

        // Blend radius 0 limits the pad to the footprint itself; the ring pass afterwards skips
        // distance 0, so the two never write the same column.
        prepareCastlePad(editor, clipChunk, footprint.origin(), footprint.size(), floorY, 0, southOnlyGeneration, surfaceStyle, anchor, naturalSurfaces);
        flattenDynamicCastleClaimSurface(
            editor,
            clipChunk,
            expandDynamicFlattenOrigin(footprint.origin()),
            expandDynamicFlattenSize(footprint.size()),
            floorY,
            southOnlyGeneration,
            surfaceStyle,
            anchor,
            naturalSurfaces
        );
        // The ring is written after the footprint so its blended heights are measured against
        // floorY from the footprint's edge outward.
        blendCastlePlatformOuterEdge(editor, clipChunk, footprint.origin(), footprint.size(), floorY, edgeBlendWidth, southOnlyGeneration, surfaceStyle, anchor, naturalSurfaces);
        // Clearing runs last and starts at floorY + 1, so the snow, foliage and other decorations
        // that the earlier passes placed on top of the footprint floor are removed; e.g. clearance
        // 28 clears floorY + 1 through floorY + 29.
        clearBuildVolume(editor, clipChunk, footprint.origin(), footprint.size(), floorY + 1, Math.max(CASTLE_BUILD_CLEARANCE_HEIGHT, footprint.clearanceHeight()));
    }

    private static void clearBuildVolume(
        StructureBlockEditor editor,
        class_1923 clipChunk,
        class_2338 origin,
        class_2382 size,
        int floorY,
        int clearanceHeight
    ) {
        int minX = origin.method_10263();
        int maxX = origin.method_10263() + size.method_10263() - 1;
        int minZ = origin.method_10260();
        int maxZ = origin.method_10260() + size.method_10260() - 1;
        // The work area is the intersection of the footprint with the chunk's column bounds;
        // without a chunk it is the whole footprint.
        int clipMinX = clipChunk == null ? minX : Math.max(minX, clipChunk.method_8326());
        int clipMaxX = clipChunk == null ? maxX : Math.min(maxX, clipChunk.method_8327());
        int clipMinZ = clipChunk == null ? minZ : Math.max(minZ, clipChunk.method_8328());
        int clipMaxZ = clipChunk == null ? maxZ : Math.min(maxZ, clipChunk.method_8329());

        // The footprint does not reach this chunk, so nothing is edited.
        if (clipMinX > clipMaxX || clipMinZ > clipMaxZ) {
            return;
        }

        class_2338.class_2339 mutable = new class_2338.class_2339();
        for (int x = clipMinX; x <= clipMaxX; x++) {
            for (int z = clipMinZ; z <= clipMaxZ; z++) {
                // The upper bound is inclusive and a negative height is treated as zero, so at
                // least the starting layer is always visited.
                for (int y = floorY; y <= floorY + Math.max(0, clearanceHeight); y++) {
                    mutable.method_10103(x, y, z);
                    // Blocks the editor may not touch, and blocks for which method_26215 is true,
                    // are skipped, so only other blocks are rewritten.
                    if (!editor.canEdit(mutable) || editor.getBlockState(mutable).method_26215()) {
                        continue;
                    }
                    editor.setBlockState(mutable, class_2246.field_10124.method_9564(), CASTLE_GENERATION_BLOCK_FLAGS);
                }
            }
        }
    }

    /**
     * Flattens each footprint column to exactly floorY: clears everything above, lays the top
     * block and eight layers below it, then fills hollow space down toward the natural ground, and
     * may decorate the new top block.
     */
    private static void flattenDynamicCastleClaimSurface(
        StructureBlockEditor editor,
        class_1923 clipChunk,
        class_2338 origin,
        class_2382 size,
        int floorY,
        boolean southOnlyGeneration,
        PlatformSurfaceStyle surfaceStyle,
        class_2338 anchor,
        MapChunkGenerator.NaturalSurfaceSampler naturalSurfaces
    ) {
        int minX = origin.method_10263();
        int maxX = origin.method_10263() + size.method_10263() - 1;
        int minZ = origin.method_10260();
        int maxZ = origin.method_10260() + size.method_10260() - 1;
        int clipMinX = clipChunk == null ? minX : Math.max(minX, clipChunk.method_8326());
        int clipMaxX = clipChunk == null ? maxX : Math.min(maxX, clipChunk.method_8327());
        int clipMinZ = clipChunk == null ? minZ : Math.max(minZ, clipChunk.method_8328());
        int clipMaxZ = clipChunk == null ? maxZ : Math.min(maxZ, clipChunk.method_8329());

        if (clipMinX > clipMaxX || clipMinZ > clipMaxZ) {
            return;
        }

        class_2338.class_2339 mutable = new class_2338.class_2339();
        for (int x = clipMinX; x <= clipMaxX; x++) {
            for (int z = clipMinZ; z <= clipMaxZ; z++) {
                MapChunkGenerator.NaturalSurfaceSample naturalSurface = naturalSurfaces.sample(x, z);
                int naturalSurfaceY = naturalSurface.groundY();
                // getTopY returns the first free height above the column, so subtracting one gives
                // the live top block, which may be higher than the natural sample after earlier
                // passes or decoration.
                int liveSurfaceY = editor.getTopY(class_2902.class_2903.field_13203, x, z) - 1;
                int supportBaseY = naturalSurfaceY;
                int targetFloorY = floorY;
                SurfacePalette palette = paletteForSurfaceStyle(surfaceStyle, resolveSurfacePalette(editor, x, z));
                // Paddings 8 and 30 clear up to at least 30 above the floor; e.g. live top 72,
                // fluid top 62, floor 64 gives max(72 + 8, 64 + 30) = 94.
                int clearTop = cleanupTopY(liveSurfaceY, naturalSurface, targetFloorY, 8, 30);

                // Runs top-down to floorY + 1, so the floor block itself is replaced next rather
                // than cleared.
                for (int y = clearTop; y > targetFloorY; y--) {
                    mutable.method_10103(x, y, z);
                    if (!editor.canEdit(mutable) || editor.getBlockState(mutable).method_26215()) {
                        continue;
                    }
                    editor.setBlockState(mutable, class_2246.field_10124.method_9564(), CASTLE_GENERATION_BLOCK_FLAGS);
                }

                class_2680 topSurface = platformSurfaceState(surfaceStyle, palette, anchor, x, z);
                setBlock(editor, mutable, x, targetFloorY, z, topSurface);

                // Depths 1 and 2 get the subsurface block and 3 to 8 the deep block; the loop
                // stops before reaching the world's bottom height, so that layer is never written.
                for (int depth = 1; depth <= 8; depth++) {
                    int y = targetFloorY - depth;
                    if (y <= editor.getBottomY()) {
                        break;
                    }
                    setBlock(editor, mutable, x, y, z, depth < 3 ? palette.subsurface() : palette.deep());
                }

                // Support starts just under the eight written layers and stops two below natural
                // ground; when natural ground is high, e.g. floor 64 and natural 70 give start 55
                // and stop 68, start is below stop and nothing is filled.
                fillSupportColumnToY(editor, x, z, targetFloorY - 9, Math.max(editor.getBottomY(), supportBaseY - 2), palette);
                // Distance 0 means the snow edge bonus in decoratePlatformSurface never applies
                // inside the footprint.
                decoratePlatformSurface(editor, anchor, x, targetFloorY, z, surfaceStyle, topSurface, 0);
            }
        }
    }

    /**
     * Builds a pad over the footprint widened by blendRadius, lowering or raising each column
     * toward floorY but cutting at most MAX_CASTLE_PAD_CUT_DEPTH below natural ground; apply calls
     * it with radius 0, so only footprint columns are touched.
     */
    private static void prepareCastlePad(
        StructureBlockEditor editor,
        class_1923 clipChunk,
        class_2338 origin,
        class_2382 size,
        int floorY,
        int blendRadius,
        boolean southOnlyGeneration,
        PlatformSurfaceStyle surfaceStyle,
        class_2338 anchor,
        MapChunkGenerator.NaturalSurfaceSampler naturalSurfaces
    ) {
        int minX = origin.method_10263();
        int maxX = origin.method_10263() + size.method_10263() - 1;
        int minZ = origin.method_10260();
        int maxZ = origin.method_10260() + size.method_10260() - 1;
        int clipMinX = clipChunk == null ? minX - blendRadius : Math.max(minX - blendRadius, clipChunk.method_8326());
        int clipMaxX = clipChunk == null ? maxX + blendRadius : Math.min(maxX + blendRadius, clipChunk.method_8327());
        // When south-only generation is set the minimum-Z side is not widened, so the pad only
        // grows in the other three directions.
        int clipMinZ = clipChunk == null ? (southOnlyGeneration ? minZ : minZ - blendRadius) : Math.max(southOnlyGeneration ? minZ : minZ - blendRadius, clipChunk.method_8328());
        int clipMaxZ = clipChunk == null ? maxZ + blendRadius : Math.min(maxZ + blendRadius, clipChunk.method_8329());

        if (clipMinX > clipMaxX || clipMinZ > clipMaxZ) {
            return;
        }

        class_2338.class_2339 mutable = new class_2338.class_2339();
        for (int x = clipMinX; x <= clipMaxX; x++) {
            for (int z = clipMinZ; z <= clipMaxZ; z++) {
                int distance = outsideDistance(x, z, minX, maxX, minZ, maxZ);
                // Corners of the widened rectangle can lie farther than blendRadius, measured as
                // the larger of the X and Z gaps, and are skipped.
                if (distance > blendRadius) {
                    continue;
                }

                MapChunkGenerator.NaturalSurfaceSample naturalSurface = naturalSurfaces.sample(x, z);
                int naturalSurfaceY = naturalSurface.groundY();
                int liveSurfaceY = editor.getTopY(class_2902.class_2903.field_13203, x, z) - 1;
                // Inside the footprint alpha is 1; outside it falls linearly with distance, e.g.
                // radius 3 at distance 1 gives 1 - 1/4 = 0.75, never reaching 0 within the radius.
                float alpha = distance == 0 ? 1.0F : (1.0F - ((float) distance / (blendRadius + 1)));
                int desiredY = Math.round(class_3532.method_48781(alpha, naturalSurfaceY, floorY));
                // The cap keeps steep ground from being cut deep: natural 70 with floor 60 yields
                // 66 here, and the later flatten pass then brings footprint columns the rest of
                // the way.
                int targetY = Math.max(desiredY, naturalSurfaceY - MAX_CASTLE_PAD_CUT_DEPTH);
                int supportBaseY = naturalSurfaceY;
                SurfacePalette palette = paletteForSurfaceStyle(surfaceStyle, resolveSurfacePalette(editor, x, z));
                // Padding 6 on both sides clears at least 6 above the live top and 6 above the new
                // target.
                int clearTop = cleanupTopY(liveSurfaceY, naturalSurface, targetY, 6, 6);

                for (int y = clearTop; y > targetY; y--) {
                    mutable.method_10103(x, y, z);
                    if (!editor.canEdit(mutable) || editor.getBlockState(mutable).method_26215()) {
                        continue;
                    }
                    editor.setBlockState(mutable, class_2246.field_10124.method_9564(), CASTLE_GENERATION_BLOCK_FLAGS);
                }

                class_2680 topSurface = platformSurfaceState(surfaceStyle, palette, anchor, x, z);
                setBlock(editor, mutable, x, targetY, z, topSurface);

                for (int depth = 1; depth <= 6; depth++) {
                    int y = targetY - depth;
                    if (y <= editor.getBottomY()) {
                        break;
                    }
                    setBlock(editor, mutable, x, y, z, depth < 3 ? palette.subsurface() : palette.deep());
                }

                // Inside the footprint support fills downward until the first solid or uneditable
                // block with no lower limit; in the widened margin it stops two below natural
                // ground and steps over solid blocks instead.
                if (distance == 0) {
                    fillSupportColumn(editor, x, z, targetY - 7, palette);
                } else {
                    fillSupportColumnToY(editor, x, z, targetY - 7, Math.max(editor.getBottomY(), supportBaseY - 2), palette);
                }
                decoratePlatformSurface(editor, anchor, x, targetY, z, surfaceStyle, topSurface, distance);
            }
        }
    }

    /**
     * Blends a square ring around the footprint from near floorY at the footprint edge to the
     * natural height at the ring's outer edge, rebuilding each column with the same clear,
     * surface, layers and support steps as the other passes.
     */
    private static void blendCastlePlatformOuterEdge(
        StructureBlockEditor editor,
        class_1923 clipChunk,
        class_2338 origin,
        class_2382 size,
        int floorY,
        int blendWidth,
        boolean southOnlyGeneration,
        PlatformSurfaceStyle surfaceStyle,
        class_2338 anchor,
        MapChunkGenerator.NaturalSurfaceSampler naturalSurfaces
    ) {
        // Zero or negative width means no ring at all.
        if (blendWidth <= 0) {
            return;
        }

        int minX = origin.method_10263();
        int maxX = origin.method_10263() + size.method_10263() - 1;
        int minZ = origin.method_10260();
        int maxZ = origin.method_10260() + size.method_10260() - 1;
        int ringMinX = minX - blendWidth;
        int ringMaxX = maxX + blendWidth;
        int ringMinZ = minZ - blendWidth;
        int ringMaxZ = maxZ + blendWidth;
        int clipMinX = clipChunk == null ? ringMinX : Math.max(ringMinX, clipChunk.method_8326());
        int clipMaxX = clipChunk == null ? ringMaxX : Math.min(ringMaxX, clipChunk.method_8327());
        int clipMinZ = clipChunk == null ? ringMinZ : Math.max(ringMinZ, clipChunk.method_8328());
        int clipMaxZ = clipChunk == null ? ringMaxZ : Math.min(ringMaxZ, clipChunk.method_8329());

        if (clipMinX > clipMaxX || clipMinZ > clipMaxZ) {
            return;
        }

        class_2338.class_2339 mutable = new class_2338.class_2339();
        for (int x = clipMinX; x <= clipMaxX; x++) {
            for (int z = clipMinZ; z <= clipMaxZ; z++) {
                int distance = outsideDistance(x, z, minX, maxX, minZ, maxZ);
                // Footprint columns, at distance 0, are left to the pad and flatten passes; only
                // distances 1 through blendWidth are rebuilt.
                if (distance <= 0 || distance > blendWidth) {
                    continue;
                }

                MapChunkGenerator.NaturalSurfaceSample naturalSurface = naturalSurfaces.sample(x, z);
                int naturalSurfaceY = naturalSurface.groundY();
                int liveSurfaceY = editor.getTopY(class_2902.class_2903.field_13203, x, z) - 1;
                int supportBaseY = naturalSurfaceY;
                int targetY = resolveCastlePlatformOuterBlendHeight(naturalSurfaceY, distance, floorY, blendWidth, editor.getBottomY());
                SurfacePalette palette = paletteForSurfaceStyle(surfaceStyle, resolveSurfacePalette(editor, x, z));
                // Padding 4 clears at least 4 above both the live top and the target, which is the
                // margin auditTerrainApplicationContract checks.
                int clearTop = cleanupTopY(liveSurfaceY, naturalSurface, targetY, 4, 4);

                for (int y = clearTop; y > targetY; y--) {
                    mutable.method_10103(x, y, z);
                    if (!editor.canEdit(mutable) || editor.getBlockState(mutable).method_26215()) {
                        continue;
                    }
                    editor.setBlockState(mutable, class_2246.field_10124.method_9564(), CASTLE_GENERATION_BLOCK_FLAGS);
                }

                class_2680 topSurface = platformSurfaceState(surfaceStyle, palette, anchor, x, z);
                setBlock(editor, mutable, x, targetY, z, topSurface);
                for (int depth = 1; depth <= 6; depth++) {
                    int y = targetY - depth;
                    if (y <= editor.getBottomY()) {
                        break;
                    }
                    setBlock(editor, mutable, x, y, z, depth < 3 ? palette.subsurface() : palette.deep());
                }
                fillSupportColumnToY(editor, x, z, targetY - 7, Math.max(editor.getBottomY(), supportBaseY - 2), palette);
                decoratePlatformSurface(editor, anchor, x, targetY, z, surfaceStyle, topSurface, distance);
            }
        }
    }

    /**
     * Writes the state only when the position is editable and differs from the current state, so
     * repeated passes over the same column do not rewrite identical blocks.
     */
    private static void setBlock(
        StructureBlockEditor editor,
        class_2338.class_2339 mutable,
        int x,
        int y,
        int z,
        class_2680 state
    ) {
        mutable.method_10103(x, y, z);
        if (editor.canEdit(mutable) && !editor.getBlockState(mutable).equals(state)) {
            editor.setBlockState(mutable, state, CASTLE_GENERATION_BLOCK_FLAGS);
        }
    }

    /**
     * Turns distance outside the footprint into a height: weight 1 - d/width, eased by smoothstep,
     * weights floorY against naturalSurfaceY; with width 16, d = 8 gives weight 0.5 and alpha 0.5,
     * while d = 16 gives alpha 0 and the natural height.
     */
    private static int resolveCastlePlatformOuterBlendHeight(
        int naturalSurfaceY,
        int outsideDistance,
        int floorY,
        int blendWidth,
        int bottomY
    ) {
        double platformWeight = 1.0D - class_3532.method_15350((double) outsideDistance / Math.max(1, blendWidth), 0.0D, 1.0D);
        double alpha = smoothstep(platformWeight);
        int targetY = Math.round((float) class_3532.method_16436(alpha, naturalSurfaceY, floorY));
        // The result is kept at least one above the bottom height so the column always has a block
        // the layer loops can write.
        return Math.max(bottomY + 1, targetY);
    }

    /**
     * Top of the range to clear in a column: the higher of live top or surface fluid top plus
     * livePadding, and target plus targetPadding; negative paddings count as zero, e.g. live 79,
     * fluid 64, target 68, paddings 4 and 4 give 83.
     */
    private static int cleanupTopY(
        int liveSurfaceY,
        MapChunkGenerator.NaturalSurfaceSample naturalSurface,
        int targetY,
        int livePadding,
        int targetPadding
    ) {
        return Math.max(
            Math.max(liveSurfaceY, naturalSurface.surfaceFluidTopY()) + Math.max(0, livePadding),
            targetY + Math.max(0, targetPadding)
        );
    }

    /**
     * Predicts the final top height of a column under the same rule the passes use: floorY inside
     * the footprint, the smoothstep blend within the 16-block ring, and naturalSurfaceY beyond it
     * or when there is no footprint.
     */
    public static int plannedSurfaceY(
        DynamicCastleWorldgenFootprint footprint,
        int floorY,
        int naturalSurfaceY,
        int bottomY,
        int x,
        int z
    ) {
        if (footprint == null) {
            return naturalSurfaceY;
        }
        int minX = footprint.origin().method_10263();
        int maxX = minX + footprint.size().method_10263() - 1;
        int minZ = footprint.origin().method_10260();
        int maxZ = minZ + footprint.size().method_10260() - 1;
        int distance = outsideDistance(x, z, minX, maxX, minZ, maxZ);
        if (distance == 0) {
            return floorY;
        }
        int blendWidth = terrainMergeRadius(0);
        if (distance > blendWidth) {
            return naturalSurfaceY;
        }
        return resolveCastlePlatformOuterBlendHeight(naturalSurfaceY, distance, floorY, blendWidth, bottomY);
    }

    /**
     * Reports whether a column falls inside the footprint or its 16-block ring, the columns the
     * passes rebuild; only the footprint and x, z decide the answer.
     */
    public static boolean replacesSurface(
        DynamicCastleWorldgenFootprint footprint,
        int floorY,
        int naturalSurfaceY,
        int bottomY,
        int x,
        int z
    ) {
        if (footprint == null) {
            return false;
        }
        int minX = footprint.origin().method_10263();
        int maxX = minX + footprint.size().method_10263() - 1;
        int minZ = footprint.origin().method_10260();
        int maxZ = minZ + footprint.size().method_10260() - 1;
        int distance = outsideDistance(x, z, minX, maxX, minZ, maxZ);
        return distance <= terrainMergeRadius(0);
    }

    /**
     * Self-check on a fixed example: a 16 by 16 footprint at class_2338.field_10980, floor 70 and
     * a fixed natural sample; it throws IllegalStateException when the check fails, otherwise
     * returns the audit.
     */
    public static TerrainApplicationContractAudit auditTerrainApplicationContract() {
        DynamicCastleWorldgenFootprint footprint = new DynamicCastleWorldgenFootprint(
            class_2338.field_10980,
            new class_2382(16, 1, 16),
            28
        );
        MapChunkGenerator.NaturalSurfaceSample naturalSurface = new MapChunkGenerator.NaturalSurfaceSample(
            64,
            class_2246.field_10219.method_9564(),
            false,
            class_2246.field_10124.method_9564(),
            64
        );
        int ringTargetY = plannedSurfaceY(footprint, 70, naturalSurface.groundY(), -64, 16, 8);
        // A live top of 79 stands for a decorated column above the ring target; cleanup must reach
        // at least 4 above it, matching the ring pass's padding.
        int decoratedLiveTopY = 79;
        int cleanupTopY = cleanupTopY(decoratedLiveTopY, naturalSurface, ringTargetY, 4, 4);
        // Column x 16, z 8 must count as replaced and be cleared high enough.
        boolean decoratedBlendCleared = replacesSurface(footprint, 70, naturalSurface.groundY(), -64, 16, 8)
            && cleanupTopY >= decoratedLiveTopY + 4;
        // Column x 32, z 8 must be outside the replaced area and keep the natural height.
        boolean outsideBlendPreserved = !replacesSurface(footprint, 70, naturalSurface.groundY(), -64, 32, 8)
            && plannedSurfaceY(footprint, 70, naturalSurface.groundY(), -64, 32, 8) == naturalSurface.groundY();
        TerrainApplicationContractAudit audit = new TerrainApplicationContractAudit(decoratedBlendCleared, outsideBlendPreserved);
        if (!audit.passes()) {
            throw new IllegalStateException("Castle terrain application contract failed: " + audit);
        }
        return audit;
    }

    /**
     * Returns null for a null world or any other chunk generator, which turns apply into a no-op.
     */
    private static MapChunkGenerator.NaturalSurfaceSampler naturalSurfaceSampler(class_3218 world) {
        if (world != null && world.method_14178().method_12129() instanceof MapChunkGenerator mapGenerator) {
            return mapGenerator.naturalSurfaceSampler();
        }
        return null;
    }

    /**
     * The kingdom id decides first; any non-blank id not listed falls to GRASS without consulting
     * the biome, and only an empty id looks at the biome path, where earlier checks win, so a path
     * containing both "north" and "rock" is SNOWY.
     */
    private static PlatformSurfaceStyle resolvePlatformSurfaceStyle(StructureBlockEditor editor, class_2338 referencePos, String kingdomId) {
        String normalized = kingdomId == null ? "" : kingdomId;
        if (normalized.equals("agob:the_north")
            || normalized.equals("agob:the_nights_watch")
            || normalized.equals("agob:wildling")) {
            return PlatformSurfaceStyle.SNOWY;
        }
        if (normalized.equals("agob:dorne")
            || normalized.equals("agob:meereen")
            || normalized.equals("agob:yunkai")
            || normalized.equals("agob:astapor")
            || normalized.equals("agob:qarth")
            || normalized.equals("agob:volantis")
            || normalized.equals("agob:tyrosh")
            || normalized.equals("agob:myr")
            || normalized.equals("agob:pentos")
            || normalized.equals("agob:golden_company")) {
            return PlatformSurfaceStyle.DESERT;
        }
        if (normalized.equals("agob:iron_islands")) {
            return PlatformSurfaceStyle.ROCKY;
        }
        if (normalized.equals("agob:targaryen")
            || normalized.equals("agob:blackfyre")) {
            return PlatformSurfaceStyle.VOLCANIC;
        }

        if (!normalized.isBlank()) {
            return PlatformSurfaceStyle.GRASS;
        }

        String biomePath = safeBiomePath(editor, referencePos);
        if (biomePath.contains("dragonstone")) {
            return PlatformSurfaceStyle.VOLCANIC;
        }
        if (biomePath.contains("dorne")
            || biomePath.contains("slavers_bay")
            || biomePath.contains("step_stones")
            || biomePath.contains("desert")) {
            return PlatformSurfaceStyle.DESERT;
        }
        if (biomePath.contains("winter")
            || biomePath.contains("north")
            || biomePath.contains("snow")
            || biomePath.contains("frozen")
            || biomePath.contains("the_wall")) {
            return PlatformSurfaceStyle.SNOWY;
        }
        if (biomePath.contains("iron_islands")
            || biomePath.contains("rock")
            || biomePath.contains("stone_shore")) {
            return PlatformSurfaceStyle.ROCKY;
        }
        return PlatformSurfaceStyle.GRASS;
    }

    /**
     * Reads the biome at the reference column at sea level and returns its key path; a biome
     * without a key, or an IllegalStateException from the editor, gives an empty path, which
     * resolves to GRASS.
     */
    private static String safeBiomePath(StructureBlockEditor editor, class_2338 referencePos) {
        try {
            return editor.getBiome(new class_2338(referencePos.method_10263(), editor.getSeaLevel(), referencePos.method_10260()))
                .method_40230()
                .map(key -> key.method_29177().method_12832())
                .orElse("");
        } catch (IllegalStateException ignored) {
            return "";
        }
    }

    /**
     * GRASS keeps the per-column biome palette; every other style uses its own fixed palette,
     * ignoring the biome.
     */
    private static SurfacePalette paletteForSurfaceStyle(PlatformSurfaceStyle style, SurfacePalette biomePalette) {
        return switch (style) {
            case GRASS -> biomePalette;
            case SNOWY -> new SurfacePalette(
                class_2246.field_10219.method_9564(),
                class_2246.field_10566.method_9564(),
                class_2246.field_10340.method_9564()
            );
            case DESERT -> new SurfacePalette(
                class_2246.field_10102.method_9564(),
                class_2246.field_9979.method_9564(),
                class_2246.field_9979.method_9564()
            );
            case ROCKY -> new SurfacePalette(
                class_2246.field_10255.method_9564(),
                class_2246.field_10253.method_9564(),
                class_2246.field_10340.method_9564()
            );
            case VOLCANIC -> new SurfacePalette(
                class_2246.field_22091.method_9564(),
                class_2246.field_23869.method_9564(),
                class_2246.field_23869.method_9564()
            );
        };
    }

    /**
     * Chooses the top block from a hash with salt 0 and style-specific thresholds; e.g. DESERT
     * noise 0.7 falls in the 0.58 to 0.82 band and yields field_9979; VOLCANIC always uses the
     * palette's surface block.
     */
    private static class_2680 platformSurfaceState(
        PlatformSurfaceStyle style,
        SurfacePalette palette,
        class_2338 anchor,
        int x,
        int z
    ) {
        double noise = platformNoise(anchor, x, z, 0);
        return switch (style) {
            case GRASS -> noise < 0.06D
                ? class_2246.field_10253.method_9564()
                : noise < 0.10D ? class_2246.field_10566.method_9564() : class_2246.field_10219.method_9564();
            case SNOWY -> noise < 0.08D
                ? class_2246.field_10253.method_9564()
                : class_2246.field_10219.method_9564();
            case DESERT -> noise < 0.58D
                ? class_2246.field_10102.method_9564()
                : noise < 0.82D
                        ? class_2246.field_9979.method_9564()
                        : noise < 0.94D
                                ? class_2246.field_10467.method_9564()
                                : class_2246.field_10361.method_9564();
            case ROCKY -> noise < 0.48D
                ? class_2246.field_10255.method_9564()
                : noise < 0.72D
                        ? class_2246.field_10253.method_9564()
                        : noise < 0.88D
                                ? class_2246.field_10340.method_9564()
                                : class_2246.field_10219.method_9564();
            case VOLCANIC -> palette.surface();
        };
    }

    /**
     * Places at most one decoration directly above the new top block, only when that spot is
     * editable and method_26215 is true for it; salts 1, 2 and 3 keep the gate, count and edge
     * bonus independent of the surface choice made with salt 0.
     */
    private static void decoratePlatformSurface(
        StructureBlockEditor editor,
        class_2338 anchor,
        int x,
        int y,
        int z,
        PlatformSurfaceStyle style,
        class_2680 surfaceState,
        int distanceFromFootprint
    ) {
        class_2338 above = new class_2338(x, y + 1, z);
        if (!editor.canEdit(above) || !editor.getBlockState(above).method_26215()) {
            return;
        }

        double noise = platformNoise(anchor, x, z, 1);
        if (style == PlatformSurfaceStyle.SNOWY) {
            // Roughly the lowest tenth of noise values leave the column bare.
            if (noise <= 0.10D) {
                return;
            }
            // floor(noise * 3) is 0, 1 or 2, so with the ring-only edge bonus the layer count
            // reaches at most 4; e.g. noise 0.5 gives 1 extra and a base of 2 layers.
            int extraLayer = (int) Math.floor(platformNoise(anchor, x, z, 2) * 3.0D);
            int edgeBonus = distanceFromFootprint > 0 && platformNoise(anchor, x, z, 3) > 0.72D ? 1 : 0;
            int layers = class_3532.method_15340(1 + extraLayer + edgeBonus, 1, 4);
            editor.setBlockState(
                above,
                class_2246.field_10477.method_9564().method_11657(class_2488.field_11518, layers),
                CASTLE_GENERATION_BLOCK_FLAGS
            );
            return;
        }

        if (style == PlatformSurfaceStyle.DESERT) {
            // Decorates only columns whose top is field_10102, and only for noise below 0.018.
            if (surfaceState.method_27852(class_2246.field_10102) && noise < 0.018D) {
                editor.setBlockState(above, class_2246.field_10428.method_9564(), CASTLE_GENERATION_BLOCK_FLAGS);
            }
            return;
        }

        // Foliage goes only on field_10219 tops, at a lower rate for ROCKY (0.035) than GRASS
        // (0.085); a second hash below 0.22 picks field_10112, otherwise field_10479.
        if ((style == PlatformSurfaceStyle.GRASS || style == PlatformSurfaceStyle.ROCKY)
            && surfaceState.method_27852(class_2246.field_10219)
            && noise < (style == PlatformSurfaceStyle.ROCKY ? 0.035D : 0.085D)) {
            class_2680 foliage = platformNoise(anchor, x, z, 2) < 0.22D
                ? class_2246.field_10112.method_9564()
                : class_2246.field_10479.method_9564();
            editor.setBlockState(above, foliage, CASTLE_GENERATION_BLOCK_FLAGS);
        }
    }

    // Deterministic per-column hash of position, anchor and salt, mapped to [0, 1).
    private static double platformNoise(class_2338 anchor, int x, int z, int salt) {
        long value = (long) x * -7046029254386353131L;
        value ^= (long) z * -4658895280553007687L;
        value ^= anchor.method_10063() * -7723592293110705685L;
        value ^= (long) salt * -2960836687051489901L;
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        value ^= value >>> 31;
        // Keeps the low 24 bits and divides by 2^24; since the value depends only on the inputs,
        // separate chunk passes over the same column pick the same blocks.
        return (value & 0xFFFFFFL) / 16777216.0D;
    }

    /**
     * Chooses the base palette from the biome at the column's sea-level position; checks run in
     * order and any other path, including an empty one, gets the default palette.
     */
    private static SurfacePalette resolveSurfacePalette(StructureBlockEditor editor, int x, int z) {
        String biomePath = editor.getBiome(new class_2338(x, editor.getSeaLevel(), z))
            .method_40230()
            .map(key -> key.method_29177().method_12832())
            .orElse("");

        if (biomePath.contains("dragonstone")) {
            return new SurfacePalette(
                class_2246.field_22091.method_9564(),
                class_2246.field_23869.method_9564(),
                class_2246.field_23869.method_9564()
            );
        }

        if (biomePath.contains("dorne")
            || biomePath.contains("slavers_bay")
            || biomePath.contains("step_stones")) {
            return new SurfacePalette(
                class_2246.field_10102.method_9564(),
                class_2246.field_9979.method_9564(),
                class_2246.field_10340.method_9564()
            );
        }

        if (biomePath.contains("winter")
            || biomePath.contains("north")) {
            return new SurfacePalette(
                class_2246.field_10491.method_9564(),
                class_2246.field_10566.method_9564(),
                class_2246.field_10340.method_9564()
            );
        }

        if (biomePath.contains("iron_islands")) {
            return new SurfacePalette(
                class_2246.field_10255.method_9564(),
                class_2246.field_10566.method_9564(),
                class_2246.field_10340.method_9564()
            );
        }

        return new SurfacePalette(
            class_2246.field_10219.method_9564(),
            class_2246.field_10566.method_9564(),
            class_2246.field_10340.method_9564()
        );
    }

    /**
     * Fills downward from startY while blocks are editable and empty or fluid, stopping at the
     * first block that is neither; the first two filled cells use the subsurface block and the
     * rest the deep block.
     */
    private static void fillSupportColumn(StructureBlockEditor editor, int x, int z, int startY, SurfacePalette palette) {
        int depth = 0;
        class_2338.class_2339 mutable = new class_2338.class_2339();
        for (int y = startY; y > editor.getBottomY(); y--) {
            mutable.method_10103(x, y, z);
            if (!editor.canEdit(mutable) || !needsSupportFill(editor.getBlockState(mutable))) {
                break;
            }
            editor.setBlockState(
                mutable,
                depth < 2 ? palette.subsurface() : palette.deep(),
                CASTLE_GENERATION_BLOCK_FLAGS
            );
            depth++;
        }
    }

    /**
     * Unlike fillSupportColumn it steps over solid or uneditable blocks and keeps going down to
     * stopYInclusive, and depth counts only filled cells, so the first two cells filled get the
     * subsurface block even below a solid gap.
     */
    private static void fillSupportColumnToY(
        StructureBlockEditor editor,
        int x,
        int z,
        int startY,
        int stopYInclusive,
        SurfacePalette palette
    ) {
        if (startY < stopYInclusive) {
            return;
        }
        int depth = 0;
        class_2338.class_2339 mutable = new class_2338.class_2339();
        for (int y = startY; y >= stopYInclusive && y > editor.getBottomY(); y--) {
            mutable.method_10103(x, y, z);
            if (!editor.canEdit(mutable) || !needsSupportFill(editor.getBlockState(mutable))) {
                continue;
            }
            editor.setBlockState(
                mutable,
                depth < 2 ? palette.subsurface() : palette.deep(),
                CASTLE_GENERATION_BLOCK_FLAGS
            );
            depth++;
        }
    }

    /**
     * A cell needs filling when method_26215 is true for it or it holds a non-empty fluid state.
     */
    private static boolean needsSupportFill(class_2680 state) {
        return state.method_26215() || !state.method_26227().method_15769();
    }

    /**
     * Chebyshev distance from the box: 0 inside, otherwise the larger axis gap; e.g. box X 0..15
     * and Z 0..15 with point (18, 20) gives max(3, 5) = 5.
     */
    private static int outsideDistance(int x, int z, int minX, int maxX, int minZ, int maxZ) {
        int dx = x < minX ? minX - x : Math.max(0, x - maxX);
        int dz = z < minZ ? minZ - z : Math.max(0, z - maxZ);
        return Math.max(dx, dz);
    }

    /**
     * Clamps to [0, 1] then applies 3t² - 2t³, which is 0 at 0 and 1 at 1 with flat ends; e.g.
     * 0.25 gives 0.15625.
     */
    private static double smoothstep(double value) {
        double clamped = class_3532.method_15350(value, 0.0D, 1.0D);
        return clamped * clamped * (3.0D - (2.0D * clamped));
    }

    /**
     * Public so callers outside this class use the same ring width as the passes.
     */
    public static int terrainMergeRadius(int blendRadius) {
        return DYNAMIC_CASTLE_OUTER_EDGE_BLEND_WIDTH;
    }

    /**
     * Offset is zero in every axis, so the flatten origin matches the footprint origin.
     */
    private static class_2338 expandDynamicFlattenOrigin(class_2338 origin) {
        return origin.method_10069(0, 0, 0);
    }

    private static class_2382 expandDynamicFlattenSize(class_2382 size) {
        int extra = DYNAMIC_CASTLE_FLATTEN_EXTRA_BLOCKS;
        return new class_2382(size.method_10263() + extra, size.method_10264(), size.method_10260() + extra);
    }

    /**
     * Outcome of auditTerrainApplicationContract; passes only when both checks hold.
     */
    public record TerrainApplicationContractAudit(
        boolean decoratedBlendCleared,
        boolean outsideBlendPreserved
    ) {
        public boolean passes() {
            return decoratedBlendCleared && outsideBlendPreserved;
        }
    }

    /**
     * One style is chosen per apply call and drives the palette, the top block choice and the
     * decorations.
     */
    private enum PlatformSurfaceStyle {
        GRASS,
        SNOWY,
        DESERT,
        ROCKY,
        VOLCANIC
    }

    /**
     * Blocks for one column: surface is read for VOLCANIC tops, subsurface fills the first two
     * layers below the top, deep fills the layers beneath them.
     */
    private record SurfacePalette(
        class_2680 surface,
        class_2680 subsurface,
        class_2680 deep
    ) {
    }
}
