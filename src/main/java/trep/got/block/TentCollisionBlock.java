/*
 * Builds and tears down a 2 x 3 x 3 grid of invisible blocks that gives a tent its hit and
 * collision volume. Each cell's state records its x, y and z slot, and a precomputed table turns
 * the slot into that cell's slice of an A-frame ridge tent, rotated by FACING. The block entity at
 * the origin holds the UUID of the TentEntity, which placeStructure writes and destroyStructure
 * uses to discard that entity before breaking the grid. canPlaceStructure is meant to run before
 * placeStructure; placeStructure itself overwrites whatever is there.
 */
package trep.got.block;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

import trep.got.block.entity.TentCollisionBlockEntity;
import trep.got.entity.TentEntity;
import trep.got.registry.GotItems;

public final class TentCollisionBlock extends AbstractMultiBlockMachineBlock {
    /**
     * Each part property's range matches one grid dimension: x 0 to 1 for WIDTH, z and y 0 to 2
     * for DEPTH and HEIGHT.
     */
    private static final class_2758 TENT_PART_X = class_2758.method_11867("part_x", 0, 1);
    private static final class_2758 TENT_PART_Z = class_2758.method_11867("part_z", 0, 2);
    private static final class_2758 TENT_PART_Y = class_2758.method_11867("part_y", 0, 2);

    public static final int WIDTH = 2;
    public static final int DEPTH = 3;
    public static final int HEIGHT = 3;

    /**
     * Indexed [x][y][z], in that order, both here and in getPartShape.
     */
    private static final class_265[][][] PART_SHAPES = buildPartShapes();

    public TentCollisionBlock(class_4970.class_2251 settings) {
        super(settings, WIDTH, DEPTH, HEIGHT);
    }

    @Override
    @Nullable
    protected class_2586 createOriginBlockEntity(class_2338 pos, class_2680 state) {
        return new TentCollisionBlockEntity(pos, state);
    }

