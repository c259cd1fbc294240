// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: screen/ArrayPropertyDelegate
public class class_3919 implements class_3913 {
    private final int[] data;

    public class_3919(int size) {
        this.data = new int[size];
    }

    public int method_17390(int arg0) { return data[arg0]; }
    public void method_17391(int arg0, int arg1) { data[arg0] = arg1; }
    public int method_17389() { return data.length; }
}
