// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: text/StringVisitable (a text's plain string: getString, from Brigadier's Message)
public interface class_5348 {
    String getString();
}
