// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/Shearable
public interface class_5147 {
    void method_6636(class_3419 arg0);  // sheared
    boolean method_27072();  // isShearable
}
