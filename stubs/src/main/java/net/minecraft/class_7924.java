// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.mojang.serialization.MapCodec;

// yarn: registry/RegistryKeys
public class class_7924 {
    public static final class_5321<class_2378<class_2248>> field_41254 = of("block");  // BLOCK
    public static final class_5321<class_2378<class_1792>> field_41197 = of("item");  // ITEM
    public static final class_5321<class_2378<class_1299<?>>> ENTITY_TYPE = of("entity_type");
    public static final class_5321<class_2378<class_1937>> field_41223 = of("dimension");  // WORLD
    public static final class_5321<class_2378<class_5363>> field_41224 = of("dimension");  // DIMENSION
    public static final class_5321<class_2378<class_2874>> field_41241 = of("dimension_type");  // DIMENSION_TYPE
    public static final class_5321<class_2378<class_1959>> field_41236 = of("worldgen/biome");  // BIOME
    public static final class_5321<class_2378<class_6796>> field_41245 = of("worldgen/placed_feature");  // PLACED_FEATURE
    public static final class_5321<class_2378<class_2582>> field_41252 = of("banner_pattern");  // BANNER_PATTERN
    public static final class_5321<class_2378<class_1887>> field_41265 = of("enchantment");  // ENCHANTMENT
    /**
     * The path here is "item_group", while the game names this registry "creative_mode_tab".
     */
    public static final class_5321<class_2378<class_1761>> field_44688 = of("item_group");  // ITEM_GROUP
    public static final class_5321<class_2378<class_5339<?>>> LOOT_FUNCTION_TYPE = of("loot_function_type");
    public static final class_5321<class_2378<MapCodec<? extends class_1966>>> BIOME_SOURCE = of("worldgen/biome_source");
    public static final class_5321<class_2378<MapCodec<? extends class_2794>>> CHUNK_GENERATOR = of("worldgen/chunk_generator");
    public static final class_5321<class_2378<class_3414>> SOUND_EVENT = of("sound_event");
    public static final class_5321<class_2378<class_2394>> PARTICLE_TYPE = of("particle_type");
    public static final class_5321<class_2378<class_2591<?>>> BLOCK_ENTITY_TYPE = of("block_entity_type");
    public static final class_5321<class_2378<class_3917<?>>> SCREEN_HANDLER = of("menu");
    public static final class_5321<class_2378<class_3956<?>>> RECIPE_TYPE = of("recipe_type");
    public static final class_5321<class_2378<class_1865<?>>> RECIPE_SERIALIZER = of("recipe_serializer");
    public static final class_5321<class_2378<class_1741>> ARMOR_MATERIAL = of("armor_material");

    private static <T> class_5321<class_2378<T>> of(String path) {
        return class_5321.ofRegistry(class_2960.method_60656(path));
    }
}
