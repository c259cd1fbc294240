/*
 * Adds per-target spear cooldown bookkeeping and per-tick spear checks to the target entity class.
 * A map keyed by target id stores the world time of the last recorded hit.
 * agob$startSpearPiercingCooldown writes to it, agob$isInSpearPiercingCooldown reads it, and the
 * tick hook drops entries more than 40 time units old. When the world's method_8608 is false,
 * BetterCombatCompat allows native controls and the item in the field_6173 slot is a SpearItem,
 * the tick also runs the lance and brace checks. Each check that reports true calls method_7970
 * with 1 on the method_6047 stack.
 */
package trep.got.mixin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import trep.got.compat.BetterCombatCompat;
import trep.got.item.SpearCombat;
import trep.got.item.SpearItem;
import trep.got.item.SpearUser;

@Mixin(class_1309.class)
public class LivingEntitySpearMixin implements SpearUser {
    /**
     * Key is method_5628 of the target; the value is method_8510 of the world at the moment the
     * cooldown started.
     */
    @Unique
    private final HashMap<Integer, Long> agob$spearPiercingTimes = new HashMap<>();

    @Inject(method = "method_5773", at = @At("TAIL"))
    private void agob$cleanupSpearTimes(CallbackInfo ci) {
        class_1309 self = (class_1309) (Object) this;
        long now = self.method_37908().method_8510();
        // Entries are removed through the iterator, because removing them from the map inside a
        // for-each loop would throw ConcurrentModificationException. For example, an entry stored
        // at 100 is dropped at 141 (a difference of 41) but kept at 140.
        Iterator<Map.Entry<Integer, Long>> iterator = agob$spearPiercingTimes.entrySet().iterator();
        while (iterator.hasNext()) {
            if (now - iterator.next().getValue() > 40L) {
                iterator.remove();
            }
        }

        // Pruning above runs on every tick, but the spear checks below only run when method_8608
        // is false.
        if (self.method_37908().method_8608()) {
            return;
        }

        if (!BetterCombatCompat.shouldUseNativePlayerSpearControls(self)) {
            return;
        }

        if (!(self.method_6118(class_1304.field_6173).method_7909() instanceof SpearItem spear)) {
            return;
        }

        // These two checks are independent, so one tick can trigger both and apply method_7970
        // twice.
        if (SpearCombat.performMountedLanceTick(self, spear)) {
            self.method_6047().method_7970(1, self, class_1304.field_6173);
        }

        if (SpearCombat.performBraceTick(self, spear)) {
            self.method_6047().method_7970(1, self, class_1304.field_6173);
        }
    }

    @Override
    public boolean agob$isInSpearPiercingCooldown(class_1297 target, int cooldownTicks) {
        class_1309 self = (class_1309) (Object) this;
        if (target == null) {
            return false;
        }

        // With no entry there is no cooldown. Example: last is 200 and cooldownTicks is 10, so at
        // 209 the difference is 9 and the call returns true, while at 210 it returns false.
        Long last = agob$spearPiercingTimes.get(target.method_5628());
        return last != null && self.method_37908().method_8510() - last < cooldownTicks;
    }

    @Override
    public void agob$startSpearPiercingCooldown(class_1297 target) {
        class_1309 self = (class_1309) (Object) this;
        if (target != null) {
            // put overwrites any earlier time, so a repeat hit restarts that target's cooldown.
            agob$spearPiercingTimes.put(target.method_5628(), self.method_37908().method_8510());
        }
    }

    @Override
    public void agob$markSpearChargeHit() {
        // Intentionally a no-op.
    }

    @Override
    public void agob$markSpearBraceHit() {
        // Intentionally a no-op.
    }
}