    @Override
    protected class_265 getPartShape(class_2680 state, boolean collision) {
        class_265 shape = PART_SHAPES[state.method_11654(TENT_PART_X)][state.method_11654(TENT_PART_Y)][state.method_11654(TENT_PART_Z)];
        return rotateShape(shape, state.method_11654(FACING));
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // The outline shape is empty, so only the collision shape from getPartShape gives each
        // cell a volume.
        return class_259.method_1073();
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    protected class_265 method_26159(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_259.method_1073();
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return getPartShape(state, true);
    }

    @Override
    protected class_2758 getPartXProperty() {
        return TENT_PART_X;
    }

    @Override
    protected class_2758 getPartZProperty() {
        return TENT_PART_Z;
    }

    @Override
    protected class_2758 getPartYProperty() {
        return TENT_PART_Y;
    }

    public boolean canPlaceStructure(class_1937 world, class_2338 origin, class_2350 facing) {
        // Visits all 18 cells; offset takes its arguments as x, z, y. A cell fails if method_31606
        // is true for it, or if its state is neither method_26215 nor method_45474.
        for (int y = 0; y < HEIGHT; y++) {
            for (int z = 0; z < DEPTH; z++) {
                for (int x = 0; x < WIDTH; x++) {
                    class_2338 partPos = offset(origin, facing, x, z, y);
                    class_2680 partState = world.method_8320(partPos);
                    if (world.method_31606(partPos) || !partState.method_26215() && !partState.method_45474()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public void placeStructure(class_3218 world, class_2338 origin, class_2350 facing, UUID tentUuid) {
        // Every cell shares the same FACING; only the three part numbers differ from cell to cell.
        class_2680 baseState = method_9564().method_11657(FACING, facing);
        for (int y = 0; y < HEIGHT; y++) {
            for (int z = 0; z < DEPTH; z++) {
                for (int x = 0; x < WIDTH; x++) {
                    class_2338 partPos = offset(origin, facing, x, z, y);
                    class_2680 partState = baseState
                            .method_11657(TENT_PART_X, x)
                            .method_11657(TENT_PART_Z, z)
                            .method_11657(TENT_PART_Y, y);
                    world.method_8652(partPos, partState, 3);
                }
            }
        }

        // The UUID is stored after the loop, since the origin cell has to be placed before its
        // block entity can be looked up.
        class_2586 blockEntity = world.method_8321(origin);
        if (blockEntity instanceof TentCollisionBlockEntity tentBlockEntity) {
            tentBlockEntity.setTentEntityUuid(tentUuid);
        }
    }

    public void destroyStructure(class_1937 world, class_2338 pos, class_2680 state, boolean dropItem) {
        // Works from any cell: getOriginPos maps the given cell back to the origin that holds the
        // UUID.
        class_2338 origin = getOriginPos(pos, state);
        class_2586 blockEntity = world.method_8321(origin);
        if (blockEntity instanceof TentCollisionBlockEntity tentBlockEntity && world instanceof class_3218 serverWorld) {
            UUID tentUuid = tentBlockEntity.getTentEntityUuid();
            if (tentUuid != null) {
                // The UUID is only looked up on a class_3218, and the found entity is discarded
                // only if it is a TentEntity; a missing UUID or entity just skips to breaking the
                // blocks.
                class_1297 entity = serverWorld.method_14190(tentUuid);
                if (entity instanceof TentEntity tentEntity) {
                    tentEntity.method_31472();
                }
            }
        }

        // The entity lookup runs before breakStructure; the item drop, if asked for and on a
        // class_3218, comes after it, at the origin.
        breakStructure(world, pos, state, false);
        if (dropItem && world instanceof class_3218 serverWorld) {
            class_2248.method_9577(serverWorld, origin, new class_1799(GotItems.TENT));
        }
    }

    public Vec3 centerForEntity(class_2338 origin, class_2350 facing) {
        class_2350 right = facing.method_10170();
        class_2350 back = facing.method_10153();
        // Moves half a block along method_10170 of the facing and one block toward the back.
        // Example: origin (0, 64, 0) with right offsets (1, 0) and back offsets (0, 1) gives (1.0,
        // 64, 1.5), the middle of a 2-wide, 3-deep footprint when x runs to the right and z to the
        // back.
        double x = origin.method_10263() + 0.5 + right.method_10148() * 0.5 + back.method_10148() * 1.0;
        double y = origin.method_10264();
        double z = origin.method_10260() + 0.5 + right.method_10165() * 0.5 + back.method_10165() * 1.0;
        return new Vec3(x, y, z);
    }

    public record Vec3(double x, double y, double z) {
    }

    private static class_265[][][] buildPartShapes() {
        // Every cell starts empty so a cell no box reaches still has a shape.
        class_265[][][] shapes = new class_265[WIDTH][HEIGHT][DEPTH];
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                for (int z = 0; z < DEPTH; z++) {
                    shapes[x][y][z] = class_259.method_1073();
                }
            }
        }

        // Front slope as 24 steps, each 1/16 deep and 1/8 high, rising from z 0 to 1.5 and y 0 to
        // 3 across the whole width. Example: i = 8 gives z 0.5 to 0.5625 and y 1.0 to 1.125.
        for (int i = 0; i < 24; i++) {
            double z0 = i / 16.0;
            double z1 = (i + 1) / 16.0;
            double y0 = i / 8.0;
            double y1 = y0 + 0.125;
            addGlobalBox(shapes, 0.0, y0, z0, 2.0, y1, z1);
        }

        // Back slope, the mirror of the front: y0 falls from 2.875 at z 1.5 to 0 at z 2.9375, so
        // the two slopes meet at the ridge at z 1.5.
        for (int i = 0; i < 24; i++) {
            double z0 = 1.5 + i / 16.0;
            double z1 = 1.5 + (i + 1) / 16.0;
            double y0 = (23 - i) / 8.0;
            double y1 = y0 + 0.125;
            addGlobalBox(shapes, 0.0, y0, z0, 2.0, y1, z1);
        }

        // A ridge bar along the top, a centre pole 0.25 thick from floor to peak, and a wider cap
        // where the pole meets the ridge.
        addGlobalBox(shapes, 0.0, 2.95, 1.40625, 2.0, 3.0, 1.59375);
        addGlobalBox(shapes, 0.875, 0.0, 1.40625, 1.125, 3.0, 1.59375);
        addGlobalBox(shapes, 0.8125, 2.8125, 1.34375, 1.1875, 3.0, 1.65625);

        return shapes;
    }

    private static void addGlobalBox(
            class_265[][][] shapes,
            double minX,
            double minY,
            double minZ,
            double maxX,
            double maxY,
            double maxZ
    ) {
        // Coordinates here are in blocks over the whole grid; each cell gets only the part of the
        // box that falls inside it. Because of the >= tests, a box that only touches a cell's face
        // adds nothing to that cell.
        for (int x = 0; x < WIDTH; x++) {
            double localMinX = Math.max(minX, x);
            double localMaxX = Math.min(maxX, x + 1.0);
            if (localMinX >= localMaxX) {
                continue;
            }
            for (int y = 0; y < HEIGHT; y++) {
                double localMinY = Math.max(minY, y);
                double localMaxY = Math.min(maxY, y + 1.0);
                if (localMinY >= localMaxY) {
                    continue;
                }
                for (int z = 0; z < DEPTH; z++) {
                    double localMinZ = Math.max(minZ, z);
                    double localMaxZ = Math.min(maxZ, z + 1.0);
                    if (localMinZ >= localMaxZ) {
                        continue;
                    }
                    // The clipped box is moved into the cell's own 0 to 1 space. Example: the pole
                    // at x 0.875 to 1.125 gives x 0.875 to 1.0 in cell 0 and 0 to 0.125 in cell 1.
                    class_265 localShape = class_259.method_1081(
                            localMinX - x,
                            localMinY - y,
                            localMinZ - z,
                            localMaxX - x,
                            localMaxY - y,
                            localMaxZ - z
                    );
                    shapes[x][y][z] = class_259.method_1084(shapes[x][y][z], localShape).method_1097();
                }
            }
        }
    }
}
