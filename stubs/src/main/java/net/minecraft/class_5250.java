// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

// yarn: text/MutableText
public class class_5250 implements class_2561 {
    // Literal content.
    record Literal(String string) implements class_7417 {
        @Override public String toString() { return string; }
    }

    private final class_7417 content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(class_7417 content) {
        this.content = content;
    }

    public class_7417 method_10851() { return content; }  // getContent

    public class_5250 method_10852(class_2561 arg0) { siblings.add(arg0); return this; }  // append
    public class_5250 method_27693(String arg0) { return method_10852(class_2561.method_43470(arg0)); }  // append
    public class_5250 method_10862(class_2583 arg0) { style = arg0; return this; }  // setStyle
    public class_5250 method_27694(UnaryOperator<class_2583> arg0) { style = arg0.apply(style); return this; }  // styled
    public class_5250 method_27692(class_124 arg0) { style = style.method_10977(arg0); return this; }  // formatted

    public class_5250 method_27695(class_124... arg0) {  // formatted
        for (class_124 f : arg0) method_27692(f);
        return this;
    }

    public class_5250 method_54663(int arg0) { style = style.rgb(arg0); return this; }  // withColor

    public class_5250 method_27661() {  // copy
        class_5250 copy = new class_5250(content);
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    /**
     * The returned text holds only the plain string, read back through toString, unlike the game's
     * ordered text, which is visited character by character with each one's style.
     */
    public class_5481 method_30937() {  // asOrderedText
        String s = getString();
        return new class_5481() {
            @Override public String toString() { return s; }
        };
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(content.toString());
        for (class_2561 t : siblings) b.append(t.getString());
        return b.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 t && t.content.equals(content) && t.siblings.equals(siblings) && t.style.equals(style);
    }

    @Override
    public int hashCode() { return content.hashCode() * 31 + siblings.hashCode(); }

    @Override
    public String toString() { return getString(); }
}
