// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: block/BlockEntityProvider
public interface class_2343 {
    class_2586 method_10123(class_2338 arg0, class_2680 arg1);  // createBlockEntity

    default <T extends class_2586> class_5558<T> method_31645(class_1937 arg0, class_2680 arg1, class_2591<T> arg2) { return null; }  // getTicker
}
