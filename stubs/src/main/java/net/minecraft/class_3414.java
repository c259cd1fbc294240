// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: sound/SoundEvent (an id; sounds play nothing here)
public class class_3414 {
    private final class_2960 id;

    private class_3414(class_2960 id) {
        this.id = id;
    }

    public static class_3414 method_47908(class_2960 arg0) { return new class_3414(arg0); }  // of

    @Override
    public String toString() { return "SoundEvent[" + id + "]"; }
}
