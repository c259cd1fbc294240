// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.mojang.serialization.MapCodec;

// yarn: loot/function/LootFunctionType
public record class_5339<T extends class_117>(MapCodec<T> codec) {
}
