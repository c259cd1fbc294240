/*
 * On the client, wraps the item-render call inside class_989.method_4192 so a held SpearItem gets
 * a third-person pose transform while BetterCombatCompat.isLoaded() is false. The lance, brace and
 * charge states come from SpearClientPose. The matching transform is applied to matrices between
 * method_22903 and method_22909, and the original call runs between them. Any other case falls
 * through to the original call unchanged.
 */
package trep.got.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_759;
import net.minecraft.class_811;
import net.minecraft.class_989;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import trep.got.client.spear.SpearClientPose;
import trep.got.compat.BetterCombatCompat;
import trep.got.item.SpearItem;

@Environment(EnvType.CLIENT)
@Mixin(class_989.class)
public abstract class HeldItemFeatureRendererSpearMixin
{

    @WrapOperation(
            method = "method_4192",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_759;method_3233(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;ZLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V"
            )
    )
    private void agob$renderThirdPersonSpearPose(
            class_759 instance,
            class_1309 entity,
            class_1799 stack,
            class_811 renderMode,
            boolean leftHandedModel,
            class_4587 matrices,
            class_4597 consumers,
            int light,
            Operation<Void> original,
            class_1309 renderEntity,
            class_1799 renderStack,
            class_811 transformationMode,
            class_1306 arm)
    {
        // Other items, or a loaded BetterCombatCompat, skip every pose lookup and render through
        // the original call.
        if (BetterCombatCompat.isLoaded() || !(stack.method_7909() instanceof SpearItem))
        {
            original.call(instance, entity, stack, renderMode, leftHandedModel, matrices, consumers, light);
            return;
        }

        // Handedness comes from the outer method's arm argument, while leftHandedModel is passed
        // on to the original call untouched.
        boolean leftHanded = arm == class_1306.field_6182;
        boolean lance = SpearClientPose.isLancePose(entity, stack);
        boolean brace = SpearClientPose.isBracePose(entity, stack);
        boolean charge = SpearClientPose.isChargePose(entity, stack);

        // Lance and brace take precedence over charge, and both flags are passed so
        // applyThirdPersonPose can tell them apart.
        if (lance || brace)
        {
            matrices.method_22903();
            SpearClientPose.applyThirdPersonPose(matrices, leftHanded, lance, brace);
            original.call(instance, entity, stack, renderMode, leftHandedModel, matrices, consumers, light);
            matrices.method_22909();
            return;
        }

        if (charge)
        {
            matrices.method_22903();
            // The cast relies on the SpearItem check above, and the stage from getChargeStage
            // selects the charge transform.
            SpearClientPose.applyThirdPersonChargePose(
                    matrices,
                    leftHanded,
                    SpearClientPose.getChargeStage(entity, (SpearItem) stack.method_7909())
            );
            original.call(instance, entity, stack, renderMode, leftHandedModel, matrices, consumers, light);
            matrices.method_22909();
            return;
        }

        // Reached only when no pose applies, so the spear renders without any added transform.
        original.call(instance, entity, stack, renderMode, leftHandedModel, matrices, consumers, light);
    }
}
