// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): MerchantScreen, the trading
// screen. A plain host class written from the mod's calls; the background call draws nothing.
package net.minecraft;

public class class_492 extends class_465<class_1728> {
    private static final class_2960 TEXTURE = class_2960.method_60656("textures/gui/container/villager.png");

    public class_492(class_1728 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        // The inventory label stays at x 8; the game sets 107.
        this.field_2792 = 276;
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {  // drawBackground
        context.method_25291(TEXTURE, this.field_2776, this.field_2800, 0, 0.0F, 0.0F, this.field_2792, this.field_2779, 512, 256);
    }

    @Override
    protected void method_2388(class_332 context, int mouseX, int mouseY) {  // drawForeground
        super.method_2388(context, mouseX, mouseY);
    }
}
