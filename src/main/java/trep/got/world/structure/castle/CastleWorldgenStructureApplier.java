/*
 * Places castle structure templates described by a plan into a world, either whole or one chunk at
 * a time, for either the plan's main structure list or its nature structure list. Every public
 * entry point funnels into apply, which loads each template under the "agob" namespace and
 * computes its rotated bounds. It then skips entries that miss the clip chunk or the vertical
 * range, clears and underpins the footprint, and places the template. With a clip chunk, both the
 * footprint work and the placement are limited to that chunk's columns, so each chunk pass writes
 * only its own slice.
 */
package trep.got.world.structure.castle;

import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2415;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3233;
import net.minecraft.class_3341;
import net.minecraft.class_3485;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3793;
import net.minecraft.class_3829;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_8934;

public final class CastleWorldgenStructureApplier {
    /**
     * Shared by every block write in the footprint preparation and by template placement, so both
     * use the same update flags.
     */
    private static final int CASTLE_GENERATION_BLOCK_FLAGS = 50;

    private CastleWorldgenStructureApplier() {
    }

    public static void applyFull(class_3218 world, CastleWorldgenPlan plan) {
        apply(world, null, world.method_14183(), plan.structures());
    }

    public static void applyFull(class_3218 world, CastleWorldgenStructurePlan plan) {
        if (world == null || plan == null) {
            return;
        }

        apply(world, null, world.method_14183(), List.of(plan));
    }

    /**
     * The chunk becomes the clip chunk; the template manager is fetched through the region's
     * underlying world.
     */
    public static void applyChunk(class_3233 region, class_1923 chunkPos, CastleWorldgenPlan plan) {
        apply(region, chunkPos, region.method_8410().method_14183(), plan.structures());
    }

    public static void applyNatureFull(class_3218 world, CastleWorldgenPlan plan) {
        apply(world, null, world.method_14183(), plan.natureStructures());
    }

    public static void applyNatureFull(class_3218 world, CastleWorldgenStructurePlan plan) {
        if (world == null || plan == null) {
            return;
        }

        apply(world, null, world.method_14183(), List.of(plan));
    }

    public static void applyNatureChunk(class_3233 region, class_1923 chunkPos, CastleWorldgenPlan plan) {
        apply(region, chunkPos, region.method_8410().method_14183(), plan.natureStructures());
    }

    /**
     * A null or empty list does nothing; a null clipChunk means unclipped placement of every
     * listed structure.
     */
    private static void apply(
            class_5281 world,
            class_1923 clipChunk,
            class_3485 templateManager,
            List<CastleWorldgenStructurePlan> structures
    ) {
        if (structures == null || structures.isEmpty()) {
            return;
        }

        for (CastleWorldgenStructurePlan structurePlan : structures) {
            // Cheap footprint test before the template is loaded; the second test below uses the
            // template's real rotated bounds, and an entry must pass both.
            if (clipChunk != null && !structurePlan.intersectsChunk(clipChunk)) {
                continue;
            }

            class_2960 structureId = class_2960.method_60655("agob", structurePlan.structurePath());
            // A template that cannot be found is skipped silently rather than failing the whole
            // list.
            class_3499 template = templateManager.method_15094(structureId).orElse(null);

            if (template == null) {
                continue;
            }

            // Bounds use the plan's rotation, the same rotation the placement settings receive
            // below.
            class_3341 absoluteBounds = template.method_27267(
                    structurePlan.placementOrigin(),
                    structurePlan.rotation(),
                    class_2338.field_10980,
                    class_2415.field_11302
            );

            if (clipChunk != null && !intersectsChunk(absoluteBounds, clipChunk)) {
                continue;
            }

            // Only unclipped placements are checked against the world's vertical range; clipped
            // ones rely on the clip box instead.
            if (clipChunk == null && !canPlaceBounds(world, absoluteBounds)) {
                continue;
            }

            // Clearing must run before placement, otherwise the clearing loop would erase the
            // template's own blocks.
            prepareStructureFootprint(world, clipChunk, structurePlan);

            class_3492 placement = new class_3492()
                    .method_15133(false)
                    .method_15131(false)
                    .method_27264(false)
                    .method_15123(structurePlan.rotation())
                    .method_16184(class_3793.field_16721);

            // The clip box covers the chunk's x and z range over the full world height, so
            // template blocks outside this chunk are not written in this pass.
            if (clipChunk != null) {
                placement.method_15126(new class_3341(
                        clipChunk.method_8326(),
                        world.method_31607(),
                        clipChunk.method_8328(),
                        clipChunk.method_8327(),
                        world.method_31600(),
                        clipChunk.method_8329()
                ));
            }

            // The random source is seeded from the origin's packed long, so every chunk pass of
            // the same structure starts from the same seed.
            template.method_15172(
                    world,
                    structurePlan.placementOrigin(),
                    structurePlan.placementOrigin(),
                    placement,
                    class_5819.method_43049(structurePlan.placementOrigin().method_10063()),
                    CASTLE_GENERATION_BLOCK_FLAGS
            );
        }
    }

