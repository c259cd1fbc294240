/*
 * Makes method_3921 of class_897 return false for CharacterPreviewPlayerEntity instances, skipping
 * the original body for them, while every other entity keeps the original result.
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import trep.got.client.character.CharacterPreviewPlayerEntity;

@Environment(EnvType.CLIENT)
@Mixin(class_897.class)
public abstract class EntityRendererPreviewLabelMixin {
    @Inject(method = "method_3921", at = @At("HEAD"), cancellable = true)
    private void agob$hidePreviewPlayerLabel(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        // The instanceof test also matches subclasses, and a null entity falls through to the
        // original method.
        if (entity instanceof CharacterPreviewPlayerEntity) {
            cir.setReturnValue(false);
        }
    }
}
