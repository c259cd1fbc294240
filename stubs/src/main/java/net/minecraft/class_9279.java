// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: component/type/NbtComponent: a compound kept as a copy.
public final class class_9279 {
    public static final class_9279 field_49302 = new class_9279(new class_2487());  // DEFAULT
    private final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    public static class_9279 method_57456(class_2487 arg0) { return new class_9279(arg0.method_10553()); }  // of

    public static void method_57453(class_9331<class_9279> arg0, class_1799 arg1, class_2487 arg2) {  // set
        if (arg2.method_33133()) arg1.method_57381(arg0); else arg1.method_57379(arg0, method_57456(arg2));
    }

    public boolean method_57458() { return nbt.method_33133(); }  // isEmpty
    public class_2487 method_57461() { return nbt.method_10553(); }  // copyNbt

    @Override
    public boolean equals(Object o) { return o instanceof class_9279 c && c.nbt.equals(nbt); }

    @Override
    public int hashCode() { return nbt.hashCode(); }
}
