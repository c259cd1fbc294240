/*
 * Defines a two-by-two-by-two blacksmith furnace that players use as a workbench. Each part's
 * block state picks a per-part shape, which is then rotated to the block's facing. A right-click
 * first tries a hammer action and otherwise opens the workbench. Breaking any part cancels the
 * active session. On the server, a ticker on the furnace's block entity keeps checking that the
 * session's smith is still online and still passes the workbench validity check, and ends the
 * session when either fails.
 */
package trep.got.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_247;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

import trep.got.blacksmith.BlacksmithCrafting;
import trep.got.blacksmith.BlacksmithWorkbenchAccess;
import trep.got.block.entity.BlacksmithFurnaceBlockEntity;
import trep.got.registry.GotBlockEntities;

public final class BlacksmithFurnaceBlock extends AbstractMultiBlockMachineBlock {
    /**
     * Builds the codec from the settings-only constructor; method_53969 hands this same instance
     * back to the base class.
     */
    public static final MapCodec<BlacksmithFurnaceBlock> CODEC = method_54094(BlacksmithFurnaceBlock::new);

    // Indexed by part x, part z, then part y.
    private static final class_265[][][] SHAPES = createShapes();

    /**
     * The three 2s give the part counts the base class works with, and they match the 2 by 2 by 2
     * SHAPES array, so changing a size here also needs matching entries in createShapes.
     */
    public BlacksmithFurnaceBlock(class_4970.class_2251 settings) {
        super(settings, 2, 2, 2);
    }

    @Override
    protected MapCodec<? extends AbstractMultiBlockMachineBlock> method_53969() {
        return CODEC;
    }

    /**
     * Returns a new furnace block entity at the given position; the ticker below only acts on
     * block entities of this class.
     */
    @Override
    @org.jetbrains.annotations.Nullable
    protected class_2586 createOriginBlockEntity(class_2338 pos, class_2680 state) {
        return new BlacksmithFurnaceBlockEntity(pos, state);
    }

    /**
     * Reads the cached shape for this part, then turns it from the base layout to the FACING value
     * through rotateShape. The collision flag is not read, so collision and other queries get the
     * same per-part shape.
     */
    @Override
    protected class_265 getPartShape(class_2680 state, boolean collision) {
        class_265 baseShape = SHAPES[state.method_11654(PART_X)][state.method_11654(PART_Z)][state.method_11654(PART_Y)];
        return rotateShape(baseShape, state.method_11654(FACING));
    }

