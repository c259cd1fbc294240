/*
 * Registers a loot function type named "agob:random_clothing_fabric" with its codec in a game
 * registry when the class loads.
 */
package trep.got.registry;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5339;
import net.minecraft.class_7923;

import trep.got.tailor.RandomClothingFabricLootFunction;

public final class GotLootFunctions {
    public static final class_5339<RandomClothingFabricLootFunction> RANDOM_CLOTHING_FABRIC = class_2378.method_10230(
            class_7923.field_41134,
            class_2960.method_60655("agob", "random_clothing_fabric"),
            new class_5339<>(RandomClothingFabricLootFunction.CODEC)
    );

    private GotLootFunctions() {
    }

    /**
     * This is empty on purpose: calling it loads the class, and loading the class runs the
     * registration above.
     */
    public static void initialize() {
    }
}
