/*
 * Turns a road plan's cells into road blocks: applyFull runs every cell of the plan through a
 * whole-world editor, applyChunk only the cells filed under one chunk through a region editor, and
 * applyCell a single cell. For each cell the work may clear one specific block and look at the
 * neighbouring block instead. It then repaves the block only if it is a recognised surface,
 * choosing the surface from seeded noise and the cell's distance, and finally removes a listed
 * obstruction on the method_10084 side. The noise depends only on the anchor and cell X/Z, so the
 * same inputs always give the same choice.
 */
package trep.got.world.structure.castle.road;

import java.util.Collection;
import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3233;
import net.minecraft.class_3481;

import trep.got.world.structure.apply.StructureBlockEditor;
import trep.got.world.structure.apply.WorldStructureBlockEditors;

/**
 * Applies a baked declarative road network to world blocks, either in full or one chunk at a time.
 */
public final class CastleRoadNetworkApplier {
    /** Skips neighbour shape updates and block drops. */
    private static final int BLOCK_FLAGS = 50;

    private CastleRoadNetworkApplier() {
    }

    /**
     * A null world does nothing; otherwise the null chunk position passed on makes apply use every
     * chunk's cells.
     */
    public static void applyFull(class_3218 world, CastleRoadNetworkPlan plan, class_2338 seedAnchor) {
        if (world != null) {
            apply(WorldStructureBlockEditors.forWorld(world), null, plan, seedAnchor);
        }
    }

    /**
     * Needs both a region and a chunk position; only cells filed under that chunk are applied,
     * through an editor scoped to that region and chunk.
     */
    public static void applyChunk(class_3233 region, class_1923 chunkPos, CastleRoadNetworkPlan plan, class_2338 seedAnchor) {
        if (region != null && chunkPos != null) {
            apply(WorldStructureBlockEditors.forRegion(region, chunkPos), chunkPos, plan, seedAnchor);
        }
    }

    /**
     * Applies one cell with its own cursor; the plan version check in apply is not made on this
     * path.
     */
    public static void applyCell(class_3218 world, CastleRoadCell cell, class_2338 seedAnchor) {
        if (world != null && cell != null) {
            applyCell(WorldStructureBlockEditors.forWorld(world), cell, seedAnchor);
        }
    }

    private static void apply(StructureBlockEditor editor, class_1923 chunkPos, CastleRoadNetworkPlan plan,
                              class_2338 seedAnchor) {
        // Only plan version 2 is applied; any other version, a null plan or a null editor leaves
        // the world untouched.
        if (editor == null || plan == null || plan.version() != 2) {
            return;
        }
        // A null chunk position flattens every chunk's list in map order; otherwise cellsForChunk
        // supplies one chunk's cells.
        List<CastleRoadCell> cells = chunkPos == null
                ? plan.cellsByChunk().values().stream().flatMap(Collection::stream).toList()
                : plan.cellsForChunk(chunkPos);
        // One mutable cursor serves all cells, which works because applyCell resets it from each
        // cell's coordinates first.
        class_2338.class_2339 mutable = new class_2338.class_2339();
        for (CastleRoadCell cell : cells) {
            applyCell(editor, cell, seedAnchor, mutable);
        }
    }

    private static void applyCell(StructureBlockEditor editor, CastleRoadCell cell, class_2338 seedAnchor) {
        applyCell(editor, cell, seedAnchor, new class_2338.class_2339());
    }

    private static void applyCell(StructureBlockEditor editor, CastleRoadCell cell, class_2338 seedAnchor,
                                  class_2338.class_2339 mutable) {
        mutable.method_10103(cell.x(), cell.y(), cell.z());
        // Cells the editor cannot reach, or at or below its bottom Y, are skipped.
        if (!editor.canEdit(mutable) || cell.y() <= editor.getBottomY()) {
            return;
        }
        class_2680 state = editor.getBlockState(mutable);
        // When the cell holds this one block it is replaced, and the cursor steps once in a fixed
        // direction so the surface test below reads the neighbouring block.
        if (state.method_27852(class_2246.field_10477)) {
            editor.setBlockState(mutable, class_2246.field_10124.method_9564(), BLOCK_FLAGS);
            mutable.method_10098(class_2350.field_11033);
            state = editor.getBlockState(mutable);
        }
        // A block that is not a listed surface stops the work here, so a block cleared just above
        // stays cleared but nothing is laid.
        if (!isRoadSurface(state)) {
            return;
        }
        editor.setBlockState(mutable, roadState(state, seedAnchor, cell), BLOCK_FLAGS);
        // The block on the method_10084 side of the repaved block is cleared only when it is
        // editable and accepted by isDisposableRoadObstruction.
        class_2338 above = mutable.method_10084();
        if (editor.canEdit(above)) {
            class_2680 aboveState = editor.getBlockState(above);
            if (isDisposableRoadObstruction(aboveState)) {
                editor.setBlockState(above, class_2246.field_10124.method_9564(), BLOCK_FLAGS);
            }
        }
    }

