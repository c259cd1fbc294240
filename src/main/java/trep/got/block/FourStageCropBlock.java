/*
 * Defines a crop block that grows through ages 0 to 3, with an outline that gets taller at each
 * age and an item picked by its CropKind, returned from method_9832. The constructor sets the
 * default state to age 0, which needs AGE registered in method_9515, and planting is accepted on
 * one floor block only.
 */
package trep.got.block;

import net.minecraft.class_1792;
import net.minecraft.class_1922;
import net.minecraft.class_1935;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_2769;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

import trep.got.registry.GotItems;

public final class FourStageCropBlock extends class_2302 {
    /**
     * This upper bound of 3, the value from method_9827 and the four entries of AGE_TO_SHAPE must
     * stay in step.
     */
    public static final class_2758 AGE = class_2758.method_11867("age", 0, 3);
    /**
     * Heights in sixteenths of a block, full width: age 2 gives a box 10/16 tall.
     */
    private static final class_265[] AGE_TO_SHAPE = new class_265[] {
            method_9541(0.0D, 0.0D, 0.0D, 16.0D, 3.0D, 16.0D),
            method_9541(0.0D, 0.0D, 0.0D, 16.0D, 6.0D, 16.0D),
            method_9541(0.0D, 0.0D, 0.0D, 16.0D, 10.0D, 16.0D),
            method_9541(0.0D, 0.0D, 0.0D, 16.0D, 14.0D, 16.0D)
    };
    private final CropKind kind;

    public FourStageCropBlock(CropKind kind, class_4970.class_2251 settings) {
        super(settings);
        this.kind = kind;
        this.method_9590(this.field_10647.method_11664().method_11657(AGE, 0));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected class_1935 method_9832() {
        // No default branch: adding a CropKind constant without a case here fails to compile.
        return switch (kind) {
            case TOMATO -> GotItems.TOMATO;
            case ORANGE -> GotItems.ORANGE;
            case TURNIP -> GotItems.TURNIP;
            case CHAMPIGNON -> GotItems.CHAMPIGNON;
        };
    }

    @Override
    public class_2758 method_9824() {
        return AGE;
    }

    @Override
    public int method_9827() {
        return 3;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(AGE);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return AGE_TO_SHAPE[this.method_9829(state)];
    }

    @Override
    protected boolean method_9695(class_2680 floor, class_1922 world, class_2338 pos) {
        // Any floor other than class_2246.field_10362 is rejected.
        return floor.method_27852(class_2246.field_10362);
    }

    public enum CropKind {
        TOMATO,
        ORANGE,
        TURNIP,
        CHAMPIGNON
    }
}
