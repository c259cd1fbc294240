/*
 * Overrides two boolean queries of class_746 at their start. method_5715 is forced false while
 * VoyageClientState asks for suppression. method_48300 is recomputed by this hook whenever
 * method_6030 is a non-empty SpearItem stack and method_6014 is positive; any other case falls
 * through to the original.
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1294;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import trep.got.client.voyage.VoyageClientState;
import trep.got.item.SpearItem;

@Environment(EnvType.CLIENT)
@Mixin(class_746.class)
public class ClientPlayerEntityVoyageMixin {
    @Inject(method = "method_5715", at = @At("HEAD"), cancellable = true)
    private void agob$suppressSneakWhileVoyaging(CallbackInfoReturnable<Boolean> cir) {
        if (VoyageClientState.shouldSuppressSneak()) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "method_48300", at = @At("HEAD"), cancellable = true)
    private void agob$allowSpearChargeSprint(CallbackInfoReturnable<Boolean> cir) {
        class_746 self = (class_746)(Object)this;
        if (self.method_6030().method_7960() || !(self.method_6030().method_7909() instanceof SpearItem) || self.method_6014() <= 0) {
            return;
        }

        // Precedence groups this as (!method_5765() && method_7586() > 6.0F) || field_7478, so
        // field_7478 alone is enough.
        boolean canSprint = !self.method_5765() && self.method_7344().method_7586() > 6.0F || self.method_31549().field_7478;
        // When method_5869 is true, the result is method_20622 of field_3913; otherwise field_3905
        // must reach 0.8, so 0.8 passes and 0.79 fails.
        boolean walking = self.method_5869() ? self.field_3913.method_20622() : self.field_3913.field_3905 >= 0.8F;
        // All six conditions must hold. In the riding clause, && binds before ||, so a player
        // whose method_5765 is true also needs both method_48155 and method_5787 on method_5854.
        boolean allowed = !self.method_5624() && walking && canSprint && !self.method_6059(class_1294.field_5919) && (!self.method_5765() || self.method_5854().method_48155() && self.method_5854().method_5787()) && !self.method_6128();
        cir.setReturnValue(allowed);
    }
}
