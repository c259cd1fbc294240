/*
 * Registers one simple particle type, "agob:dragon_fire", in the field_41180 registry when the
 * class loads; calling the empty initialize forces that loading.
 */
package trep.got.registry;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.class_2378;
import net.minecraft.class_2400;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class GotParticles {
    public static final class_2400 DRAGON_FIRE = class_2378.method_10230(
            class_7923.field_41180,
            class_2960.method_60655("agob", "dragon_fire"),
            FabricParticleTypes.simple()
    );

    private GotParticles() {
    }

    public static void initialize() {
    }
}