    /**
     * Every furnace part reports a full one-block outline, whatever its part indices or facing,
     * instead of the detailed per-part shape.
     */
    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_259.method_1077();
    }

    /**
     * A hammer interaction takes priority: if BlacksmithCrafting consumes the click, the result is
     * success and the workbench is not opened; otherwise the workbench access code decides the
     * result.
     */
    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        if (BlacksmithCrafting.tryHandleHammerInteraction(player, world, pos, state)) {
            return class_1269.field_5812;
        }
        return BlacksmithWorkbenchAccess.tryOpen(world, pos, state, player);
    }

    /**
     * The session is cancelled before the base break logic runs, so it is ended while the block
     * state and its position data are still in the world.
     */
    @Override
    public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
        BlacksmithWorkbenchAccess.cancelActiveSession(world, pos, state);
        return super.method_9576(world, pos, state, player);
    }

    /**
     * Hands out a ticker only for the furnace block entity type; any other type gets null and so
     * never ticks through this block.
     */
    @org.jetbrains.annotations.Nullable
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
        if (type != GotBlockEntities.BLACKSMITH_FURNACE) {
            return null;
        }
        return (tickerWorld, tickerPos, tickerState, blockEntity) -> {
            // The lambda also runs on the client, where the world is not a server world, so it
            // returns at once there; the pattern checks also give typed access to the server world
            // and the furnace entity.
            if (!(tickerWorld instanceof class_3218 serverWorld) || !(blockEntity instanceof BlacksmithFurnaceBlockEntity furnace)) {
                return;
            }
            // With no session or no pair there is nothing to validate, so idle furnaces cost just
            // these two checks per tick.
            if (furnace.getSession() == null || furnace.getPair() == null) {
                return;
            }
            // Looks up the smith by the session's UUID among the server's online players; a player
            // who has logged out gives null, which cancels the session below just as a failed
            // validity check does.
            class_3222 smith = serverWorld.method_8503().method_3760().method_14602(furnace.getSession().smithUuid());
            if (smith == null || !BlacksmithWorkbenchAccess.isStillValid(serverWorld, furnace.getPair(), smith)) {
                BlacksmithCrafting.cancelSession(serverWorld, furnace.getPair());
            }
        };
    }

    /**
     * Coordinates are in sixteenths of a block, running from 0 to 16 on each axis. For example,
     * cuboid(0, 0, 0, 16, 2, 16) is a floor two pixels thick (0.125 of a block) covering the whole
     * cell. Entries with part y 0 all have this floor and form the lower layer.
     */
    private static class_265[][][] createShapes() {
        class_265[][][] shapes = new class_265[2][2][2];
        shapes[0][0][0] = join(
            cuboid(10.0D, 2.0D, 0.0D, 16.0D, 14.0D, 3.0D),
            cuboid(0.0D, 0.0D, 0.0D, 16.0D, 2.0D, 16.0D),
            cuboid(0.0D, 2.0D, 0.0D, 4.0D, 12.0D, 16.0D),
            cuboid(0.0D, 12.0D, 0.0D, 4.0D, 16.0D, 16.0D),
            cuboid(4.0D, 12.0D, 0.0D, 16.0D, 16.0D, 4.0D),
            cuboid(4.0D, 2.0D, 0.0D, 16.0D, 12.0D, 4.0D),
            cuboid(15.0D, 2.0D, 4.0D, 16.0D, 4.0D, 16.0D),
            cuboid(4.0D, 2.0D, 4.0D, 15.0D, 4.0D, 16.0D)
        );
        shapes[1][0][0] = join(
            cuboid(0.0D, 0.0D, 0.0D, 16.0D, 2.0D, 16.0D),
            cuboid(0.0D, 2.0D, 0.0D, 6.0D, 14.0D, 3.0D),
            cuboid(12.0D, 2.0D, 0.0D, 16.0D, 12.0D, 16.0D),
            cuboid(12.0D, 12.0D, 0.0D, 16.0D, 16.0D, 16.0D),
            cuboid(0.0D, 12.0D, 0.0D, 12.0D, 16.0D, 4.0D),
            cuboid(0.0D, 2.0D, 0.0D, 12.0D, 12.0D, 4.0D),
            cuboid(0.0D, 2.0D, 4.0D, 12.0D, 4.0D, 16.0D)
        );
        shapes[0][1][0] = join(
            cuboid(0.0D, 0.0D, 0.0D, 16.0D, 2.0D, 16.0D),
            cuboid(0.0D, 2.0D, 0.0D, 4.0D, 12.0D, 16.0D),
            cuboid(0.0D, 12.0D, 0.0D, 4.0D, 16.0D, 16.0D),
            cuboid(4.0D, 2.0D, 12.0D, 16.0D, 12.0D, 16.0D),
            cuboid(4.0D, 12.0D, 12.0D, 16.0D, 16.0D, 16.0D),
            cuboid(15.0D, 2.0D, 0.0D, 16.0D, 4.0D, 12.0D),
            cuboid(4.0D, 2.0D, 0.0D, 15.0D, 4.0D, 12.0D)
        );
        shapes[1][1][0] = join(
            cuboid(0.0D, 0.0D, 0.0D, 16.0D, 2.0D, 16.0D),
            cuboid(12.0D, 2.0D, 12.0D, 16.0D, 12.0D, 16.0D),
            cuboid(12.0D, 12.0D, 0.0D, 16.0D, 16.0D, 16.0D),
            cuboid(0.0D, 2.0D, 12.0D, 12.0D, 12.0D, 16.0D),
            cuboid(0.0D, 12.0D, 12.0D, 12.0D, 16.0D, 16.0D),
            cuboid(0.0D, 2.0D, 0.0D, 12.0D, 4.0D, 12.0D)
        );
        // Entries with part y 1 form the upper layer: each starts with a roof slab from y 14 to
        // 16, with walls dropping to the floor of the cell on the outer sides only.
        shapes[0][0][1] = join(
            cuboid(0.0D, 14.0D, 0.0D, 16.0D, 16.0D, 16.0D),
            cuboid(0.0D, 0.0D, 0.0D, 4.0D, 6.0D, 16.0D),
            cuboid(4.0D, 0.0D, 0.0D, 16.0D, 6.0D, 4.0D),
            cuboid(0.0D, 6.0D, 0.0D, 4.0D, 14.0D, 16.0D),
            cuboid(4.0D, 6.0D, 0.0D, 16.0D, 14.0D, 4.0D)
        );
        shapes[1][0][1] = join(
            cuboid(0.0D, 14.0D, 0.0D, 16.0D, 16.0D, 16.0D),
            cuboid(12.0D, 0.0D, 0.0D, 16.0D, 6.0D, 16.0D),
            cuboid(0.0D, 0.0D, 0.0D, 12.0D, 6.0D, 4.0D),
            cuboid(12.0D, 6.0D, 0.0D, 16.0D, 14.0D, 16.0D),
            cuboid(0.0D, 6.0D, 0.0D, 12.0D, 14.0D, 4.0D)
        );
        shapes[0][1][1] = join(
            cuboid(0.0D, 14.0D, 0.0D, 16.0D, 16.0D, 16.0D),
            cuboid(0.0D, 0.0D, 0.0D, 4.0D, 6.0D, 16.0D),
            cuboid(4.0D, 0.0D, 12.0D, 16.0D, 6.0D, 16.0D),
            cuboid(0.0D, 6.0D, 0.0D, 4.0D, 14.0D, 16.0D),
            cuboid(4.0D, 6.0D, 12.0D, 16.0D, 14.0D, 16.0D)
        );
        shapes[1][1][1] = join(
            cuboid(0.0D, 14.0D, 0.0D, 16.0D, 16.0D, 16.0D),
            cuboid(12.0D, 0.0D, 0.0D, 16.0D, 6.0D, 16.0D),
            cuboid(0.0D, 0.0D, 12.0D, 12.0D, 6.0D, 16.0D),
            cuboid(12.0D, 6.0D, 0.0D, 16.0D, 14.0D, 16.0D),
            cuboid(0.0D, 6.0D, 12.0D, 12.0D, 14.0D, 16.0D)
        );
        return shapes;
    }

    /**
     * Turns pixel coordinates into a shape through the block helper, which scales them to block
     * units (16 becomes 1.0).
     */
    private static class_265 cuboid(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return class_2248.method_9541(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Starts from an empty shape and ORs in each box, so no arguments give an empty shape. The
     * final simplify merges touching boxes into fewer ones, which keeps the cached shapes cheap to
     * test.
     */
    private static class_265 join(class_265... shapes) {
        class_265 result = class_259.method_1073();
        for (class_265 shape : shapes) {
            result = class_259.method_1082(result, shape, class_247.field_1366);
        }
        return result.method_1097();
    }
}
