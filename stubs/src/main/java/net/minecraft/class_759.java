// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): HeldItemRenderer; the first
// person hand hands its stack to renderItem. A plain host class written from the mod's calls;
// rendering draws nothing.
package net.minecraft;

public class class_759 {
    private final class_918 itemRenderer;

    public class_759(class_918 itemRenderer) {
        this.itemRenderer = itemRenderer;
    }

    public void method_3233(class_1309 entity, class_1799 stack, class_811 renderMode, boolean leftHanded, class_4587 matrices, class_4597 vertexConsumers, int light) { }  // renderItem

    private void method_3228(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress, class_1799 item, float equipProgress,
                             class_4587 matrices, class_4597 vertexConsumers, int light) {  // renderFirstPersonItem
        if (item.method_7960()) {
            return;
        }
        matrices.method_22903();
        // Unlike the game, swing and equip progress move nothing.
        this.method_3233(player, item, class_811.field_4319, hand != class_1268.field_5808, matrices, vertexConsumers, light);
        matrices.method_22909();
    }
}
