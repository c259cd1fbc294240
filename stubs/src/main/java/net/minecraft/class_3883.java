// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): FeatureRendererContext, what a
// feature renderer reads from its entity renderer: the model and the texture. A plain host type
// written from the mod's calls.
package net.minecraft;

public interface class_3883<T extends class_1297, M extends class_583<T>> {
    M method_4038();  // getModel

    class_2960 method_3931(T entity);  // getTexture
}
