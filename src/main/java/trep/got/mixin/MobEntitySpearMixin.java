/*
 * Changes how a mob holding a SpearItem in its method_6047 slot checks range and attacks. For any
 * other item, both hooks return early and the original methods run. The range hook replaces the
 * result with a distance test against the spear's reach bounds plus a facing test against
 * hitboxMargin. The attack hook turns the mob toward the target and returns whatever spear.stab
 * reports.
 */
package trep.got.mixin;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import trep.got.item.SpearItem;

@Mixin(class_1308.class)
public class MobEntitySpearMixin {
    @Inject(method = "method_42150", at = @At("HEAD"), cancellable = true)
    private void agob$extendSpearReach(class_1309 target, CallbackInfoReturnable<Boolean> cir) {
        class_1308 self = (class_1308) (Object) this;
        if (!(self.method_6047().method_7909() instanceof SpearItem spear)) {
            return;
        }

        double distance = self.method_5739(target);
        // The value built from the mob's two angles and the normalized offset between the two
        // method_19538 positions must be strictly greater than hitboxMargin; a value equal to it
        // fails.
        boolean facingTarget = self.method_5631(self.method_36455(), self.method_43078())
            .method_1026(target.method_19538().method_1020(self.method_19538()).method_1029()) > spear.hitboxMargin();
        // Both reach bounds are inclusive. With minReach 1.5 and maxReach 4.0, a distance of 4.0
        // passes and 4.01 fails.
        cir.setReturnValue(distance >= spear.minReach() && distance <= spear.maxReach() && facingTarget);
    }

    @Inject(method = "method_6121", at = @At("HEAD"), cancellable = true)
    private void agob$attackWithSpear(class_1297 target, CallbackInfoReturnable<Boolean> cir) {
        class_1308 self = (class_1308) (Object) this;
        if (!(self.method_6047().method_7909() instanceof SpearItem spear)) {
            return;
        }

        // When the target is not a class_1309, the mob passes itself to method_5951 instead.
        self.method_5951(target instanceof class_1309 living ? living : self, 30.0F, 30.0F);
        self.method_5636(self.method_5791());
        // The original attack is always skipped for spear holders, and the hand passed to stab is
        // field_5808.
        cir.setReturnValue(spear.stab(self, class_1268.field_5808));
    }
}
