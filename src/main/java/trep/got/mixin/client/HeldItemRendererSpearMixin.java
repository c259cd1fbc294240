/*
 * This is the first-person counterpart of the third-person spear hook. It wraps the item-render
 * call inside class_759.method_3228 and applies SpearClientPose's first-person lance, brace or
 * charge transform to matrices between method_22903 and method_22909, around the original call.
 * That only happens when BetterCombatCompat.isLoaded() is false and the stack is a SpearItem. The
 * player and hand arguments of method_3228 are captured with @Local to decide handedness and to
 * query pose state.
 */
package trep.got.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_759;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import trep.got.client.spear.SpearClientPose;
import trep.got.compat.BetterCombatCompat;
import trep.got.item.SpearItem;

@Environment(EnvType.CLIENT)
@Mixin(class_759.class)
public abstract class HeldItemRendererSpearMixin
{

    @WrapOperation(
            method = "method_3228",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_759;method_3233(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;ZLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V"
            )
    )
    private void agob$renderSpearPose(
            class_759 instance,
            class_1309 entity,
            class_1799 stack,
            class_811 renderMode,
            boolean leftHandedModel,
            class_4587 matrices,
            class_4597 consumers,
            int light,
            Operation<Void> original,
            @Local(argsOnly = true) class_742 player,
            @Local(argsOnly = true) class_1268 hand)
    {
        if (BetterCombatCompat.isLoaded() || !(stack.method_7909() instanceof SpearItem))
        {
            original.call(instance, entity, stack, renderMode, leftHandedModel, matrices, consumers, light);
            return;
        }

        // Maps hand to a side. For class_1268.field_5808 the result follows player.method_6068(),
        // and for the other hand it is inverted. Example: if method_6068() returns
        // class_1306.field_6182, this gives true for field_5808 and false for the other hand.
        boolean leftHanded = hand == class_1268.field_5808
                ? player.method_6068() == class_1306.field_6182
                : player.method_6068() != class_1306.field_6182;
        // Pose states are queried with the captured player rather than the wrapped call's entity
        // argument.
        boolean lance = SpearClientPose.isLancePose(player, stack);
        boolean brace = SpearClientPose.isBracePose(player, stack);
        boolean charge = SpearClientPose.isChargePose(player, stack);

        // Same precedence as the third-person hook: lance or brace wins over charge.
        if (lance || brace)
        {
            matrices.method_22903();
            SpearClientPose.applyFirstPersonPose(matrices, leftHanded, lance, brace);
            original.call(instance, entity, stack, renderMode, leftHandedModel, matrices, consumers, light);
            matrices.method_22909();
            return;
        }

        if (charge)
        {
            matrices.method_22903();
            SpearClientPose.applyFirstPersonChargePose(
                    matrices,
                    leftHanded,
                    SpearClientPose.getChargeStage(player, (SpearItem) stack.method_7909())
            );
            original.call(instance, entity, stack, renderMode, leftHandedModel, matrices, consumers, light);
            matrices.method_22909();
            return;
        }

        // Reached only when no pose applies, so the stack renders without any added transform.
        original.call(instance, entity, stack, renderMode, leftHandedModel, matrices, consumers, light);
    }
}
