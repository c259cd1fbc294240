/*
 * Builds and poses a two-horse cart as one part tree: drawbar at the root, cart under it, wheels
 * under the cart, and front and back wheel sets under wheels. getTexturedModelData defines that
 * tree on a 64 by 64 texture. The constructor must get a root baked from it, since it looks parts
 * up by name. method_2819 does nothing, so entity state reaches the model only through
 * setWheelRotation, which the renderer calls before each draw. Drawing starts at drawbar, so every
 * other part is drawn as its descendant.
 */
package trep.got.client.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_583;
import net.minecraft.class_630;

import trep.got.entity.TwoHorseCartEntity;

@Environment(EnvType.CLIENT)
public final class TwoHorseCartEntityModel extends class_583<TwoHorseCartEntity> {
    /**
     * Only drawbar and the two wheel sets are kept; every other part is reached as a child of
     * drawbar.
     */
    private final class_630 drawbar;
    private final class_630 wheelsFront;
    private final class_630 wheelsBack;

    public TwoHorseCartEntityModel(class_630 root) {
        // Each name in this chain must match a part name given in getTexturedModelData exactly,
        // and the parent at each step must match too.
        this.drawbar = root.method_32086("drawbar");
        class_630 cart = this.drawbar.method_32086("cart");
        class_630 wheels = cart.method_32086("wheels");
        this.wheelsFront = wheels.method_32086("wheels_front");
        this.wheelsBack = wheels.method_32086("wheels_back");
    }

