// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): InputUtil, its key and key
// type. There is no native window: isKeyPressed answers from the keys the keyboard stand-in
// (class_309) has seen go down and not yet up. A plain host class written from the mod's calls.
package net.minecraft;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class class_3675 {
    static final Set<Integer> PRESSED_KEYS = ConcurrentHashMap.newKeySet();

    /**
     * The window handle is ignored; Minecraft asks GLFW for the key state of that window.
     */
    public static boolean method_15987(long handle, int code) { return PRESSED_KEYS.contains(code); }  // isKeyPressed

    public static final class class_306 {  // Key
        private final class_3675.class_307 type;
        private final int code;

        class_306(class_3675.class_307 type, int code) {
            this.type = type;
            this.code = code;
        }

        public class_3675.class_307 method_1442() { return this.type; }  // getCategory

        public int method_1444() { return this.code; }  // getCode

        class_2561 getLocalizedText() {
            // Printable key codes (letters, digits, punctuation) read as their character.
            if (this.type == class_3675.class_307.field_1672) {
                return class_2561.method_43470("Button " + (this.code + 1));
            }
            return class_2561.method_43470(this.code > 32 && this.code < 127 ? String.valueOf((char) this.code) : "Key " + this.code);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof class_3675.class_306 key && key.type == this.type && key.code == this.code;
        }

        @Override
        public int hashCode() {
            return this.type.hashCode() * 31 + this.code;
        }
    }

    public enum class_307 {  // Type
        field_1668,  // KEYSYM
        field_1671,  // SCANCODE
        field_1672;  // MOUSE
    }
}
