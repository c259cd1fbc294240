/*
 * Lets mod code call the non-public static method_24048 of class_1921 to build a class_4687 from a
 * name, a vertex format, a draw mode, an expected buffer size and a class_4688.
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_293;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(class_1921.class)
public interface RenderLayerAccessor {
    @Invoker("method_24048")
    static class_1921.class_4687 agob$invokeOf(
        String name,
        class_293 vertexFormat,
        class_293.class_5596 drawMode,
        int expectedBufferSize,
        class_1921.class_4688 phases
    ) {
        // Mixin replaces this body with the real call, so the AssertionError can only surface if
        // the invoker was never applied.
        throw new AssertionError();
    }
}
