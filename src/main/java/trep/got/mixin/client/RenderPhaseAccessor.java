/*
 * Gives read access to thirteen static fields of class_4668. Five are of type class_5942, two of
 * class_4684, and one each of class_4685, class_4686, class_4671, class_4672, class_4675 and
 * class_4678. Each getter names its field in @Accessor. Mixin replaces every body with a read of
 * that field, so the AssertionError bodies are never reached once the interface is applied.
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4668;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_4668.class)
public interface RenderPhaseAccessor {
    /**
     * Static interface methods need a body to compile, which is why each one throws instead of
     * being abstract.
     */
    @Accessor("field_29420")
    static class_4668.class_5942 agob$getArmorEntityGlintProgram() {
        throw new AssertionError();
    }

    @Accessor("field_29421")
    static class_4668.class_5942 agob$getTranslucentGlintProgram() {
        throw new AssertionError();
    }

    @Accessor("field_29422")
    static class_4668.class_5942 agob$getGlintProgram() {
        throw new AssertionError();
    }

    @Accessor("field_29424")
    static class_4668.class_5942 agob$getEntityGlintProgram() {
        throw new AssertionError();
    }

    @Accessor("field_29425")
    static class_4668.class_5942 agob$getDirectEntityGlintProgram() {
        throw new AssertionError();
    }

    @Accessor("field_21368")
    static class_4668.class_4685 agob$getGlintTransparency() {
        throw new AssertionError();
    }

    @Accessor("field_21381")
    static class_4668.class_4684 agob$getGlintTexturing() {
        throw new AssertionError();
    }

    @Accessor("field_21382")
    static class_4668.class_4684 agob$getEntityGlintTexturing() {
        throw new AssertionError();
    }

    @Accessor("field_21350")
    static class_4668.class_4686 agob$getColorMask() {
        throw new AssertionError();
    }

    @Accessor("field_21345")
    static class_4668.class_4671 agob$getDisableCulling() {
        throw new AssertionError();
    }

    @Accessor("field_21347")
    static class_4668.class_4672 agob$getEqualDepthTest() {
        throw new AssertionError();
    }

    @Accessor("field_22241")
    static class_4668.class_4675 agob$getViewOffsetZLayering() {
        throw new AssertionError();
    }

    @Accessor("field_25643")
    static class_4668.class_4678 agob$getItemEntityTarget() {
        throw new AssertionError();
    }
}
