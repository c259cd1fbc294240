// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: nbt/NbtElement
public interface class_2520 {
    class_2520 method_10707();  // copy
}
