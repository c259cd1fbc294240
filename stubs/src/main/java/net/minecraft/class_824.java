// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): BlockEntityRenderDispatcher.
// The stand-in has no built-in block entity renderers, so it reports that it drew nothing. A plain
// host class written from the mod's calls.
package net.minecraft;

public class class_824 {
    public <E extends class_2586> boolean method_23077(E blockEntity, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {  // renderEntity
        return false;
    }
}
