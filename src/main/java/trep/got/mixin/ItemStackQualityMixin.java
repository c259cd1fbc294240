/*
 * Hooks the target class's three-argument constructor and five of its methods so that, each time
 * one of them finishes, ItemStackQualityHelper.synchronize is handed this instance together with
 * its shadowed final field_49270. All six handlers make the same call, so the helper holds all of
 * the reconciliation logic. Any other method that changes field_49270 needs its own injection with
 * that same call. The handlers keep no state of their own.
 */
package trep.got.mixin;

import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_9323;
import net.minecraft.class_9326;
import net.minecraft.class_9331;
import net.minecraft.class_9335;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import trep.got.item.ItemStackQualityHelper;

@Mixin(class_1799.class)
public abstract class ItemStackQualityMixin {
    /**
     * Shadowed so that each handler can pass this instance's own field_49270 object straight to
     * the helper.
     */
    @Shadow
    @Final
    class_9335 field_49270;

    /**
     * TAIL runs after the constructor body, and Java requires the final field_49270 to be assigned
     * by then, so the helper never receives it unset.
     */
    @Inject(method = "<init>(Lnet/minecraft/class_1935;ILnet/minecraft/class_9335;)V", at = @At("TAIL"))
    private void got$applyDefaultQuality(class_1935 item, int count, class_9335 components, CallbackInfo ci) {
        ItemStackQualityHelper.synchronize((class_1799) (Object) this, this.field_49270);
    }

    /**
     * RETURN is used rather than TAIL because this method returns a value; the hook fires at each
     * return point and leaves the returned value unchanged.
     */
    @Inject(method = "method_57379", at = @At("RETURN"))
    private <T> void got$syncQualityAfterSet(class_9331<? extends T> type, T value, CallbackInfoReturnable<T> cir) {
        ItemStackQualityHelper.synchronize((class_1799) (Object) this, this.field_49270);
    }

    @Inject(method = "method_57381", at = @At("RETURN"))
    private <T> void got$syncQualityAfterRemove(class_9331<? extends T> type, CallbackInfoReturnable<T> cir) {
        ItemStackQualityHelper.synchronize((class_1799) (Object) this, this.field_49270);
    }

    /**
     * This method and the two below return void, so TAIL is enough for them.
     */
    @Inject(method = "method_59692", at = @At("TAIL"))
    private void got$syncQualityAfterChanges(class_9326 changes, CallbackInfo ci) {
        ItemStackQualityHelper.synchronize((class_1799) (Object) this, this.field_49270);
    }

    @Inject(method = "method_57366", at = @At("TAIL"))
    private void got$syncQualityAfterUnsafeChanges(class_9326 changes, CallbackInfo ci) {
        ItemStackQualityHelper.synchronize((class_1799) (Object) this, this.field_49270);
    }

    @Inject(method = "method_57365", at = @At("TAIL"))
    private void got$syncQualityAfterApplyComponents(class_9323 components, CallbackInfo ci) {
        ItemStackQualityHelper.synchronize((class_1799) (Object) this, this.field_49270);
    }
}
