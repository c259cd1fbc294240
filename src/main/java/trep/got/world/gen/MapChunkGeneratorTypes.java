/*
 * Registers the map terrain chunk generator codec under agob:map_terrain. The registration runs in
 * the static field initializer when the class is first loaded.
 */
package trep.got.world.gen;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_2378;
import net.minecraft.class_2794;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class MapChunkGeneratorTypes {
    public static final MapCodec<? extends class_2794> MAP_TERRAIN = class_2378.method_10230(
            class_7923.field_41157,
            class_2960.method_60655("agob", "map_terrain"),
            MapChunkGenerator.CODEC
    );

    private MapChunkGeneratorTypes() {
    }

    /**
     * The body is empty. Calling it loads the class, which triggers the static registration above.
     */
    public static void initialize() {
    }
}
