// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: screen/Property: one int a screen handler keeps.
public class class_3915 {
    private int value;

    public static class_3915 create() { return new class_3915(); }
    public int get() { return value; }
    public void method_17404(int arg0) { value = arg0; }  // set
}