    /**
     * Clears the column space above the footprint floor and fills air just below it, limited to
     * the footprint's intersection with the clip chunk when one is given.
     */
    private static void prepareStructureFootprint(
            class_5281 world,
            class_1923 clipChunk,
            CastleWorldgenStructurePlan structurePlan
    ) {
        class_3341 footprint = structurePlan.footprint();
        int minX = clipChunk == null ? footprint.method_35415() : Math.max(footprint.method_35415(), clipChunk.method_8326());
        int maxX = clipChunk == null ? footprint.method_35418() : Math.min(footprint.method_35418(), clipChunk.method_8327());
        int minZ = clipChunk == null ? footprint.method_35417() : Math.max(footprint.method_35417(), clipChunk.method_8328());
        int maxZ = clipChunk == null ? footprint.method_35420() : Math.min(footprint.method_35420(), clipChunk.method_8329());

        // An empty intersection, where the footprint and chunk share no columns, leaves the world
        // untouched.
        if (minX > maxX || minZ > maxZ) {
            return;
        }

        int floorY = footprint.method_35416();
        // Clearing height is the larger of 18 and structure height plus 4, capped at the world
        // top; a height of 10 clears floor to floor+18, a height of 20 clears floor to floor+24.
        int clearTop = Math.min(world.method_31600(), floorY + Math.max(18, structurePlan.size().method_10264() + 4));
        class_2338.class_2339 mutable = new class_2338.class_2339();

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // Clear everything from the floor up to make room for the structure
                for (int y = floorY; y <= clearTop; y++) {
                    mutable.method_10103(x, y, z);

                    // Positions outside the editable area are skipped, and so are positions that
                    // are already empty, which avoids needless writes.
                    if (!canEdit(world, mutable) || world.method_8320(mutable).method_26215()) {
                        continue;
                    }

                    // Any block entity at the spot is emptied before the block is replaced.
                    clearReplacedBlockEntity(world, mutable);
                    world.method_8652(mutable, class_2246.field_10124.method_9564(), CASTLE_GENERATION_BLOCK_FLAGS);
                }

                // Fill air gaps just below the floor so the structure has a foundation
                for (int depth = 1; depth <= 6; depth++) {
                    // With floorY 64 this visits y 63 down to 58.
                    int y = floorY - depth;

                    // The bottom limit itself is never filled; the loop stops once y reaches it.
                    if (y <= world.method_31607()) {
                        break;
                    }

                    mutable.method_10103(x, y, z);

                    // Only empty positions get the foundation block; existing ground below the
                    // floor is kept.
                    if (!canEdit(world, mutable) || !world.method_8320(mutable).method_26215()) {
                        continue;
                    }

                    world.method_8652(mutable,
                            class_2246.field_10340.method_9564(), CASTLE_GENERATION_BLOCK_FLAGS);
                }
            }
        }
    }

    private static void clearReplacedBlockEntity(class_5281 world, class_2338 pos) {
        class_2586 blockEntity = world.method_8321(pos);

        // The two checks are independent, so a block entity matching both gets both treatments.
        if (blockEntity instanceof class_8934 lootableInventory) {
            lootableInventory.method_11285(null);
        }

        if (blockEntity instanceof class_3829 clearable) {
            clearable.method_5448();
        }
    }

    /**
     * For a region, bounds must overlap the region's vertical range, bottom inclusive and top
     * exclusive; any other world always passes.
     */
    private static boolean canPlaceBounds(class_5281 world, class_3341 bounds) {
        if (world instanceof class_3233 region) {
            return bounds.method_35416() < region.method_31600()
                    && bounds.method_35419() >= region.method_31607();
        }

        return true;
    }

    /**
     * In a region, only the center chunk's columns within the region's vertical range may be
     * written; other worlds allow every position.
     */
    private static boolean canEdit(class_5281 world, class_2338 pos) {
        if (world instanceof class_3233 region) {
            class_1923 centerChunk = region.method_33561();

            return pos.method_10263() >= centerChunk.method_8326()
                    && pos.method_10263() <= centerChunk.method_8327()
                    && pos.method_10260() >= centerChunk.method_8328()
                    && pos.method_10260() <= centerChunk.method_8329()
                    && pos.method_10264() >= region.method_31607()
                    && pos.method_10264() < region.method_31600();
        }

        return true;
    }

    /**
     * Inclusive overlap on x and z only; y is ignored.
     */
    private static boolean intersectsChunk(class_3341 bounds, class_1923 chunkPos) {
        return bounds.method_35415() <= chunkPos.method_8327()
                && bounds.method_35418() >= chunkPos.method_8326()
                && bounds.method_35417() <= chunkPos.method_8329()
                && bounds.method_35420() >= chunkPos.method_8328();
    }
}
