/*
 * Defines a thin upright gate panel block that stores a facing and a GateWoodType variant, with a
 * panel-shaped outline but full-block collision. Rotating or mirroring a placed block only changes
 * FACING. When a panel is broken on the server, the column above it is walked upward through
 * further panels until a GateMechanismBlock is reached, and that mechanism is told to break.
 */
package trep.got.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_2754;
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

import trep.got.registry.GotBlocks;

public final class GateFenceBlock extends class_2248 {
    public static final MapCodec<GateFenceBlock> CODEC = GateFenceBlock.method_54094(GateFenceBlock::new);
    public static final class_2753 FACING = class_2741.field_12481;
    public static final class_2754<GateWoodType> WOOD = class_2754.method_11850("wood", GateWoodType.class);
    /**
     * Both panels are 2/16 thick, centered on 7..9: this one spans the full x range and the
     * east-west one spans the full z range.
     */
    private static final class_265 NORTH_SOUTH_SHAPE = class_2248.method_9541(0.0D, 0.0D, 7.0D, 16.0D, 16.0D, 9.0D);
    private static final class_265 EAST_WEST_SHAPE = class_2248.method_9541(7.0D, 0.0D, 0.0D, 9.0D, 16.0D, 16.0D);
    private static final class_265 FULL_COLLISION_SHAPE = class_2248.method_9541(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);

    public GateFenceBlock(class_4970.class_2251 settings) {
        super(settings);
        // New blocks start facing class_2350.field_11043 with SPRUCE wood; both properties must be
        // registered in method_9515 for this default to be set.
        this.method_9590(this.method_9595().method_11664()
                .method_11657(FACING, class_2350.field_11043)
                .method_11657(WOOD, GateWoodType.SPRUCE));
    }

    @Override
    public MapCodec<GateFenceBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, WOOD);
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // Facings on the field_11051 axis get the panel spanning x; every other facing gets the
        // one spanning z.
        return state.method_11654(FACING).method_10166() == class_2350.class_2351.field_11051
                ? NORTH_SOUTH_SHAPE
                : EAST_WEST_SHAPE;
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // Collision is a full block even though the outline is a thin panel.
        return FULL_COLLISION_SHAPE;
    }

    @Override
    public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
        // The column walk and the cast to class_3218 run only when field_9236 is false; the super
        // call runs in both cases.
        if (!world.field_9236) {
            breakGateColumn((class_3218) world, pos);
        }
        return super.method_9576(world, pos, state, player);
    }

    /**
     * Looks at up to seven positions, from one above pos to seven above. Example: a fence broken
     * at y 64, with panels at 65 and 66 and a mechanism at 67, calls breakFromFence on 67; any
     * other block, or seven panels in a row, ends the walk with no effect.
     */
    public static void breakGateColumn(class_3218 world, class_2338 pos) {
        class_2338 cursor = pos.method_10084();
        for (int steps = 0; steps <= 6; steps++) {
            class_2680 candidate = world.method_8320(cursor);
            if (candidate.method_26204() instanceof GateMechanismBlock) {
                GateMechanismBlock.breakFromFence(world, cursor, candidate);
                return;
            }
            if (!candidate.method_27852(GotBlocks.GATE_FENCE)) {
                return;
            }
            cursor = cursor.method_10084();
        }
    }
}
