// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): BlockRenderManager. A plain
// host class written from the mod's calls; rendering draws nothing.
package net.minecraft;

public class class_776 {
    public void method_3353(class_2680 state, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) { }  // renderBlockAsEntity
}
