/*
 * Hooks an attacker implements so that SpearCombat can keep per-target contact cooldowns and
 * record charge and brace hits.
 */
package trep.got.item;

import net.minecraft.class_1297;

public interface SpearUser {
    boolean agob$isInSpearPiercingCooldown(class_1297 target, int contactCooldownTicks);

    void agob$startSpearPiercingCooldown(class_1297 target);

    void agob$markSpearChargeHit();

    void agob$markSpearBraceHit();
}
