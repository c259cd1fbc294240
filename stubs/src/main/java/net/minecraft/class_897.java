// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): EntityRenderer, what draws one
// kind of entity; keeps its context and shadow radius. A plain host class written from the mod's
// calls; rendering draws nothing.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected final class_898 dispatcher;
    protected float field_4673;  // shadowRadius

    protected class_897(class_5617.class_5618 context) {
        this.dispatcher = context.method_32166();
    }

    /**
     * Always true; the game culls against the frustum.
     */
    public boolean method_3933(T entity, class_4604 frustum, double x, double y, double z) { return true; }  // shouldRender

    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) { }  // render

    protected boolean method_3921(T entity) { return false; }  // hasLabel

    public abstract class_2960 method_3931(T entity);  // getTexture
}
