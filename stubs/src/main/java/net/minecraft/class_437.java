// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): Screen. The client
// (class_310.method_1507) gives it the client, a fixed window size and the text renderer, then
// runs its init; it keeps its child elements and hands mouse and key input to them. A plain host
// class written from the mod's calls; rendering draws nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 implements class_364, class_4068 {
    protected final class_2561 field_22785;  // title
    protected class_310 field_22787;  // client
    public int field_22789;  // width
    public int field_22790;  // height
    protected class_327 field_22793;  // textRenderer
    final List<class_364> children = new ArrayList<>();
    final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Called by the client when it shows this screen: fixed size, children rebuilt by init. */
    void open(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        this.children.clear();
        this.drawables.clear();
        this.focused = null;
        this.method_25426();
    }

    protected void method_25426() { }  // init

    public void method_25393() { }  // tick

    public void method_25432() { }  // removed

    public void method_25419() {  // close
        if (this.field_22787 != null) {
            this.field_22787.method_1507(null);
        }
    }

    public boolean method_25421() { return true; }  // shouldPause

    public boolean method_25422() { return true; }  // shouldCloseOnEsc

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) { }  // renderBackground

    protected void method_57734(float delta) { }  // applyBlur

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {  // render
        this.method_25420(context, mouseX, mouseY, delta);
        for (class_4068 drawable : List.copyOf(this.drawables)) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    protected <T extends class_364 & class_4068> T method_37063(T element) {  // addDrawableChild
        this.drawables.add(element);
        this.children.add(element);
        return element;
    }

    protected <T extends class_364> T method_25429(T element) {  // addSelectableChild
        this.children.add(element);
        return element;
    }

    protected void method_48265(class_364 element) {  // setInitialFocus
        this.setFocusedChild(element);
    }

    public static boolean method_25442() { return false; }  // hasShiftDown

    private void setFocusedChild(class_364 element) {
        if (this.focused != null && this.focused != element) {
            this.focused.method_25365(false);
        }
        this.focused = element;
        if (element != null) {
            element.method_25365(true);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {  // mouseClicked
        for (class_364 child : List.copyOf(this.children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                this.setFocusedChild(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {  // mouseReleased
        for (class_364 child : List.copyOf(this.children)) {
            if (child.method_25406(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {  // mouseDragged
        return this.focused != null && this.focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {  // mouseScrolled
        for (class_364 child : List.copyOf(this.children)) {
            if (child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {  // keyPressed
        // Escape (256) closes the screen when it allows it; other keys go to the focused child.
        if (keyCode == 256 && this.method_25422()) {
            this.method_25419();
            return true;
        }
        return this.focused != null && this.focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {  // charTyped
        return this.focused != null && this.focused.method_25400(chr, modifiers);
    }
}
