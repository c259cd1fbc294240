/*
 * Takes over the attack path in method_1536 right after method_5998 is invoked, when
 * BetterCombatCompat reports not loaded and the main-hand item is a SpearItem. It either rejects
 * the attack while method_7261(0.0F) is below 1.0, or performs a stab and reports success. A stab
 * sends a RequestSpearStabPayload, calls method_6104 with the main hand, then calls method_7350.
 * Setting a value on cir ends the original method at that point.
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import trep.got.compat.BetterCombatCompat;
import trep.got.item.SpearItem;
import trep.got.network.RequestSpearStabPayload;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public abstract class MinecraftClientSpearMixin {
    @Shadow
    @Nullable
    public class_746 field_1724;

    @Inject(
        method = "method_1536",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_746;method_5998(Lnet/minecraft/class_1268;)Lnet/minecraft/class_1799;",
            shift = At.Shift.AFTER
        ),
        cancellable = true
    )
    private void agob$handleSpearStab(CallbackInfoReturnable<Boolean> cir) {
        // Spear stabs are only intercepted here when Better Combat is not loaded.
        if (this.field_1724 == null || BetterCombatCompat.isLoaded() || !(this.field_1724.method_6047().method_7909() instanceof SpearItem)) {
            return;
        }

        // Any value below 1.0 returns false without sending a payload, so a stab request goes out
        // only when the value has reached 1.0.
        if (this.field_1724.method_7261(0.0F) < 1.0F) {
            cir.setReturnValue(false);
            return;
        }

        ClientPlayNetworking.send(new RequestSpearStabPayload());
        this.field_1724.method_6104(class_1268.field_5808);
        this.field_1724.method_7350();
        cir.setReturnValue(true);
    }
}
