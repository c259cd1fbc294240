// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.stream.Stream;

// yarn: world/biome/source/BiomeSource
public abstract class class_1966 implements class_6780 {
    // A biome source by its "type" (a key of the biome source registry).
    public static final Codec<class_1966> field_24713 = class_7923.dispatch(class_7923.field_41156, class_1966::method_28442);  // CODEC

    protected abstract MapCodec<? extends class_1966> method_28442();  // getCodec
    protected abstract Stream<class_6880<class_1959>> method_49494();  // biomeStream

    /**
     * A fresh stream each call; Minecraft returns a cached set.
     */
    public Stream<class_6880<class_1959>> getBiomes() { return method_49494(); }
}
