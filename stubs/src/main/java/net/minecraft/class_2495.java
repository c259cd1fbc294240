// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: nbt/NbtIntArray
public class class_2495 implements class_2520 {
    final int[] value;

    public class_2495(int[] value) {
        this.value = value;
    }

    public class_2520 method_10707() { return new class_2495(value.clone()); }  // copy

    @Override
    public boolean equals(Object o) { return o instanceof class_2495 a && java.util.Arrays.equals(a.value, value); }

    @Override
    public int hashCode() { return java.util.Arrays.hashCode(value); }

    /**
     * Prints with spaces, unlike the game's [I;1,2] form.
     */
    @Override
    public String toString() { return java.util.Arrays.toString(value).replace("[", "[I; "); }
}
