// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/ServerWorldAccess
public interface class_5425 extends class_1936 {
    class_3218 method_8410();  // toServerWorld
}
