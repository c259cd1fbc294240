// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ItemRenderer; an item is drawn
// by handing its baked model and a vertex consumer of its layer to renderBakedItemModel, which draws
// nothing. A plain host class written from the mod's calls.
package net.minecraft;

public class class_918 {
    private final class_763 field_4732 = new class_763();  // models

    public void method_23178(class_1799 stack, class_811 transformationMode, int light, int overlay, class_4587 matrices,
                             class_4597 vertexConsumers, class_1937 world, int seed) {  // renderItem
        this.method_23179(stack, transformationMode, false, matrices, vertexConsumers, light, overlay, this.field_4732.method_3308(stack));
    }

    public void method_23179(class_1799 stack, class_811 renderMode, boolean leftHanded, class_4587 matrices, class_4597 vertexConsumers,
                             int light, int overlay, class_1087 model) {  // renderItem
        if (stack.method_7960()) {
            return;
        }
        matrices.method_22903();
        class_1921 layer = class_4722.method_29382();
        class_4588 vertexConsumer = method_23181(vertexConsumers, layer, true, stack.method_7958());
        this.method_23182(model, stack, light, overlay, matrices, vertexConsumer);
        matrices.method_22909();
    }

    private void method_23182(class_1087 model, class_1799 stack, int light, int overlay, class_4587 matrices, class_4588 vertices) { }  // renderBakedItemModel

    /**
     * Solid and glint are ignored; the game adds a glint buffer when glint is true.
     */
    public static class_4588 method_23181(class_4597 vertexConsumers, class_1921 layer, boolean solid, boolean glint) {  // getItemGlintConsumer
        return vertexConsumers.getBuffer(layer);
    }

    public static class_4588 method_29711(class_4597 vertexConsumers, class_1921 layer, boolean solid, boolean glint) {  // getDirectItemGlintConsumer
        return vertexConsumers.getBuffer(layer);
    }

    public static class_4588 method_30114(class_4597 provider, class_1921 layer, class_4587.class_4665 entry) {  // getDynamicDisplayGlintConsumer
        return provider.getBuffer(layer);
    }
}
