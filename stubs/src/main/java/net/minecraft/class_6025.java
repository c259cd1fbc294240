// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/Tameable
public interface class_6025 {
    java.util.UUID method_6139();  // getOwnerUuid
    class_1924 method_48926();  // getWorld
}
