// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: registry/DynamicRegistryManager. The stand-in has one: class_7923.field_REGISTRIES, which
// answers every registry (static and dynamic) by its key.
public interface class_5455 extends class_7225.class_7874 {
}
