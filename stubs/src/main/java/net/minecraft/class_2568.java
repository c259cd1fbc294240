// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: text/HoverEvent
public class class_2568 {
    /**
     * Compared by identity: no equals, unlike the game's.
     */
    private final class_2568.class_5247<?> action;
    private final Object value;

    public <T> class_2568(class_2568.class_5247<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    // yarn: text/HoverEvent$Action (field_24342: show a text)
    public static class class_5247<T> {
        public static final class_2568.class_5247<class_2561> field_24342 = new class_5247<>();  // SHOW_TEXT
    }
}
