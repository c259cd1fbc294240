/*
 * Builds and poses a client-side catapult model. The tree is rooted at "drawbar", which contains
 * "cart"; the cart in turn holds the beam (with its "beam_surface"), two seat markers, the body
 * and the wheel axles. getTexturedModelData defines that tree on a 64×64 texture, and the
 * constructor fetches the parts it animates by walking the same names. The renderer sets the beam
 * and wheel pitch each frame before drawing. It then uses applyBeamSurfaceTransform, which
 * reapplies the pivots and rotations from drawbar down to beam_surface, to draw a block in the
 * beam's frame, so the beam pitch must already be set when that transform is applied.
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

import trep.got.entity.CatapultEntity;

@Environment(EnvType.CLIENT)
public final class CatapultEntityModel extends class_583<CatapultEntity> {
    /**
     * All six fields are resolved once in the constructor. drawbar is the root of everything that
     * gets drawn.
     */
    private final class_630 drawbar;
    private final class_630 cart;
    private final class_630 beam;
    private final class_630 beamSurface;
    private final class_630 wheelsFront;
    private final class_630 wheelsBack;

    /**
     * The lookup descends drawbar → cart → beam → beam_surface and cart → wheels. Every name here
     * must match a child created in getTexturedModelData.
     */
    public CatapultEntityModel(class_630 root) {
        this.drawbar = root.method_32086("drawbar");
        this.cart = this.drawbar.method_32086("cart");
        this.beam = this.cart.method_32086("beam");
        this.beamSurface = this.beam.method_32086("beam_surface");
        class_630 wheels = this.cart.method_32086("wheels");
        this.wheelsFront = wheels.method_32086("wheels_front");
        this.wheelsBack = wheels.method_32086("wheels_back");
    }

    public static class_5607 getTexturedModelData() {
        class_5609 modelData = new class_5609();
        class_5610 root = modelData.method_32111();

        // The drawbar pivot (0, 10, -17) plus the cart pivot (0, 14, 15) places the cart at (0,
        // 24, -2) relative to the root. That is the same place the cart model puts its cart, so
        // the body and wheels line up the same way under the renderer's 1.5-block lift.
        class_5610 drawbar = root.method_32117(
                "drawbar",
                class_5606.method_32108()
                        .method_32101(32, 0)
                        .method_32098(-2.0f, -1.0f, -11.0f, 4.0f, 2.0f, 12.0f, new class_5605(0.0f))
                        .method_32101(32, 0)
                        .method_32098(-2.0f, -3.0f, -19.0f, 4.0f, 2.0f, 12.0f, new class_5605(0.0f)),
                class_5603.method_32090(0.0f, 10.0f, -17.0f)
        );
        // A rotation of 1.5708 radians (about 90 degrees) about y turns each 12-long box to lie
        // along x. The box centred on pivot x -6 spans x -12..0, and the one centred on x 6 spans
        // 0..12, forming a 24-wide crossbar ahead of the drawbar at z -21.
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
        // These parts have no boxes and only carry a pivot at x ±11, at the same depth as the
        // crossbar ends. This class keeps no field for them.
        drawbar.method_32117("horse_top_1", class_5606.method_32108(), class_5603.method_32090(-11.0f, -2.0f, -21.0f));
        drawbar.method_32117("horse_top_2", class_5606.method_32108(), class_5603.method_32090(11.0f, -2.0f, -21.0f));

        class_5610 cart = drawbar.method_32117(
                "cart",
                class_5606.method_32108(),
                class_5603.method_32090(0.0f, 14.0f, 15.0f)
        );

        // The beam runs 22 units along +z from its pivot at (0, -15, 2). The pitch set by
        // setBeamPitch swings it around that pivot. The four 1-unit rails form a frame around x
        // -4..4 and z 15..23 at the far end.
        class_5610 beam = cart.method_32117(
                "beam",
                class_5606.method_32108()
                        .method_32101(0, 41)
                        .method_32098(-2.0f, -1.0f, 0.0f, 4.0f, 1.0f, 22.0f, new class_5605(0.0f))
                        .method_32101(12, 53)
                        .method_32098(-3.0f, -3.0f, 22.0f, 6.0f, 1.0f, 1.0f, new class_5605(0.0f))
                        .method_32101(12, 48)
                        .method_32098(3.0f, -3.0f, 16.0f, 1.0f, 1.0f, 6.0f, new class_5605(0.0f))
                        .method_32101(12, 53)
                        .method_32098(-3.0f, -3.0f, 15.0f, 6.0f, 1.0f, 1.0f, new class_5605(0.0f))
                        .method_32101(12, 48)
                        .method_32098(-4.0f, -3.0f, 16.0f, 1.0f, 1.0f, 6.0f, new class_5605(0.0f)),
                class_5603.method_32090(0.0f, -15.0f, 2.0f)
        );

        // Box origin (-19, -19, 37) plus the pivot (16, 17, -21) gives a 6×1×6 plate at beam-space
        // x -3..3, y -2..-1, z 16..22. That fills the inside of the rail frame just below the
        // rails. Because the pivot is not at the plate itself, applyBeamSurfaceTransform stops at
        // (16, 17, -21), and the renderer's extra offsets account for the difference.
        beam.method_32117(
                "beam_surface",
                class_5606.method_32108()
                        .method_32101(7, 48)
                        .method_32098(-19.0f, -19.0f, 37.0f, 6.0f, 1.0f, 6.0f, new class_5605(0.0f)),
                class_5603.method_32090(16.0f, 17.0f, -21.0f)
        );

        // These are empty parts that only hold pivots, 16 units apart along z. This class keeps no
        // field for them.
        cart.method_32117("seat_driver", class_5606.method_32108(), class_5603.method_32090(0.0f, -10.0f, -8.0f));
        cart.method_32117("seat_player", class_5606.method_32108(), class_5603.method_32090(0.0f, -10.0f, 8.0f));

        // The floor and lower boards match the cart model's body, but the side walls are replaced
        // by short 2×8×2 corner posts and a low bar at z 14. method_32096 mirrors the texture of
        // the boxes that follow it, and method_32106(false) turns mirroring off again, so only the
        // posts placed between them are mirrored.
        cart.method_32117(
                "body",
                class_5606.method_32108()
                        .method_32101(0, 30)
                        .method_32098(-12.0f, -12.0f, -1.0f, 24.0f, 2.0f, 32.0f, new class_5605(0.0f))
                        .method_32101(21, 19)
                        .method_32096()
                        .method_32098(10.0f, -20.0f, 14.0f, 2.0f, 8.0f, 2.0f, new class_5605(0.0f))
                        .method_32106(false)
                        .method_32101(21, 19)
                        .method_32098(-12.0f, -20.0f, 14.0f, 2.0f, 8.0f, 2.0f, new class_5605(0.0f))
                        .method_32101(20, 54)
                        .method_32098(-10.0f, -20.0f, 14.0f, 20.0f, 2.0f, 2.0f, new class_5605(0.0f))
                        .method_32101(21, 19)
                        .method_32096()
                        .method_32098(-12.0f, -20.0f, -1.0f, 2.0f, 8.0f, 2.0f, new class_5605(0.0f))
                        .method_32106(false)
                        .method_32101(0, 0)
                        .method_32098(-10.0f, -20.0f, -1.0f, 20.0f, 8.0f, 2.0f, new class_5605(0.0f))
                        .method_32101(21, 19)
                        .method_32098(10.0f, -20.0f, -1.0f, 2.0f, 8.0f, 2.0f, new class_5605(0.0f))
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

        // The axles repeat the cart model's wheel layout exactly, with the same pivots and texture
        // offsets, so the wheels sit at x -16..-14 and 14..16.
        class_5610 wheels = cart.method_32117("wheels", class_5606.method_32108(), class_5603.method_32090(0.0f, -2.0f, 2.0f));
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
     * This is intentionally empty: the beam and wheel angles come only from the setters the
     * renderer calls.
     */
    @Override
    public void method_2819(
            CatapultEntity entity,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
    }

    /**
     * Both axles share one x-axis rotation. Because one model instance serves every catapult, this
     * must be reset before each draw.
     */
    public void setWheelRotation(float wheelRotation) {
        this.wheelsFront.field_3654 = wheelRotation;
        this.wheelsBack.field_3654 = wheelRotation;
    }

    /**
     * The value is the x-axis rotation of the beam around its pivot. It also moves beam_surface,
     * and therefore the block placed by applyBeamSurfaceTransform.
     */
    public void setBeamPitch(float beamPitch) {
        this.beam.field_3654 = beamPitch;
    }

    // Walks the part hierarchy down to the beam surface so a block can be drawn on it.
    public void applyBeamSurfaceTransform(class_4587 matrices) {
        // The steps run from parent to child, in the order the parts nest during drawing.
        // Reordering them would place the block somewhere other than the drawn surface. The beam
        // step includes the current pitch.
        this.drawbar.method_22703(matrices);
        this.cart.method_22703(matrices);
        this.beam.method_22703(matrices);
        this.beamSurface.method_22703(matrices);
    }

    public void method_2828(
            class_4587 matrices,
            class_4588 vertices,
            int light,
            int overlay,
            int color
    ) {
        // Drawing the root draws the whole tree, including the beam at its current pitch.
        this.drawbar.method_22699(matrices, vertices, light, overlay, color);
    }
}
