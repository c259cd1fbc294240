// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/Leashable
public interface class_9817 {
    class_1297 method_60952();  // getLeashHolder
    default boolean method_60953() { return method_60952() != null; }  // isLeashed
    void method_60970();  // detachLeash
}
