// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: registry/RegistryEntryLookup
public interface class_7871<T> {
    class_6880.class_6883<T> method_46747(class_5321<T> arg0);  // getOrThrow
}