    public static class_5607 getTexturedModelData() {
        class_5609 modelData = new class_5609();
        class_5610 root = modelData.method_32111();
        // Drawbar sits at (0, 10, -17) with two 4x2x12 boxes, both at texture offset (32, 0). The
        // second box is shifted by -2 on Y and -8 on Z from the first, spanning Z -19 to -7
        // against -11 to 1.
        class_5610 drawbar = root.method_32117(
            "drawbar",
            class_5606.method_32108()
                .method_32101(32, 0)
                .method_32098(-2.0f, -1.0f, -11.0f, 4.0f, 2.0f, 12.0f, new class_5605(0.0f))
                .method_32101(32, 0)
                .method_32098(-2.0f, -3.0f, -19.0f, 4.0f, 2.0f, 12.0f, new class_5605(0.0f)),
            class_5603.method_32090(0.0f, 10.0f, -17.0f)
        );

        // A 1.5708 radian turn about Y is a quarter turn, so this 12-long box lies across the
        // drawbar at X -6. drawbar_r2 below is the same box at X 6.
        drawbar.method_32117(
            "drawbar_r1",
            class_5606.method_32108()
                .method_32101(32, 0)
                .method_32098(-2.0f, -1.0f, -6.0f, 4.0f, 2.0f, 12.0f, new class_5605(0.0f)),
            class_5603.method_32091(-6.0f, -2.0f, -21.0f, 0.0f, 1.5708f, 0.0f)
        );

        drawbar.method_32117(
            "drawbar_r2",
            class_5606.method_32108()
                .method_32101(32, 0)
                .method_32098(-2.0f, -1.0f, -6.0f, 4.0f, 2.0f, 12.0f, new class_5605(0.0f)),
            class_5603.method_32091(6.0f, -2.0f, -21.0f, 0.0f, 1.5708f, 0.0f)
        );

        // Both horse_top parts hold no boxes. They only mark points at X -11 and 11, at the same Y
        // and Z as the crosspieces.
        drawbar.method_32117("horse_top_1", class_5606.method_32108(), class_5603.method_32090(-11.0f, -2.0f, -21.0f));
        drawbar.method_32117("horse_top_2", class_5606.method_32108(), class_5603.method_32090(11.0f, -2.0f, -21.0f));

        // The cart is a child of drawbar, so its offset adds to the drawbar's: (0, 10, -17) plus
        // (0, 14, 15) puts the cart origin at (0, 24, -2) in root space.
        class_5610 cart = drawbar.method_32117("cart", class_5606.method_32108(), class_5603.method_32090(0.0f, 14.0f, 15.0f));
        // Both seats are empty marker parts, 16 apart on Z at -8 and 8.
        cart.method_32117("seat_driver", class_5606.method_32108(), class_5603.method_32090(0.0f, -10.0f, -8.0f));
        cart.method_32117("seat_player", class_5606.method_32108(), class_5603.method_32090(0.0f, -10.0f, 8.0f));
        // The body stacks boxes at shared texture offsets: a 24x2x32 slab, two 2x8x32 long sides
        // at X 10 and -12, and two 20x8x2 ends at Z -1 and 29. It adds two 3x3x28 rails at X 6 and
        // -9, two 28-wide bars at Z 2 and 26, and two 12-wide pieces at Z 7 and 21.
        cart.method_32117(
            "body",
            class_5606.method_32108()
                .method_32101(0, 30)
                .method_32098(-12.0f, -12.0f, -1.0f, 24.0f, 2.0f, 32.0f, new class_5605(0.0f))
                .method_32101(0, 24)
                .method_32098(10.0f, -20.0f, -1.0f, 2.0f, 8.0f, 32.0f, new class_5605(0.0f))
                .method_32101(0, 24)
                .method_32098(-12.0f, -20.0f, -1.0f, 2.0f, 8.0f, 32.0f, new class_5605(0.0f))
                .method_32101(20, 54)
                .method_32098(-10.0f, -20.0f, -1.0f, 20.0f, 8.0f, 2.0f, new class_5605(0.0f))
                .method_32101(20, 54)
                .method_32098(-10.0f, -20.0f, 29.0f, 20.0f, 8.0f, 2.0f, new class_5605(0.0f))
                .method_32101(0, 33)
                .method_32098(6.0f, -10.0f, 1.0f, 3.0f, 3.0f, 28.0f, new class_5605(0.0f))
                .method_32101(0, 33)
                .method_32098(-9.0f, -10.0f, 1.0f, 3.0f, 3.0f, 28.0f, new class_5605(0.0f))
                .method_32101(0, 0)
                .method_32098(-14.0f, -7.0f, 2.0f, 28.0f, 2.0f, 2.0f, new class_5605(0.0f))
                .method_32101(0, 0)
                .method_32098(-14.0f, -7.0f, 26.0f, 28.0f, 2.0f, 2.0f, new class_5605(0.0f))
                .method_32101(0, 0)
                .method_32098(-6.0f, -10.0f, 7.0f, 12.0f, 2.0f, 2.0f, new class_5605(0.0f))
                .method_32101(0, 0)
                .method_32098(-6.0f, -10.0f, 21.0f, 12.0f, 2.0f, 2.0f, new class_5605(0.0f)),
            class_5603.method_32090(0.0f, 2.0f, -13.0f)
        );

        // The wheel sets hang at Z -12 and 12 from this part, 24 apart. Each box spans Z -4 to 4
        // and Y -4.33 to 3.67, so it sits roughly centred on its pivot and an X-axis angle turns
        // it nearly in place.
        class_5610 wheels = cart.method_32117("wheels", class_5606.method_32108(), class_5603.method_32090(0.0f, -2.0f, 2.0f));
        // The boxes start at X -17 and 13, but the part's X offset of 1 shifts them to -16..-14
        // and 14..16, so the pair ends up symmetric about the centre.
        wheels.method_32117(
            "wheels_front",
            class_5606.method_32108()
                .method_32101(0, 16)
                .method_32098(-17.0f, -4.33f, -4.0f, 2.0f, 8.0f, 8.0f, new class_5605(0.0f))
                .method_32101(0, 16)
                .method_32098(13.0f, -4.33f, -4.0f, 2.0f, 8.0f, 8.0f, new class_5605(0.0f)),
            class_5603.method_32090(1.0f, -1.5f, -12.0f)
        );
        wheels.method_32117(
            "wheels_back",
            class_5606.method_32108()
                .method_32101(0, 16)
                .method_32098(-17.0f, -4.33f, -4.0f, 2.0f, 8.0f, 8.0f, new class_5605(0.0f))
                .method_32101(0, 16)
                .method_32098(13.0f, -4.33f, -4.0f, 2.0f, 8.0f, 8.0f, new class_5605(0.0f)),
            class_5603.method_32090(1.0f, -1.5f, 12.0f)
        );

        // Every texture offset used above has to fall within this 64 by 64 size.
        return class_5607.method_32110(modelData, 64, 64);
    }

    /**
     * Left empty because wheel angles come in through setWheelRotation instead of being derived
     * here from the entity.
     */
    @Override
    public void method_2819(TwoHorseCartEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {}

    /**
     * Both sets take the same angle in field_3654. The value stays until the next call, so it
     * carries over between draws unless it is set again.
     */
    public void setWheelRotation(float wheelRotation) {
        this.wheelsFront.field_3654 = wheelRotation;
        this.wheelsBack.field_3654 = wheelRotation;
    }

    /**
     * Only drawbar is drawn directly; the cart, body, seats and wheels appear because they are its
     * descendants.
     */
    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        this.drawbar.method_22699(matrices, vertices, light, overlay, color);
    }
}
