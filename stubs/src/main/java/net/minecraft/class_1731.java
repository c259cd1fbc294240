// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: inventory/CraftingResultInventory (one slot)
public class class_1731 implements class_1263 {
    private class_1799 stack = class_1799.field_8037;

    public int method_5439() { return 1; }
    public boolean method_5442() { return stack.method_7960(); }
    public class_1799 method_5438(int arg0) { return stack; }
    public class_1799 method_5434(int arg0, int arg1) { return method_5441(arg0); }
    public class_1799 method_5441(int arg0) { class_1799 s = stack; stack = class_1799.field_8037; return s; }
    public void method_5447(int arg0, class_1799 arg1) { stack = arg1; }
    public void method_5431() { }
    public boolean method_5443(class_1657 arg0) { return true; }
    public void method_5448() { stack = class_1799.field_8037; }
}
