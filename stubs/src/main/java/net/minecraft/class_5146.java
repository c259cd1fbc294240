// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/Saddleable
public interface class_5146 {
    void method_6576(class_1799 arg0, class_3419 arg1);  // saddle
    boolean method_6725();  // isSaddled
    boolean method_6765();  // canBeSaddled
}
