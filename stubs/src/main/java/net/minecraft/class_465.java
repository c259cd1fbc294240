// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): HandledScreen, a screen over a
// screen handler; keeps the handler, the background size and its origin, centred by init. A plain
// host class written from the mod's calls; rendering draws nothing.
package net.minecraft;

/**
 * Centres the background in init and draws both titles translated to that origin.
 */
public abstract class class_465<T extends class_1703> extends class_437 {
    protected int field_2792 = 176;  // backgroundWidth
    protected int field_2779 = 166;  // backgroundHeight
    protected int field_25267;  // titleX
    protected int field_25268;  // titleY
    protected int field_25269;  // playerInventoryTitleX
    protected int field_25270;  // playerInventoryTitleY
    protected int field_2776;  // x
    protected int field_2800;  // y
    protected final T field_2797;  // handler
    protected final class_2561 field_29347;  // playerInventoryTitle

    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
        this.field_29347 = class_2561.method_43471("container.inventory");
        this.field_25267 = 8;
        this.field_25268 = 6;
        this.field_25269 = 8;
        this.field_25270 = this.field_2779 - 94;
    }

    @Override
    protected void method_25426() {  // init
        this.field_2776 = (this.field_22789 - this.field_2792) / 2;
        this.field_2800 = (this.field_22790 - this.field_2779) / 2;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {  // renderBackground
        super.method_25420(context, mouseX, mouseY, delta);
        this.method_2389(context, delta, mouseX, mouseY);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {  // render
        // Draws no slots, items or cursor stack here, unlike Minecraft.
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51448().method_22903();
        context.method_51448().method_46416((float) this.field_2776, (float) this.field_2800, 0.0F);
        this.method_2388(context, mouseX, mouseY);
        context.method_51448().method_22909();
    }

    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);  // drawBackground

    protected void method_2388(class_332 context, int mouseX, int mouseY) {  // drawForeground
        context.method_51439(this.field_22793, this.field_22785, this.field_25267, this.field_25268, 0x404040, false);
        context.method_51439(this.field_22793, this.field_29347, this.field_25269, this.field_25270, 0x404040, false);
    }

    /**
     * Empty here, while Minecraft draws the hovered slot's item tooltip.
     */
    protected void method_2380(class_332 context, int mouseX, int mouseY) { }  // drawMouseoverTooltip

    protected boolean method_2381(double mouseX, double mouseY, int left, int top, int button) {  // isClickOutsideBounds
        return mouseX < left || mouseY < top || mouseX >= left + this.field_2792 || mouseY >= top + this.field_2779;
    }

    @Override
    public void method_25393() {  // tick
        // Ticks unconditionally here, unlike Minecraft, which closes the screen instead when the
        // player is dead or removed.
        this.method_37432();
    }

    protected void method_37432() { }  // handledScreenTick

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {  // mouseDragged
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {  // mouseReleased
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25421() { return false; }  // shouldPause
}
