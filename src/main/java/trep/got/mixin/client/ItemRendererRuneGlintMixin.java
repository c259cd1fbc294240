/*
 * Lets item glint use a rune texture for stacks that RuneGlintTextures reports as having one.
 * method_23179 publishes the stack it renders to RuneGlintTextures at its start and clears it on
 * return. That lets three static buffer-selection hooks, which do not receive the stack, ask
 * hasCurrentRuneGlint(). When it answers true, each hook cancels the original and returns
 * RuneGlintTextures.unionWithRuneGlint over the layer's own buffer, with a RuneGlintLayerType
 * chosen from the hook and its flags.
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4722;
import net.minecraft.class_811;
import net.minecraft.class_918;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import trep.got.client.render.item.RuneGlintTextures;

@Environment(EnvType.CLIENT)
@Mixin(class_918.class)
abstract class ItemRendererRuneGlintMixin
{

    @Inject(method = "method_23179", at = @At("HEAD"))
    private void got$pushRuneItemStack(class_1799 stack, class_811 renderMode, boolean leftHanded,
                                       class_4587 matrices, class_4597 vertexConsumers, int light,
                                       int overlay, class_1087 model, CallbackInfo ci)
    {
        // Must pair with clearCurrentStack below, because the hooks that follow rely only on this
        // shared state to know the stack.
        RuneGlintTextures.pushCurrentStack(stack);
    }

    /**
     * RETURN injection runs at each normal return of method_23179, so the published stack does not
     * carry over into later item renders.
     */
    @Inject(method = "method_23179", at = @At("RETURN"))
    private void got$clearRuneItemStack(class_1799 stack, class_811 renderMode, boolean leftHanded,
                                        class_4587 matrices, class_4597 vertexConsumers, int light,
                                        int overlay, class_1087 model, CallbackInfo ci)
    {
        RuneGlintTextures.clearCurrentStack();
    }

    /**
     * GUI dynamic-display glint: unions the item's own layer buffer with the rune glint layer.
     */
    @Inject(method = "method_30114", at = @At("HEAD"), cancellable = true)
    private static void got$useRuneDynamicDisplayGlint(class_4597 provider, class_1921 layer,
                                                       class_4587.class_4665 entry,
                                                       CallbackInfoReturnable<class_4588> cir)
    {
        // Without a current rune glint, the original method_30114 runs unchanged.
        if (!RuneGlintTextures.hasCurrentRuneGlint())
        {
            return;
        }

        // The item's layer buffer is used as-is so its own texture coordinates are kept.
        class_4588 base = provider.getBuffer(layer);
        // GUI_DYNAMIC is used here regardless of layer.
        cir.setReturnValue(RuneGlintTextures.unionWithRuneGlint(
                provider,
                base,
                RuneGlintTextures.RuneGlintLayerType.GUI_DYNAMIC
        ));
    }

    @Inject(method = "method_23181", at = @At("HEAD"), cancellable = true)
    private static void got$useRuneItemGlint(class_4597 provider, class_1921 layer, boolean solid,
                                             boolean glint, CallbackInfoReturnable<class_4588> cir)
    {
        // A false glint flag, or a stack without a rune glint, leaves the original method_23181 to
        // run.
        if (!glint || !RuneGlintTextures.hasCurrentRuneGlint())
        {
            return;
        }

        // && binds tighter than ?:, so TRANSLUCENT requires both class_310.method_29611() and
        // layer == class_4722.method_29382(). Otherwise solid picks ITEM and non-solid picks
        // ENTITY.
        RuneGlintTextures.RuneGlintLayerType layerType = class_310.method_29611()
                && layer == class_4722.method_29382()
                ? RuneGlintTextures.RuneGlintLayerType.TRANSLUCENT
                : solid ? RuneGlintTextures.RuneGlintLayerType.ITEM : RuneGlintTextures.RuneGlintLayerType.ENTITY;

        cir.setReturnValue(RuneGlintTextures.unionWithRuneGlint(
                provider,
                provider.getBuffer(layer),
                layerType
        ));
    }

    @Inject(method = "method_29711", at = @At("HEAD"), cancellable = true)
    private static void got$useRuneDirectGlint(class_4597 provider, class_1921 layer, boolean solid,
                                               boolean glint, CallbackInfoReturnable<class_4588> cir)
    {
        if (!glint || !RuneGlintTextures.hasCurrentRuneGlint())
        {
            return;
        }

        // This variant has no translucent case: solid gives ITEM and anything else gives
        // DIRECT_ENTITY.
        RuneGlintTextures.RuneGlintLayerType layerType =
                solid ? RuneGlintTextures.RuneGlintLayerType.ITEM : RuneGlintTextures.RuneGlintLayerType.DIRECT_ENTITY;
        cir.setReturnValue(RuneGlintTextures.unionWithRuneGlint(
                provider,
                provider.getBuffer(layer),
                layerType
        ));
    }
}
