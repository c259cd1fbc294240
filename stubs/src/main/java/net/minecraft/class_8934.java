// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: inventory/LootableInventory
public interface class_8934 extends class_1263 {
    class_1937 method_10997();  // getWorld
    class_2338 method_11016();  // getPos
    void method_11285(class_5321<class_52> arg0);  // setLootTable
}
