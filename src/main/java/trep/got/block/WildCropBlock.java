/*
 * A plant block with a fixed outline shape that accepts a small set of floors. The outline is 14
 * by 14 by 14 sixteenths, inset 1 on each side.
 */
package trep.got.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1922;
import net.minecraft.class_2246;
import net.minecraft.class_2261;
import net.minecraft.class_2338;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

public final class WildCropBlock extends class_2261 {
    public static final MapCodec<WildCropBlock> CODEC = method_54094(WildCropBlock::new);
    /**
     * Sixteenths: x and z from 1 to 15, height from 0 to 14.
     */
    private static final class_265 SHAPE = method_9541(1.0, 0.0, 1.0, 15.0, 14.0, 15.0);

    public WildCropBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    public MapCodec<WildCropBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    @Override
    protected boolean method_9695(class_2680 floor, class_1922 world, class_2338 pos) {
        // The parent's check is replaced entirely: the floor passes only if it is one of these
        // five blocks or carries tag field_29822.
        return floor.method_27852(class_2246.field_10219)
                || floor.method_27852(class_2246.field_10566)
                || floor.method_27852(class_2246.field_10253)
                || floor.method_27852(class_2246.field_28685)
                || floor.method_27852(class_2246.field_10520)
                || floor.method_26164(class_3481.field_29822);
    }
}
