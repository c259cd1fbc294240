// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): LivingEntityRenderer; keeps its
// model and feature renderers. render poses the model from the entity and hands it and the features
// their vertex consumers, which draw nothing. A plain host class written from the mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T> implements class_3883<T, M> {
    protected M field_4737;  // model
    protected final List<class_3887<T, M>> features = new ArrayList<>();

    public class_922(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context);
        this.field_4737 = model;
        this.field_4673 = shadowRadius;
    }

    protected final boolean method_4046(class_3887<T, M> feature) { return this.features.add(feature); }  // addFeature

    @Override
    public M method_4038() { return this.field_4737; }  // getModel

    @Override
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {  // render
        this.method_4054(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    public void method_4054(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {  // render
        matrices.method_22903();
        this.method_4042(entity, matrices, tickDelta);
        float animationProgress = entity.field_6012 + tickDelta;
        this.field_4737.method_2816(entity, 0.0F, 0.0F, tickDelta);
        // In this stub, limb angle, limb distance, head yaw and head pitch are always zero, and
        // the overlay is fixed; Minecraft takes these from the entity's limb animator, head
        // rotation and hurt state.
        this.field_4737.method_2819(entity, 0.0F, 0.0F, animationProgress, 0.0F, 0.0F);
        class_1921 layer = this.method_24302(entity, true, false, false);
        if (layer != null) {
            this.field_4737.method_2828(matrices, vertexConsumers.getBuffer(layer), light, class_4608.field_21444, -1);
        }
        for (class_3887<T, M> feature : this.features) {
            feature.method_4199(matrices, vertexConsumers, light, entity, 0.0F, 0.0F, tickDelta, animationProgress, 0.0F, 0.0F);
        }
        matrices.method_22909();
    }

    protected class_1921 method_24302(T entity, boolean showBody, boolean translucent, boolean showOutline) {  // getRenderLayer
        class_2960 texture = this.method_3931(entity);
        if (translucent) {
            return class_1921.method_23580(texture);
        }
        return showBody ? this.field_4737.method_23500(texture) : null;
    }

    protected void method_4042(T entity, class_4587 matrices, float amount) { }  // scale

    @Override
    protected boolean method_3921(T entity) { return this.method_4055(entity); }  // hasLabel

    /**
     * This stub always answers false, unlike Minecraft, which checks whether the entity's name
     * should be shown.
     */
    protected boolean method_4055(T entity) { return false; }  // hasLabel
}
