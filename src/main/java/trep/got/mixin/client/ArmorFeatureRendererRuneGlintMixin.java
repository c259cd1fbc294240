/*
 * Brackets each call to method_4169 of class_970 with a push and a clear on RuneGlintTextures.
 * While the original body runs, the stack that the entity holds in the given slot is available as
 * the current stack. The HEAD hook reads and pushes that stack, and the RETURN hook clears it, so
 * the two must stay paired on the same method.
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_572;
import net.minecraft.class_970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import trep.got.client.render.item.RuneGlintTextures;

@Environment(EnvType.CLIENT)
@Mixin(class_970.class)
abstract class ArmorFeatureRendererRuneGlintMixin<T extends class_1309, M extends class_572<T>, A extends class_572<T>> {
    /**
     * Runs before the original body, so anything drawn inside method_4169 can see the stack for
     * this slot.
     */
    @Inject(
            method = "method_4169",
            at = @At("HEAD")
    )
    private void got$pushRuneArmorStack(
            class_4587 matrices,
            class_4597 vertexConsumers,
            T entity,
            class_1304 slot,
            int light,
            A model,
            CallbackInfo ci
    ) {
        // method_6118 is asked for the stack in the slot being handled by this call, not for any
        // fixed slot.
        class_1799 stack = entity.method_6118(slot);
        RuneGlintTextures.pushCurrentStack(stack);
    }

    /**
     * Runs at each return of method_4169, so the pushed stack does not stay current after this
     * slot's call ends.
     */
    @Inject(
            method = "method_4169",
            at = @At("RETURN")
    )
    private void got$clearRuneArmorStack(
            class_4587 matrices,
            class_4597 vertexConsumers,
            T entity,
            class_1304 slot,
            int light,
            A model,
            CallbackInfo ci
    ) {
        RuneGlintTextures.clearCurrentStack();
    }
}
