/*
 * Adapts either a full world or a generation region to StructureBlockEditor, so the same placement
 * code can run against both. The world adapter forwards every call and accepts edits anywhere. The
 * region adapter forwards reads and writes only for positions inside its optional edit chunk and
 * vertical range. For other positions it answers reads with a fixed default block state and drops
 * writes.
 */
package trep.got.world.structure.apply;

import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3233;
import net.minecraft.class_6880;

public final class WorldStructureBlockEditors {

    private WorldStructureBlockEditors() {
    }

    /**
     * Every method delegates straight to the given world, and canEdit is true for every position,
     * so nothing is clipped here.
     */
    public static StructureBlockEditor forWorld(class_3218 world) {
        return new StructureBlockEditor() {
            @Override
            public int getTopY(class_2902.class_2903 heightmap, int x, int z) {
                return world.method_8624(heightmap, x, z);
            }

            @Override
            public class_2680 getBlockState(class_2338 pos) {
                return world.method_8320(pos);
            }

            @Override
            public void setBlockState(class_2338 pos, class_2680 state, int flags) {
                world.method_8652(pos, state, flags);
            }

            @Override
            public class_6880<class_1959> getBiome(class_2338 pos) {
                return world.method_23753(pos);
            }

            @Override
            public int getBottomY() {
                return world.method_31607();
            }

            @Override
            public int getSeaLevel() {
                return world.method_8615();
            }

            @Override
            public boolean canEdit(class_2338 pos) {
                return true;
            }
        };
    }

    /**
     * Limits edits to the chunk that the region reports through method_33561.
     */
    public static StructureBlockEditor forRegion(class_3233 region) {
        return forRegion(region, region.method_33561());
    }

    /**
     * A null editChunk turns off the horizontal check, leaving only the vertical bounds test in
     * canEdit.
     */
    public static StructureBlockEditor forRegion(class_3233 region, class_1923 editChunk) {
        return new StructureBlockEditor() {
            @Override
            public int getTopY(class_2902.class_2903 heightmap, int x, int z) {
                return region.method_8624(heightmap, x, z);
            }

            @Override
            public class_2680 getBlockState(class_2338 pos) {
                // Reads outside the editable area return the default state of
                // class_2246.field_10124 without touching the region, so callers see one uniform
                // block there.
                if (!canEdit(pos)) {
                    return class_2246.field_10124.method_9564();
                }
                return region.method_8320(pos);
            }

            @Override
            public void setBlockState(class_2338 pos, class_2680 state, int flags) {
                // Writes outside the editable area are dropped without any signal to the caller.
                if (!canEdit(pos)) {
                    return;
                }
                region.method_8652(pos, state, flags);
            }

            @Override
            public class_6880<class_1959> getBiome(class_2338 pos) {
                return region.method_23753(pos);
            }

            @Override
            public int getBottomY() {
                return region.method_31607();
            }

            @Override
            public int getSeaLevel() {
                // Sea level comes from the object returned by method_8410, not from the region
                // itself.
                return region.method_8410().method_8615();
            }

            @Override
            public boolean canEdit(class_2338 pos) {
                if (editChunk != null && !isInsideChunk(pos, editChunk)) {
                    return false;
                }
                // The lower bound is inclusive and the upper exclusive, so a position whose Y
                // equals method_31600 is rejected.
                return pos.method_10264() >= region.method_31607() && pos.method_10264() < region.method_31600();
            }

            private boolean isInsideChunk(class_2338 pos, class_1923 chunkPos) {
                // All four comparisons are inclusive, so both edge columns of the chunk count as
                // inside.
                return pos.method_10263() >= chunkPos.method_8326()
                        && pos.method_10263() <= chunkPos.method_8327()
                        && pos.method_10260() >= chunkPos.method_8328()
                        && pos.method_10260() <= chunkPos.method_8329();
            }
        };
    }
}
