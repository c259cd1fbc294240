// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): BipedEntityModel, a model with
// head, hat, body, arms and legs taken from its root part. A plain host class written from the
// mod's calls; it poses nothing itself.
package net.minecraft;

import java.util.List;
import java.util.function.Function;

public class class_572<T extends class_1309> extends class_583<T> {
    public final class_630 field_3398;  // head
    public final class_630 field_3394;  // hat
    public final class_630 field_3391;  // body
    public final class_630 field_3401;  // rightArm
    public final class_630 field_27433;  // leftArm
    public final class_630 field_3392;  // rightLeg
    public final class_630 field_3397;  // leftLeg

    public class_572(class_630 root) {
        this(root, class_1921::method_23578);
    }

    public class_572(class_630 root, Function<class_2960, class_1921> layerFactory) {
        super(layerFactory);
        this.field_3398 = root.method_32086("head");
        this.field_3394 = root.method_32086("hat");
        this.field_3391 = root.method_32086("body");
        this.field_3401 = root.method_32086("right_arm");
        this.field_27433 = root.method_32086("left_arm");
        this.field_3392 = root.method_32086("right_leg");
        this.field_3397 = root.method_32086("left_leg");
    }

    List<class_630> parts() {
        return List.of(this.field_3398, this.field_3394, this.field_3391, this.field_3401, this.field_27433, this.field_3392, this.field_3397);
    }

    @Override
    public void method_2819(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {  // setAngles
        this.method_17087(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
    }

    /**
     * This stub poses nothing, unlike the game's biped model, which turns the head and swings the
     * arms and legs from these arguments.
     */
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) { }  // setAngles

    public void method_2805(boolean visible) {  // setVisible
        for (class_630 part : this.parts()) {
            part.field_3665 = visible;
        }
    }

    public void method_2818(class_572<T> model) {  // copyBipedStateTo
        model.field_3448 = this.field_3448;
        List<class_630> source = this.parts();
        List<class_630> target = model.parts();
        for (int i = 0; i < source.size(); i++) {
            target.get(i).method_17138(source.get(i));
        }
    }

    /**
     * Draws each part as it stands, unlike the game's biped model, which scales and shifts the
     * parts when the model is a child.
     */
    @Override
    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {  // render
        for (class_630 part : this.parts()) {
            part.method_22699(matrices, vertices, light, overlay, color);
        }
    }
}
