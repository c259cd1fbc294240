/*
 * Defines a blacksmith table that covers a two-by-two footprint one part high. Its shapes,
 * right-click handling and break handling work the same way as the furnace: a stored shape is
 * looked up per part and rotated to the facing, a hammer action is tried before the workbench
 * opens, and breaking any part cancels the active session. No ticker is defined here, so this
 * block does not watch whether the session's smith is still valid.
 */
package trep.got.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_247;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

import trep.got.blacksmith.BlacksmithCrafting;
import trep.got.blacksmith.BlacksmithWorkbenchAccess;
import trep.got.block.entity.BlacksmithTableBlockEntity;

public final class BlacksmithTableBlock extends AbstractMultiBlockMachineBlock {
    /**
     * Builds the codec from the settings-only constructor; method_53969 returns it.
     */
    public static final MapCodec<BlacksmithTableBlock> CODEC = method_54094(BlacksmithTableBlock::new);

    // Indexed by part x, then part z.
    private static final class_265[][] SHAPES = createShapes();

    /**
     * The sizes 2, 2 and 1 give one part along the third axis, which is why the shape table has no
     * y index and getPartShape never reads PART_Y.
     */
    public BlacksmithTableBlock(class_4970.class_2251 settings) {
        super(settings, 2, 2, 1);
    }

    @Override
    protected MapCodec<? extends AbstractMultiBlockMachineBlock> method_53969() {
        return CODEC;
    }

    @Override
    @org.jetbrains.annotations.Nullable
    protected class_2586 createOriginBlockEntity(class_2338 pos, class_2680 state) {
        return new BlacksmithTableBlockEntity(pos, state);
    }

    /**
     * Looks up the part's shape by PART_X and PART_Z and rotates it to FACING; the collision flag
     * is ignored, so every query gets the same shape.
     */
    @Override
    protected class_265 getPartShape(class_2680 state, boolean collision) {
        class_265 baseShape = SHAPES[state.method_11654(PART_X)][state.method_11654(PART_Z)];
        return rotateShape(baseShape, state.method_11654(FACING));
    }

    /**
     * If the hammer handler consumes the click, the result is success and the workbench stays
     * closed; otherwise the result comes from the workbench access code.
     */
    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        if (BlacksmithCrafting.tryHandleHammerInteraction(player, world, pos, state)) {
            return class_1269.field_5812;
        }
        return BlacksmithWorkbenchAccess.tryOpen(world, pos, state, player);
    }

    /**
     * Ends any active session at this table before the base break logic runs.
     */
    @Override
    public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
        BlacksmithWorkbenchAccess.cancelActiveSession(world, pos, state);
        return super.method_9576(world, pos, state, player);
    }

    /**
     * Pixel coordinates from 0 to 16. Each entry with part z 0 carries a tabletop plank from y 8
     * to 10 and legs below it; the x 1 entry mirrors x 0, for example the leg at x 2 to 5 becomes
     * x 11 to 14.
     */
    private static class_265[][] createShapes() {
        class_265[][] shapes = new class_265[2][2];
        shapes[0][0] = join(
            cuboid(2.0D, 8.0D, 1.0D, 16.0D, 10.0D, 14.0D),
            cuboid(2.0D, 1.0D, 2.0D, 5.0D, 8.0D, 5.0D),
            cuboid(2.0D, 2.0D, 10.0D, 5.0D, 8.0D, 13.0D),
            cuboid(4.0D, 4.0D, 3.0D, 16.0D, 5.0D, 12.0D),
            cuboid(4.0D, 10.0D, 14.0D, 16.0D, 12.0D, 16.0D)
        );
        shapes[1][0] = join(
            cuboid(0.0D, 8.0D, 1.0D, 14.0D, 10.0D, 14.0D),
            cuboid(11.0D, 1.0D, 2.0D, 14.0D, 8.0D, 5.0D),
            cuboid(11.0D, 2.0D, 10.0D, 14.0D, 8.0D, 13.0D),
            cuboid(0.0D, 4.0D, 3.0D, 12.0D, 5.0D, 12.0D),
            cuboid(0.0D, 10.0D, 14.0D, 12.0D, 12.0D, 16.0D)
        );
        // Entries with part z 1 have no y 8 to 10 top slab; they are built from an outer side
        // wall, a back wall at z 12 to 16 and a shelf from y 2 to 4.
        shapes[0][1] = join(
            cuboid(4.0D, 10.0D, 0.0D, 16.0D, 12.0D, 2.0D),
            cuboid(0.0D, 2.0D, 0.0D, 4.0D, 10.0D, 16.0D),
            cuboid(4.0D, 2.0D, 12.0D, 16.0D, 12.0D, 16.0D),
            cuboid(4.0D, 2.0D, 0.0D, 16.0D, 8.0D, 2.0D),
            cuboid(4.0D, 2.0D, 2.0D, 16.0D, 4.0D, 12.0D)
        );
        shapes[1][1] = join(
            cuboid(0.0D, 10.0D, 0.0D, 12.0D, 12.0D, 2.0D),
            cuboid(12.0D, 2.0D, 0.0D, 16.0D, 10.0D, 16.0D),
            cuboid(0.0D, 2.0D, 12.0D, 12.0D, 12.0D, 16.0D),
            cuboid(0.0D, 2.0D, 0.0D, 12.0D, 8.0D, 2.0D),
            cuboid(0.0D, 2.0D, 2.0D, 12.0D, 4.0D, 12.0D)
        );
        return shapes;
    }

    private static class_265 cuboid(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return class_2248.method_9541(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * ORs the boxes onto an empty shape and simplifies the result so that touching boxes merge.
     */
    private static class_265 join(class_265... shapes) {
        class_265 result = class_259.method_1073();
        for (class_265 shape : shapes) {
            result = class_259.method_1082(result, shape, class_247.field_1366);
        }
        return result.method_1097();
    }
}
