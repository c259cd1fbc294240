// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/biome/source/BiomeSupplier
public interface class_6780 {
    class_6880<class_1959> method_38109(int arg0, int arg1, int arg2, class_6544.class_6552 arg3);  // getBiome
}
