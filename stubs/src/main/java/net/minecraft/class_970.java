// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ArmorFeatureRenderer, the
// worn-armour layer with its inner and outer models; render goes over the four armour slots.
// A plain host class written from the mod's calls; rendering draws nothing.
package net.minecraft;

public class class_970<T extends class_1309, M extends class_572<T>, A extends class_572<T>> extends class_3887<T, M> {
    private final A innerModel;
    private final A outerModel;
    private final class_1059 armorTrimsAtlas;

    public class_970(class_3883<T, M> context, A innerModel, A outerModel, class_1092 bakery) {
        super(context);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
        this.armorTrimsAtlas = bakery.method_24153(class_4722.field_42071);
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, T entity,
                            float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {  // render
        this.method_4169(matrices, vertexConsumers, entity, class_1304.field_6174, light, this.outerModel);
        this.method_4169(matrices, vertexConsumers, entity, class_1304.field_6172, light, this.innerModel);
        this.method_4169(matrices, vertexConsumers, entity, class_1304.field_6166, light, this.outerModel);
        this.method_4169(matrices, vertexConsumers, entity, class_1304.field_6169, light, this.outerModel);
    }

    private void method_4169(class_4587 matrices, class_4597 vertexConsumers, T entity, class_1304 armorSlot, int light, A model) { }  // renderArmor
}
