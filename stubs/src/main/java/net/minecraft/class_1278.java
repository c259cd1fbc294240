// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: inventory/SidedInventory
public interface class_1278 extends class_1263 {
    int[] method_5494(class_2350 arg0);  // getAvailableSlots
    boolean method_5492(int arg0, class_1799 arg1, class_2350 arg2);  // canInsert
    boolean method_5493(int arg0, class_1799 arg1, class_2350 arg2);  // canExtract
}
