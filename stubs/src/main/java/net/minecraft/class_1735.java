// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: screen/slot/Slot: one index of an inventory shown at x, y.
public class class_1735 {
    public final class_1263 inventory;
    private final int index;
    public int id;
    public final int field_7873;  // x
    public final int field_7872;  // y

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.inventory = inventory;
        this.index = index;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    public int getIndex() { return index; }
    public class_1799 method_7677() { return inventory.method_5438(index); }  // getStack
    public boolean method_7681() { return !method_7677().method_7960(); }  // hasStack
    public void method_7673(class_1799 arg0) { inventory.method_5447(index, arg0); method_7668(); }  // setStackNoCallbacks
    public void method_53512(class_1799 arg0) { method_7673(arg0); }  // setStack
    public void method_7668() { inventory.method_5431(); }  // markDirty
    public boolean method_7680(class_1799 arg0) { return true; }  // canInsert
    public void method_7667(class_1657 arg0, class_1799 arg1) { method_7668(); }  // onTakeItem
    public void method_7670(class_1799 arg0, class_1799 arg1) { }  // onQuickTransfer
    public int getMaxItemCount(class_1799 stack) { return Math.min(inventory.method_5444(), stack.method_7914()); }

    public class_1799 takeStack(int amount) { return inventory.method_5434(index, amount); }
}
