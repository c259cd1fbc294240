// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): Mouse. It keeps the cursor
// position (window pixels) and whether the cursor is locked; button and scroll events go to the
// open screen in scaled coordinates, or else button presses to the key bindings. A plain host
// class written from the mod's calls.
package net.minecraft;

public class class_312 {
    private final class_310 client;
    private double x;
    private double y;
    private boolean cursorLocked;

    public class_312(class_310 client) {
        this.client = client;
    }

    public double method_1603() { return this.x; }  // getX

    public double method_1604() { return this.y; }  // getY

    /**
     * Only sets the flag, unlike Minecraft, which also centers the cursor and closes the open
     * screen.
     */
    public void method_1612() { this.cursorLocked = true; }  // lockCursor

    public void method_1610() { this.cursorLocked = false; }  // unlockCursor

    public boolean method_1613() { return this.cursorLocked; }  // isCursorLocked

    /** onMouseButton: action 1 is a press, 0 a release. */
    public void method_1601(long window, int button, int action, int mods) {
        class_437 screen = this.client.field_1755;
        if (screen == null) {
            class_304.onKey(new class_3675.class_306(class_3675.class_307.field_1672, button), action == 1);
            return;
        }
        double scaledX = this.scaledX();
        double scaledY = this.scaledY();
        if (action == 1) {
            screen.method_25402(scaledX, scaledY, button);
        } else {
            screen.method_25406(scaledX, scaledY, button);
        }
    }

    /** onMouseScroll. */
    public void method_1598(long window, double horizontal, double vertical) {
        class_437 screen = this.client.field_1755;
        if (screen != null) {
            screen.method_25401(this.scaledX(), this.scaledY(), horizontal, vertical);
        }
    }

    private double scaledX() {
        class_1041 window = this.client.method_22683();
        return this.x * window.method_4486() / window.method_4480();
    }

    private double scaledY() {
        class_1041 window = this.client.method_22683();
        return this.y * window.method_4502() / window.method_4507();
    }
}
