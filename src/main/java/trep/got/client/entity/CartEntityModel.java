/*
 * Builds and poses a client-side cart model as a tree of named parts. A root "cart" part holds a
 * drawbar, a body made of boxes, and an empty "wheels" group with front and back axles.
 * getTexturedModelData creates that tree on a 64×64 texture, and the constructor looks up the same
 * names in the baked root part. The renderer must call setWheelRotation before method_2828,
 * because method_2819 leaves the pose untouched and the wheel pitch is the only per-frame state.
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

import trep.got.entity.CartEntity;

@Environment(EnvType.CLIENT)
public final class CartEntityModel extends class_583<CartEntity> {
    /**
     * Top of the drawn tree: rendering this part also renders the drawbar, body and wheels beneath
     * it, so it is the only part method_2828 needs.
     */
    private final class_630 cart;
    private final class_630 wheelsFront;
    private final class_630 wheelsBack;

    public CartEntityModel(class_630 root) {
        // These child names must match the strings used in getTexturedModelData, or the lookup
        // finds no part.
        this.cart = root.method_32086("cart");
        class_630 wheels = this.cart.method_32086("wheels");
        this.wheelsFront = wheels.method_32086("wheels_front");
        this.wheelsBack = wheels.method_32086("wheels_back");
    }

    public static class_5607 getTexturedModelData() {
        class_5609 modelData = new class_5609();
        class_5610 root = modelData.method_32111();

        // The pivot is in model units of 16 per block. Its y of 24 is 1.5 blocks, which cancels
        // the renderer's 1.5-block upward translate after that renderer flips the y axis, so the
        // cart sits on the entity's feet.
        class_5610 cart = root.method_32117(
                "cart",
                class_5606.method_32108(),
                class_5603.method_32090(0.0f, 24.0f, -2.0f)
        );

        // Each method_32098 call takes a box origin (x, y, z) and then a size. The two 4×2×12
        // boxes share texture offset (32, 0). The second box runs from z -18 to -6, overlapping
        // the first (z -10 to 2) by 4 units, and sits 2 units higher, so the bar steps up toward
        // the horse.
        cart.method_32117(
                "drawbar",
                class_5606.method_32108()
                        .method_32101(32, 0)
                        .method_32098(-2.0f, -1.0f, -10.0f, 4.0f, 2.0f, 12.0f, new class_5605(0.0f))
                        .method_32101(32, 0)
                        .method_32098(-2.0f, -3.0f, -18.0f, 4.0f, 2.0f, 12.0f, new class_5605(0.0f)),
                class_5603.method_32090(0.0f, -14.0f, -15.0f)
        );

        // Each method_32101 sets the texture offset for the box after it, so boxes given the same
        // offset reuse one patch of the texture. For example, the floor spans x -12..12, and the
        // two side walls at x -12..-10 and 10..12 sit on its edges and share offset (0, 24).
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

        // The group has no boxes of its own. It only shifts both axles by (0, -2, 2) together.
        class_5610 wheels = cart.method_32117("wheels", class_5606.method_32108(), class_5603.method_32090(0.0f, -2.0f, 2.0f));
        // Pivots at z -12 and z +12 place the axles at the front and back. With the pivot's x of
        // 1, the boxes at x -17..-15 and 13..15 land at -16..-14 and 14..16, which is symmetric
        // about the centre. Each wheel spans y -4.33..3.67 around the pivot, so pitching the part
        // spins it close to its middle.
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
        // All texture offsets above must fit within this 64×64 texture size.
        return class_5607.method_32110(modelData, 64, 64);
    }

    /**
     * This is intentionally empty: the only animation is the wheel spin, which the renderer pushes
     * through setWheelRotation.
     */
    @Override
    public void method_2819(
            CartEntity entity,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
    }

    /**
     * The value becomes the x-axis rotation of both axle parts, so front and back wheels always
     * turn by the same angle. The model instance is shared by every cart this renderer draws, so
     * the value must be set again before each draw.
     */
    public void setWheelRotation(float wheelRotation) {
        this.wheelsFront.field_3654 = wheelRotation;
        this.wheelsBack.field_3654 = wheelRotation;
    }

    public void method_2828(
            class_4587 matrices,
            class_4588 vertices,
            int light,
            int overlay,
            int color
    ) {
        // The overlay and colour are passed unchanged to every part in the tree.
        this.cart.method_22699(matrices, vertices, light, overlay, color);
    }
}
