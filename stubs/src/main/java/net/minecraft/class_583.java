// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): EntityModel, a model posed from
// an entity before it is drawn. A plain host class written from the mod's calls.
package net.minecraft;

import java.util.function.Function;

public abstract class class_583<T extends class_1297> extends class_3879 {
    public boolean field_3448;  // child

    protected class_583() {
        this(class_1921::method_23578);
    }

    protected class_583(Function<class_2960, class_1921> layerFactory) {
        super(layerFactory);
    }

    public abstract void method_2819(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch);  // setAngles

    public void method_2816(T entity, float limbAngle, float limbDistance, float tickDelta) { }  // animateModel
}
