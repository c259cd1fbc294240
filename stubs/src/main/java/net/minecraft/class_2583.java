// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

// yarn: text/Style (immutable: each with* gives a new style)
public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null);  // EMPTY

    private final Integer color;
    private final Boolean italic;
    private final Boolean underline;
    private final Set<class_124> formats;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;

    private class_2583(Integer color, Boolean italic, Boolean underline, Set<class_124> formats, class_2558 clickEvent, class_2568 hoverEvent) {
        this.color = color;
        this.italic = italic;
        this.underline = underline;
        this.formats = formats;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    class_2583 rgb(int rgb) { return new class_2583(rgb, italic, underline, formats, clickEvent, hoverEvent); }

    /**
     * This stub adds the code to a set of formats and leaves the RGB color as it was, whereas the
     * real Style's withColor replaces the color with the one that code stands for.
     */
    public class_2583 method_10977(class_124 arg0) {  // withColor (a formatting code)
        Set<class_124> f = formats == null ? EnumSet.noneOf(class_124.class) : EnumSet.copyOf(formats);
        f.add(arg0);
        return new class_2583(color, italic, underline, f, clickEvent, hoverEvent);
    }

    public class_2583 method_10978(Boolean arg0) { return new class_2583(color, arg0, underline, formats, clickEvent, hoverEvent); }  // withItalic
    public class_2583 method_30938(Boolean arg0) { return new class_2583(color, italic, arg0, formats, clickEvent, hoverEvent); }  // withUnderline
    public class_2583 method_10958(class_2558 arg0) { return new class_2583(color, italic, underline, formats, arg0, hoverEvent); }  // withClickEvent
    public class_2583 method_10949(class_2568 arg0) { return new class_2583(color, italic, underline, formats, clickEvent, arg0); }  // withHoverEvent

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 s && Objects.equals(s.color, color) && Objects.equals(s.italic, italic)
                && Objects.equals(s.underline, underline) && Objects.equals(s.formats, formats)
                && Objects.equals(s.clickEvent, clickEvent) && Objects.equals(s.hoverEvent, hoverEvent);
    }

    @Override
    public int hashCode() { return Objects.hash(color, italic, underline, formats, clickEvent, hoverEvent); }
}
