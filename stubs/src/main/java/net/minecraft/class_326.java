// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: client/color/item/ItemColorProvider (named by Fabric's ColorProviderRegistry; added by the fabric helper)
@FunctionalInterface
public interface class_326 {
    int getColor(class_1799 stack, int tintIndex);
}
