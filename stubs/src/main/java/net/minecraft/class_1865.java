// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.mojang.serialization.MapCodec;

// yarn: recipe/RecipeSerializer
public interface class_1865<T extends class_1860<?>> {
    MapCodec<T> method_53736();  // codec
    class_9139<class_9129, T> method_56104();  // packetCodec
}
