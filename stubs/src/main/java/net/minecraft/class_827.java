// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): BlockEntityRenderer. A plain
// host type written from the mod's calls.
package net.minecraft;

public interface class_827<T extends class_2586> {
    void method_3569(T entity, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay);  // render
}
