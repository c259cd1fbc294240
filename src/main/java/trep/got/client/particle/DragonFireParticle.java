/*
 * A client-only particle whose Factory is registered by initialize against
 * GotParticles.DRAGON_FIRE and builds one instance per spawn, handing each the shared sprite set.
 * The constructor sets several starting fields, some randomized from field_3840, and picks a
 * sprite from that set. As the particle ages, method_18132 scales the field_17867 value down,
 * while method_3068 and method_18122 return fixed values.
 */
package trep.got.client.particle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.minecraft.class_2400;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

import trep.got.registry.GotParticles;

@Environment(EnvType.CLIENT)
public final class DragonFireParticle extends class_4003 {
    private DragonFireParticle(
            class_638 world,
            double x,
            double y,
            double z,
            double velocityX,
            double velocityY,
            double velocityZ,
            class_4002 sprites
    ) {
        super(world, x, y, z, velocityX, velocityY, velocityZ);
        field_28786 = 0.90f;
        // The random term from field_3840 is scaled by 0.55 and added to a 0.80 base, and
        // method_18132 later shrinks this value over the particle's life.
        field_17867 = 0.80f + field_3840.method_43057() * 0.55f;
        // This value is the divisor of the age fraction in method_18132, so a larger value makes
        // the shrink slower.
        field_3847 = 5 + field_3840.method_43048(3);
        field_3861 = 1.0f;
        field_3842 = 0.68f + field_3840.method_43057() * 0.18f;
        field_3859 = 0.22f + field_3840.method_43057() * 0.08f;
        field_3841 = 0.92f;
        method_18141(sprites.method_18139(field_3840));
    }

    /**
     * Binds the DRAGON_FIRE type to Factory; the constructor reference receives the sprite set
     * that every particle built by that Factory uses.
     */
    public static void initialize() {
        ParticleFactoryRegistry.getInstance().register(GotParticles.DRAGON_FIRE, Factory::new);
    }

    public float method_18132(float tickDelta) {
        // life is the elapsed fraction of field_3847, partial tick included. With field_3847 = 6,
        // field_3866 = 3 and tickDelta 0, life is 0.5, so the result is field_17867 * 0.675; at
        // life 1 it drops to 0.35 of field_17867.
        float life = (field_3866 + tickDelta) / field_3847;
        return field_17867 * (1.0f - life * 0.65f);
    }

    // Always rendered at full brightness.
    public int method_3068(float tint) {
        return 15728880;
    }

    public class_3999 method_18122() {
        return class_3999.field_17829;
    }

    @Environment(EnvType.CLIENT)
    private static final class Factory implements class_707<class_2400> {
        private final class_4002 sprites;

        private Factory(class_4002 sprites) {
            this.sprites = sprites;
        }

        @Override
        public class_703 method_3090(
                class_2400 parameters,
                class_638 world,
                double x,
                double y,
                double z,
                double velocityX,
                double velocityY,
                double velocityZ
        ) {
            return new DragonFireParticle(world, x, y, z, velocityX, velocityY, velocityZ, sprites);
        }
    }
}
