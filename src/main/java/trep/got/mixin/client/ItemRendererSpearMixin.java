/*
 * Wraps method_23182 inside class_918.method_23179. For a SpearItem in one of three display modes,
 * the model drawn is the one field_4732.method_3308(stack) returns, not the model passed in. Every
 * other case passes the supplied model through.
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
import net.minecraft.class_763;
import net.minecraft.class_811;
import net.minecraft.class_918;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

import trep.got.item.SpearItem;

@Environment(EnvType.CLIENT)
@Mixin(class_918.class)
public abstract class ItemRendererSpearMixin
{

    /**
     * Shadowed final field of class_918, used here only to look up a model for the stack.
     */
    @Shadow
    @Final
    private class_763 field_4732;

    @WrapOperation(
            method = "method_23179",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_918;method_23182(Lnet/minecraft/class_1087;Lnet/minecraft/class_1799;IILnet/minecraft/class_4587;Lnet/minecraft/class_4588;)V"
            )
    )
    private void agob$renderGuiSpearModel(
            class_918 instance,
            class_1087 model,
            class_1799 stack,
            int light,
            int overlay,
            class_4587 matrices,
            class_4588 vertices,
            Operation<Void> original,
            @Local(argsOnly = true) class_811 renderMode)
    {
        // The modes are compared by identity against class_811.field_4317, field_4318 and
        // field_4319. Stacks whose item is not a SpearItem never reach the mode test.
        if (stack.method_7909() instanceof SpearItem
                && (renderMode == class_811.field_4317
                || renderMode == class_811.field_4318
                || renderMode == class_811.field_4319))
        {
            // In these display modes, draw the stack's own item model instead of the supplied one.
            original.call(instance, this.field_4732.method_3308(stack), stack, light, overlay, matrices, vertices);
            return;
        }
        // Every other call keeps the supplied model and all original arguments.
        original.call(instance, model, stack, light, overlay, matrices, vertices);
    }
}
