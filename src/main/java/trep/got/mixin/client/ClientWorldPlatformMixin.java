/*
 * After each call to method_18646 of class_638 finishes, passes the entity to
 * PlatformSupportResolver.update, unless the entity's method_7325 or method_5765 is true.
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import trep.got.vehicle.platform.PlatformSupportResolver;

@Environment(EnvType.CLIENT)
@Mixin(class_638.class)
public abstract class ClientWorldPlatformMixin {
    @Inject(method = "method_18646", at = @At("TAIL"))
    private void agob$refreshClientPlatformSupport(class_1297 entity, CallbackInfo ci) {
        // Either flag skips the update for this call only; the next call checks the flags again.
        if (entity.method_7325() || entity.method_5765()) {
            return;
        }
        PlatformSupportResolver.update(entity);
    }
}
