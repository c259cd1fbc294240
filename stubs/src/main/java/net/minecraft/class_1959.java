// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

// yarn: world/biome/Biome (the stand-in keeps no climate or effects: biomes are registry entries)
public class class_1959 {
    static final class_6880<class_1959> PLAINS = new class_6880.class_6883<>(class_5321.method_29179(class_7924.field_41236, class_2960.method_60656("plains")), new class_1959());

    // An entry of the biome registry, by id.
    public static final Codec<class_6880<class_1959>> field_24677 = class_2960.field_25139.comapFlatMap(  // REGISTRY_CODEC
            id -> {
                class_7923.SimpleRegistry<class_1959> biomes = class_7923.getOrCreate(class_7924.field_41236);
                return biomes.method_10250(id) ? DataResult.success(biomes.method_46747(class_5321.method_29179(class_7924.field_41236, id)))
                        : DataResult.error(() -> "Unknown biome " + id);
            },
            entry -> entry.method_40230().map(class_5321::method_29177).orElse(class_2960.method_60656("plains")));
}
