// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: registry/DefaultedRegistry: get and getId answer the default entry for unknown ids/values.
public interface class_7922<T> extends class_2378<T> {
}
