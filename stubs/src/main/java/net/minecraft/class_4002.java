// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

public interface class_4002 {
    class_1058 method_18139(class_5819 arg0);  // getSprite
}
