// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): SpriteProvider, the sprites of
// a particle type that a particle picks from. A plain host type written from the mod's calls.
package net.minecraft;

public interface class_4002 {
    class_1058 method_18139(class_5819 random);  // getSprite
}
