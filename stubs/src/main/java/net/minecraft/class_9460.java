// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/EquipmentHolder
public interface class_9460 {
    void method_5946(class_1304 arg0, float arg1);  // setEquipmentDropChance
}
