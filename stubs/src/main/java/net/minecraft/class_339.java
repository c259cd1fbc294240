// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ClickableWidget; keeps its
// position, size, message, tooltip and focus. A plain host class written from the mod's calls;
// rendering draws nothing.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_8021 {
    public boolean field_22763 = true;  // active
    public boolean field_22764 = true;  // visible
    private int x;
    private int y;
    protected int width;
    protected int height;
    private class_2561 message;
    private class_7919 tooltip;
    private boolean focused;
    private boolean hovered;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {  // render
        if (!this.field_22764) {
            return;
        }
        // Hover is set from the widget bounds alone. The game also requires the point to lie
        // inside the current scissor area, and after drawing it shows the tooltip given to
        // method_47400, which this stub only stores.
        this.hovered = this.isInside(mouseX, mouseY);
        this.method_48579(context, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);  // renderWidget

    public boolean method_25367() { return this.hovered || this.focused; }  // isSelected

    public boolean method_49606() { return this.hovered; }  // isHovered

    public void method_47400(class_7919 tooltip) { this.tooltip = tooltip; }  // setTooltip

    @Override
    public void method_25365(boolean focused) { this.focused = focused; }  // setFocused

    @Override
    public int method_46426() { return this.x; }  // getX

    @Override
    public int method_46427() { return this.y; }  // getY

    @Override
    public void method_48229(int x, int y) {  // setPosition
        this.x = x;
        this.y = y;
    }

    boolean isInside(double mouseX, double mouseY) {
        return mouseX >= this.x && mouseY >= this.y && mouseX < this.x + this.width && mouseY < this.y + this.height;
    }

    boolean isFocused() {
        return this.focused;
    }
}
