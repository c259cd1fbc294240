// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: screen/NamedScreenHandlerFactory
public interface class_3908 extends class_1270 {
    class_2561 method_5476();  // getDisplayName
}
