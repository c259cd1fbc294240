/*
 * Empties the string collection returned by method_9269 of class_637 when the crosshair target in
 * field_3725 is an entity hit on an AbstractKingdomNpcEntity, so none of the original strings are
 * offered in that case.
 */
package trep.got.mixin.client;

import java.util.Collection;
import java.util.Collections;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_637;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import trep.got.entity.AbstractKingdomNpcEntity;

@Environment(EnvType.CLIENT)
@Mixin(class_637.class)
abstract class ClientCommandSourceMixin {
    @Shadow @Final private class_310 field_3725;

    @Inject(method = "method_9269", at = @At("HEAD"), cancellable = true)
    private void got$hideKingdomNpcEntitySuggestions(CallbackInfoReturnable<Collection<String>> cir) {
        class_239 crosshairTarget = field_3725.field_1765;
        // Only a target whose method_17783 is field_1331 continues, and the class_3966 cast below
        // relies on this; a null target or any other type keeps the original result.
        if (crosshairTarget == null || crosshairTarget.method_17783() != class_239.class_240.field_1331) {
            return;
        }

        class_1297 entity = ((class_3966)crosshairTarget).method_17782();
        if (entity instanceof AbstractKingdomNpcEntity) {
            // Setting the return value at HEAD skips the original body, so an empty list is all
            // that comes back for these entities.
            cir.setReturnValue(Collections.emptyList());
        }
    }
}
