// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): Keyboard, where key events
// come in. A press goes to the open screen, or else to the key bindings; the key's held state is
// kept for InputUtil.isKeyPressed. A plain host class written from the mod's calls.
package net.minecraft;

public class class_309 {
    private final class_310 client;

    public class_309(class_310 client) {
        this.client = client;
    }

    /** onKey: action 1 is a press, 2 a repeat, 0 a release. */
    public void method_1466(long window, int key, int scancode, int action, int modifiers) {
        if (action == 0) {
            class_3675.PRESSED_KEYS.remove(key);
        } else {
            class_3675.PRESSED_KEYS.add(key);
        }
        class_3675.class_306 boundKey = new class_3675.class_306(class_3675.class_307.field_1668, key);
        if (this.client.field_1755 != null) {
            if (action != 0) {
                this.client.field_1755.method_25404(key, scancode, modifiers);
            } else {
                class_304.onKey(boundKey, false);
            }
            return;
        }
        if (action != 2) {
            class_304.onKey(boundKey, action == 1);
        }
    }
}
