// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: inventory/Inventory
public interface class_1263 extends class_3829 {
    int method_5439();  // size
    boolean method_5442();  // isEmpty
    class_1799 method_5438(int arg0);  // getStack
    class_1799 method_5434(int arg0, int arg1);  // removeStack(slot, amount)
    class_1799 method_5441(int arg0);  // removeStack(slot)
    void method_5447(int arg0, class_1799 arg1);  // setStack
    void method_5431();  // markDirty
    boolean method_5443(class_1657 arg0);  // canPlayerUse

    default int method_5444() { return 64; }  // getMaxCountPerStack
    default void method_5435(class_1657 arg0) { }  // onOpen
    default void method_5432(class_1657 arg0) { }  // onClose
}
