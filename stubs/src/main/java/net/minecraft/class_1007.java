// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): PlayerEntityRenderer, the
// renderer of client players with a wide or slim player model. A plain host class written from the
// mod's calls; rendering draws nothing.
package net.minecraft;

public class class_1007 extends class_922<class_742, class_591<class_742>> {
    public class_1007(class_5617.class_5618 context, boolean slim) {
        super(context, new class_591<>(context.method_32167(slim ? class_5602.field_27581 : class_5602.field_27577), slim), 0.5F);
    }

    @Override
    public class_2960 method_3931(class_742 player) { return player.method_52814().comp_1626(); }  // getTexture

    @Override
    public void method_4054(class_742 player, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {  // render
        super.method_4054(player, yaw, tickDelta, matrices, vertexConsumers, light);
        if (this.method_3921(player)) {
            this.method_4213(player, player.method_5477(), matrices, vertexConsumers, light, tickDelta);
        }
    }

    /** Draws the name label above the player: nothing is drawn. */
    protected void method_4213(class_742 player, class_2561 text, class_4587 matrices, class_4597 vertexConsumers, int light, float tickDelta) { }
}
