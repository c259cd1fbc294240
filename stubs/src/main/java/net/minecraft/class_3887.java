// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): FeatureRenderer, an extra layer
// drawn on top of an entity model. A plain host class written from the mod's calls; rendering draws
// nothing.
package net.minecraft;

public abstract class class_3887<T extends class_1297, M extends class_583<T>> {
    private final class_3883<T, M> context;

    public class_3887(class_3883<T, M> context) {
        this.context = context;
    }

    public M method_17165() { return this.context.method_4038(); }  // getContextModel

    public abstract void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, T entity,
                                     float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch);  // render

    protected static <T extends class_1309> void method_23199(class_583<T> model, class_2960 texture, class_4587 matrices,
                                                             class_4597 vertexConsumers, int light, T entity, int color) {  // renderModel
        class_4588 vertexConsumer = vertexConsumers.getBuffer(class_1921.method_23578(texture));
        // Fixed overlay here; Minecraft takes it from the entity, so the hurt tint is lost.
        model.method_2828(matrices, vertexConsumer, light, class_4608.field_21444, color);
    }
}
