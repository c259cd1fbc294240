// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): HeldItemFeatureRenderer, the
// held-item layer; renderItem hands the stack to the held item renderer. A plain host class written
// from the mod's calls; rendering draws nothing.
package net.minecraft;

public class class_989<T extends class_1309, M extends class_583<T>> extends class_3887<T, M> {
    private final class_759 heldItemRenderer;

    public class_989(class_3883<T, M> context, class_759 heldItemRenderer) {
        super(context);
        this.heldItemRenderer = heldItemRenderer;
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, T entity,
                            float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) { }  // render

    protected void method_4192(class_1309 entity, class_1799 stack, class_811 transformationMode, class_1306 arm, class_4587 matrices, class_4597 vertexConsumers, int light) {  // renderItem
        if (stack.method_7960()) {
            return;
        }
        matrices.method_22903();
        // Unlike the game, the stack is not moved to the arm or rotated before it is drawn.
        this.heldItemRenderer.method_3233(entity, stack, transformationMode, arm == class_1306.field_6182, matrices, vertexConsumers, light);
        matrices.method_22909();
    }
}
