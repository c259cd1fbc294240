/*
 * Registers the map biome source codec under agob:map. The registration runs in the static field
 * initializer when the class is first loaded.
 */
package trep.got.world.gen;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1966;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class MapBiomeSourceTypes {
    public static final MapCodec<? extends class_1966> MAP = class_2378.method_10230(
            class_7923.field_41156,
            class_2960.method_60655("agob", "map"),
            MapBiomeSource.CODEC
    );

    private MapBiomeSourceTypes() {
    }

    /**
     * The body is empty. Calling it loads the class and so runs the static registration above.
     */
    public static void initialize() {
    }
}
