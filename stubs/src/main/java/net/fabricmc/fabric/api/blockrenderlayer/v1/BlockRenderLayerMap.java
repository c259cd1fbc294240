// Stand-in for Fabric API (net.fabricmc.fabric): written from the mod's calls.
package net.fabricmc.fabric.api.blockrenderlayer.v1;

import net.minecraft.class_1921;
import net.minecraft.class_2248;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The render layer of blocks that do not use the solid one. */
public interface BlockRenderLayerMap {
    BlockRenderLayerMap INSTANCE = new BlockRenderLayerMap() {
        private final Map<class_2248, class_1921> layers = new ConcurrentHashMap<>();

        @Override
        public void putBlock(class_2248 block, class_1921 renderLayer) {
            // Only kept here; Fabric API also sets the game's layer.
            layers.put(block, renderLayer);
        }

        @Override
        public class_1921 getBlockLayer(class_2248 block) {
            return layers.get(block);
        }
    };

    void putBlock(class_2248 block, class_1921 renderLayer);

    default void putBlocks(class_1921 renderLayer, class_2248... blocks) {
        for (class_2248 block : blocks) {
            putBlock(block, renderLayer);
        }
    }

    /** The layer put for the block, or null. */
    class_1921 getBlockLayer(class_2248 block);
}