    /**
     * Accepts a state only when the first three checks pass and it is one of six fixed blocks or
     * carries the tag class_3481.field_20339.
     */
    private static boolean isDisposableRoadObstruction(class_2680 state) {
        return !state.method_26215()
                && !state.method_31709()
                && state.method_26227().method_15769()
                && (state.method_27852(class_2246.field_10477)
                || state.method_27852(class_2246.field_10479)
                || state.method_27852(class_2246.field_10214)
                || state.method_27852(class_2246.field_10112)
                || state.method_27852(class_2246.field_10313)
                || state.method_27852(class_2246.field_10428)
                || state.method_26164(class_3481.field_20339));
    }

    /**
     * Lists the nineteen blocks that may be repaved; a cell on any other block is left alone.
     */
    private static boolean isRoadSurface(class_2680 state) {
        return state.method_27852(class_2246.field_10219)
                || state.method_27852(class_2246.field_10566)
                || state.method_27852(class_2246.field_10194)
                || state.method_27852(class_2246.field_10253)
                || state.method_27852(class_2246.field_10255)
                || state.method_27852(class_2246.field_10520)
                || state.method_27852(class_2246.field_10340)
                || state.method_27852(class_2246.field_10445)
                || state.method_27852(class_2246.field_9989)
                || state.method_27852(class_2246.field_10056)
                || state.method_27852(class_2246.field_28888)
                || state.method_27852(class_2246.field_29031)
                || state.method_27852(class_2246.field_10491)
                || state.method_27852(class_2246.field_10102)
                || state.method_27852(class_2246.field_9979)
                || state.method_27852(class_2246.field_10467)
                || state.method_27852(class_2246.field_10361)
                || state.method_27852(class_2246.field_22091)
                || state.method_27852(class_2246.field_23869);
    }

    /**
     * Picks the replacement in three steps: keep blocks this method itself produces, keep the
     * original with a chance that grows with distance from the road centre, otherwise map the
     * original's group to one of two outputs by noise.
     */
    private static class_2680 roadState(class_2680 original, class_2338 seedAnchor, CastleRoadCell cell) {
        // These five are the blocks the later branches return, so a cell already repaved keeps its
        // block on a second pass instead of being rerolled.
        if (original.method_27852(class_2246.field_10194)
                || original.method_27852(class_2246.field_10253)
                || original.method_27852(class_2246.field_10255)
                || original.method_27852(class_2246.field_10467)
                || original.method_27852(class_2246.field_10445)) {
            return original;
        }
        double noise = noise(seedAnchor, cell.x(), cell.z());
        // Distance counts in halves: distance 2 gives edge 1.0 and a keep threshold of 0.08 + 0.25
        // = 0.33.
        double edge = cell.distanceFromCenter() / 2.0;
        // At distance 0 about 8% of cells keep their block; from distance 8 on the threshold is at
        // least 1.08, above any noise value, so those cells never change.
        if (noise < 0.08 + edge * 0.25) {
            return original;
        }
        if (original.method_27852(class_2246.field_10102)
                || original.method_27852(class_2246.field_9979)
                || original.method_27852(class_2246.field_10467)
                || original.method_27852(class_2246.field_10361)) {
            // Noise below 0.72 picks the first output, otherwise the second; having passed the
            // keep test, the noise here already lies between the threshold and 1.
            return noise < 0.72 ? class_2246.field_10467.method_9564() : class_2246.field_10255.method_9564();
        }
        if (original.method_27852(class_2246.field_10491)) {
            return noise < 0.62 ? class_2246.field_10253.method_9564() : class_2246.field_10255.method_9564();
        }
        if (original.method_27852(class_2246.field_10340)
                || original.method_27852(class_2246.field_10445)
                || original.method_27852(class_2246.field_9989)
                || original.method_27852(class_2246.field_10056)
                || original.method_27852(class_2246.field_28888)
                || original.method_27852(class_2246.field_29031)
                || original.method_27852(class_2246.field_22091)
                || original.method_27852(class_2246.field_23869)) {
            return noise < 0.66 ? class_2246.field_10445.method_9564() : class_2246.field_10255.method_9564();
        }
        // Any other surface block falls through to this group and becomes one of two outputs split
        // at 0.62.
        return noise < 0.62 ? class_2246.field_10194.method_9564() : class_2246.field_10253.method_9564();
    }

    /**
     * Mixes cell X, Z and the anchor's method_10063 long (0 for a null anchor) through multiplies
     * and xor-shifts into a value in [0, 1).
     */
    private static double noise(class_2338 anchor, int x, int z) {
        long value = x * -7046029254386353131L
                ^ z * -4658895280553007687L
                ^ (anchor == null ? 0L : anchor.method_10063()) * -7723592293110705685L;
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        value ^= value >>> 31;
        // Keeps the low 24 bits and divides by 2^24, so results run from 0 up to 1 - 2^-24; a
        // masked value of 0x800000 gives 0.5.
        return (value & 0xFF_FFFFL) / (double) (1 << 24);
    }
}
