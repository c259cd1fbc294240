// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: nbt/NbtString
public class class_2519 implements class_2520 {
    final String value;

    private class_2519(String value) {
        this.value = value;
    }

    public static class_2519 method_23256(String arg0) { return new class_2519(arg0); }  // of

    public class_2520 method_10707() { return this; }  // copy

    @Override
    public boolean equals(Object o) { return o instanceof class_2519 s && s.value.equals(value); }

    @Override
    public int hashCode() { return value.hashCode(); }

    /**
     * Only double quotes are escaped; the game also escapes backslashes.
     */
    @Override
    public String toString() { return '"' + value.replace("\"", "\\\"") + '"'; }
}
