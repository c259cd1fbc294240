/*
 * A block that faces one of four horizontal ways and carries no other state. It defaults to
 * field_11043, faces opposite the direction the placement context reports, and turns its facing
 * when the block is rotated or mirrored. It is not final; WeirwoodBloodyFaceBlock extends it and
 * keeps all of this.
 */
package trep.got.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1750;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_4970;

public class WeirwoodFaceBlock extends class_2383 {
    public static final MapCodec<WeirwoodFaceBlock> CODEC = method_54094(WeirwoodFaceBlock::new);

    public WeirwoodFaceBlock(class_4970.class_2251 settings) {
        super(settings);
        method_9590(field_10647.method_11664().method_11657(field_11177, class_2350.field_11043));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // field_11177 is the only registered property, so the method_11657 calls in the
        // constructor and elsewhere can set nothing else.
        builder.method_11667(field_11177);
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        return method_9564().method_11657(field_11177, ctx.method_8042().method_10153());
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(field_11177, rotation.method_10503(state.method_11654(field_11177)));
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        // A mirror is applied as the rotation it gives for the current facing, as in the seat
        // block.
        return state.method_26186(mirror.method_10345(state.method_11654(field_11177)));
    }
}
