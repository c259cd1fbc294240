// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): SinglePartEntityModel, an
// entity model drawn from one root part; its animations go through AnimationHelper. A plain host
// class written from the mod's calls.
package net.minecraft;

import java.util.function.Function;
import org.joml.Vector3f;

public abstract class class_5597<E extends class_1297> extends class_583<E> {
    public class_5597() {
        this(class_1921::method_23578);
    }

    public class_5597(Function<class_2960, class_1921> layerFactory) {
        super(layerFactory);
    }

    public abstract class_630 method_32008();  // getPart

    @Override
    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {  // render
        this.method_32008().method_22699(matrices, vertices, light, overlay, color);
    }

    protected void method_52185(class_7184 animation) {  // animate
        class_7187.method_41827(this, animation, 0L, 1.0F, new Vector3f());
    }

    protected void method_48741(class_7184 animation, float limbAngle, float limbDistance, float speedMultiplier, float scale) {  // animateMovement
        long runningTime = (long) (limbAngle * 50.0F * speedMultiplier);
        class_7187.method_41827(this, animation, runningTime, Math.min(limbDistance * scale, 1.0F), new Vector3f());
    }
}
