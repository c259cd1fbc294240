/*
 * Cancels method_4054 at its head for any living entity whose method_5854 result is a DragonEntity
 * that returns true from method_5626 for that entity, so this renderer draws nothing for it.
 * Entities on any other vehicle, or on none, render as usual.
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import trep.got.entity.DragonEntity;

@Environment(EnvType.CLIENT)
@Mixin(class_922.class)
public abstract class LivingEntityRendererDragonRiderVisibilityMixin {
    @Inject(
        method = "method_4054",
        at = @At("HEAD"),
        cancellable = true
    )
    private void agob$hideSeparateDragonRider(class_1309 entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo ci) {
        if (entity.method_5854() instanceof DragonEntity dragon && dragon.method_5626(entity)) {
            ci.cancel();
        }
    }
}
