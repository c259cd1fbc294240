/*
 * Draws a banner overlay on variant shields by wrapping method_23182 inside
 * class_918.method_23179. The original call always runs first. GotShieldBannerRenderer.render then
 * draws for stacks that GotItems.isVariantShield accepts.
 */
package trep.got.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_918;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import trep.got.client.render.item.GotShieldBannerRenderer;
import trep.got.registry.GotItems;

@Environment(EnvType.CLIENT)
@Mixin(class_918.class)
public abstract class ItemRendererShieldMixin
{

    @WrapOperation(
            method = "method_23179",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_918;method_23182(Lnet/minecraft/class_1087;Lnet/minecraft/class_1799;IILnet/minecraft/class_4587;Lnet/minecraft/class_4588;)V"
            )
    )
    private void agob$renderShieldBannerOverlay(
            class_918 instance,
            class_1087 model,
            class_1799 stack,
            int light,
            int overlay,
            class_4587 matrices,
            class_4588 vertices,
            Operation<Void> original,
            @Local(argsOnly = true) class_4597 consumers)
    {
        // consumers is captured from method_23179's own arguments with @Local, because the wrapped
        // call only receives one vertex buffer. The overlay reuses the same light, overlay and
        // matrices as the base model.
        original.call(instance, model, stack, light, overlay, matrices, vertices);
        // All other stacks render exactly as before.
        if (GotItems.isVariantShield(stack))
        {
            GotShieldBannerRenderer.render(stack, matrices, consumers, light, overlay);
        }
    }
}
