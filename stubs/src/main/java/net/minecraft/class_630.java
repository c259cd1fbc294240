// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ModelPart, a model part with
// its transform, visibility, cuboids and named children. rotate applies its transform to a matrix
// stack; render walks the visible parts and draws nothing. A plain host class written from the
// mod's calls.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import org.joml.Quaternionf;

public final class class_630 {
    /**
     * Private here, though public in the game.
     */
    private float pivotX;
    public float field_3656;  // pivotY
    public float field_3655;  // pivotZ
    public float field_3654;  // pitch
    public float field_3675;  // yaw
    public float field_3674;  // roll
    public float field_37938 = 1.0F;  // xScale
    public float field_37939 = 1.0F;  // yScale
    public float field_37940 = 1.0F;  // zScale
    public boolean field_3665 = true;  // visible
    private final List<class_5606.Cuboid> cuboids;
    private final Map<String, class_630> children;
    private final class_5603 defaultTransform;

    class_630(List<class_5606.Cuboid> cuboids, Map<String, class_630> children, class_5603 defaultTransform) {
        this.cuboids = List.copyOf(cuboids);
        this.children = children;
        this.defaultTransform = defaultTransform;
        this.method_41923();
    }

    public class_630 method_32086(String name) {  // getChild
        class_630 child = this.children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public Stream<class_630> method_32088() {  // traverse
        return Stream.concat(Stream.of(this), this.children.values().stream().flatMap(class_630::method_32088));
    }

    public void method_41923() {  // resetTransform
        this.pivotX = this.defaultTransform.pivotX;
        this.field_3656 = this.defaultTransform.pivotY;
        this.field_3655 = this.defaultTransform.pivotZ;
        this.field_3654 = this.defaultTransform.pitch;
        this.field_3675 = this.defaultTransform.yaw;
        this.field_3674 = this.defaultTransform.roll;
        this.field_37938 = 1.0F;
        this.field_37939 = 1.0F;
        this.field_37940 = 1.0F;
    }

    public void method_17138(class_630 part) {  // copyTransform
        this.pivotX = part.pivotX;
        this.field_3656 = part.field_3656;
        this.field_3655 = part.field_3655;
        this.field_3654 = part.field_3654;
        this.field_3675 = part.field_3675;
        this.field_3674 = part.field_3674;
        this.field_37938 = part.field_37938;
        this.field_37939 = part.field_37939;
        this.field_37940 = part.field_37940;
    }

    public void method_22703(class_4587 matrices) {  // rotate
        // Pivots are in 1/16 block units; angles in radians, applied roll, yaw, pitch.
        matrices.method_46416(this.pivotX / 16.0F, this.field_3656 / 16.0F, this.field_3655 / 16.0F);
        if (this.field_3654 != 0.0F || this.field_3675 != 0.0F || this.field_3674 != 0.0F) {
            matrices.method_22907(new Quaternionf().rotationZYX(this.field_3674, this.field_3675, this.field_3654));
        }
        if (this.field_37938 != 1.0F || this.field_37939 != 1.0F || this.field_37940 != 1.0F) {
            matrices.method_22905(this.field_37938, this.field_37939, this.field_37940);
        }
    }

    public void method_22699(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {  // render
        if (!this.field_3665) {
            return;
        }
        matrices.method_22903();
        this.method_22703(matrices);
        for (class_630 child : this.children.values()) {
            child.method_22699(matrices, vertices, light, overlay, color);
        }
        matrices.method_22909();
    }
}
