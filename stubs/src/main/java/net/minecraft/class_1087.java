// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): BakedModel, a ready item or
// block model; the stand-in's models hold nothing. A plain host type written from the mod's calls.
package net.minecraft;

public interface class_1087 {
}
