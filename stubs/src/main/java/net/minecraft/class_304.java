// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): KeyBinding. Every binding made
// is kept in one list; the keyboard stand-in (class_309) marks the bindings of a pressed key pressed
// and counts the press for wasPressed. A plain host class written from the mod's calls.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
    static final List<class_304> ALL = new CopyOnWriteArrayList<>();

    private final String translationKey;
    private final String category;
    private class_3675.class_306 field_1655;  // boundKey
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.category = category;
        this.field_1655 = new class_3675.class_306(type, code);
        ALL.add(this);
    }

    /** Called by the keyboard and mouse stand-ins for a key press or release. */
    static void onKey(class_3675.class_306 key, boolean down) {
        // Every binding on this key reacts, unlike Minecraft, whose key map holds one binding per
        // key.
        for (class_304 binding : ALL) {
            if (binding.field_1655.equals(key)) {
                binding.pressed = down;
                if (down) {
                    binding.timesPressed++;
                }
            }
        }
    }

    public boolean method_1415() { return this.field_1655.method_1444() == -1; }  // isUnbound

    public boolean method_1417(int keyCode, int scanCode) {  // matchesKey
        return keyCode == -1
            ? this.field_1655.method_1442() == class_3675.class_307.field_1671 && this.field_1655.method_1444() == scanCode
            : this.field_1655.method_1442() == class_3675.class_307.field_1668 && this.field_1655.method_1444() == keyCode;
    }

    public boolean method_1434() { return this.pressed; }  // isPressed

    public boolean method_1436() {  // wasPressed
        if (this.timesPressed == 0) {
            return false;
        }
        this.timesPressed--;
        return true;
    }

    public void method_23481(boolean pressed) { this.pressed = pressed; }  // setPressed

    public class_2561 method_16007() { return this.field_1655.getLocalizedText(); }  // getBoundKeyLocalizedText
}
