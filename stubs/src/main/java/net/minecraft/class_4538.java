// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/WorldView
public interface class_4538 extends class_1920, class_1941, class_8235 {
    class_6880<class_1959> method_23753(class_2338 arg0);  // getBiome
    class_5455 method_30349();  // getRegistryManager
    boolean method_8608();  // isClient
    int method_8624(class_2902.class_2903 arg0, int arg1, int arg2);  // getTopY(heightmap, x, z)

    /**
     * Always 15 here; the game reads real light.
     */
    default int method_22339(class_2338 arg0) { return 15; }  // getLightLevel (full light)
    default boolean method_22347(class_2338 arg0) { return method_8320(arg0).method_26215(); }  // isAir
    default boolean method_8393(int arg0, int arg1) { return true; }  // isChunkLoaded
    default int method_8615() { return 63; }  // getSeaLevel
}
