/*
 * Spear weapon item whose stats all come from constructor arguments. Attack damage, speed and
 * range modifiers are built once and attached to the item settings. The reach, margin, cooldown,
 * speed and stage values are stored for SpearCombat to read through the accessors. Using the item
 * starts a 72000-tick hold whose server-side ticks drive performChargeTick. stab performs a direct
 * piercing stab with a durability cost and a hit or miss sound.
 */
package trep.got.item;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1831;
import net.minecraft.class_1832;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.minecraft.class_5134;
import net.minecraft.class_9274;
import net.minecraft.class_9285;

public class SpearItem extends class_1831 {
    private static final class_2960 ATTACK_DAMAGE_MODIFIER_ID = class_2960.method_60655("agob", "spear_attack_damage");
    private static final class_2960 ATTACK_SPEED_MODIFIER_ID = class_2960.method_60655("agob", "spear_attack_speed");
    private static final class_2960 ATTACK_RANGE_MODIFIER_ID = class_2960.method_60655("agob", "spear_attack_range");

    /**
     * Reach in blocks from the eye along the look line; targets are searched only between minReach
     * and maxReach.
     */
    private final float minReach;
    private final float maxReach;
    private final float hitboxMargin;
    private final float attackDamageBonus;
    /**
     * Use ticks before a charge can hit; resolveChargeStage also starts counting active ticks from
     * here.
     */
    private final int chargeDelayTicks;
    /**
     * Ticks a target stays immune after contact, passed to the SpearUser cooldown checks.
     */
    private final int contactCooldownTicks;
    private final float chargeDamageMultiplier;
    /**
     * Both thresholds are compared against amplifiedMovement values, which are movement scaled by
     * 20.
     */
    private final float minSpeedForChargeDamage;
    private final float minSpeedForDismount;
    /**
     * Length of the ENGAGED stage; TIRED then lasts the same length again.
     */
    private final int engageWindowTicks;
    public SpearItem(
        class_1832 material,
        float attackDamageBonus,
        float swingAnimationSeconds,
        float minReach,
        float maxReach,
        float hitboxMargin,
        int chargeDelayTicks,
        int contactCooldownTicks,
        float chargeDamageMultiplier,
        float minSpeedForChargeDamage,
        float minSpeedForDismount,
        int engageWindowTicks,
        class_1792.class_1793 settings
    ) {
        // The modifiers depend on constructor arguments, so they are built inside the super call,
        // before any field is assigned.
        super(material, settings
            .method_57348(createAttributeModifiers(material, attackDamageBonus, swingAnimationSeconds, maxReach))
            .method_7895(material.method_8025()));
        this.attackDamageBonus = attackDamageBonus;
        this.minReach = minReach;
        this.maxReach = maxReach;
        this.hitboxMargin = hitboxMargin;
        this.chargeDelayTicks = chargeDelayTicks;
        this.contactCooldownTicks = contactCooldownTicks;
        this.chargeDamageMultiplier = chargeDamageMultiplier;
        this.minSpeedForChargeDamage = minSpeedForChargeDamage;
        this.minSpeedForDismount = minSpeedForDismount;
        this.engageWindowTicks = engageWindowTicks;
    }

    public float minReach() {
        return minReach;
    }

    public float maxReach() {
        return maxReach;
    }

    public float hitboxMargin() {
        return hitboxMargin;
    }

    public float attackDamageBonus() {
        return attackDamageBonus;
    }

    public int chargeDelayTicks() {
        return chargeDelayTicks;
    }

    public int contactCooldownTicks() {
        return contactCooldownTicks;
    }

    public float chargeDamageMultiplier() {
        return chargeDamageMultiplier;
    }

    public float minSpeedForChargeDamage() {
        return minSpeedForChargeDamage;
    }

    public float minSpeedForDismount() {
        return minSpeedForDismount;
    }

    public int engageWindowTicks() {
        return engageWindowTicks;
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
        if (selected) {
            stack.method_27320(entity);
        } else {
            stack.method_27320(null);
        }
        super.method_7888(stack, world, entity, slot, selected);
    }

    /**
     * No condition gates this, so every use request begins the hold that method_7852 turns into
     * charge ticks.
     */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        user.method_6019(hand);
        return class_1271.method_22428(stack);
    }

    @Override
    public void method_7852(class_1937 world, class_1309 user, class_1799 stack, int remainingUseTicks) {
        if (!world.method_8608()) {
            // Elapsed ticks are the fixed 72000 use time minus what remains; for example, 72000 -
            // 71990 gives 10.
            int elapsedUseTicks = method_7881(stack, user) - remainingUseTicks;
            SpearCombat.performChargeTick(user, spearFrom(stack), elapsedUseTicks);
        }
        super.method_7852(world, user, stack, remainingUseTicks);
    }

    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_8952;
    }

    /**
     * A fixed, very long duration, so the hold lasts until it is released instead of ending by
     * itself.
     */
    public int method_7881(class_1799 stack, class_1309 user) {
        return 72000;
    }

    public boolean method_7885(class_2680 state, class_1937 world, class_2338 pos, class_1657 miner) {
        return !miner.method_7337();
    }

    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        return true;
    }

    /**
     * Each such hit costs 1 durability on slot field_6173.
     */
    public void method_59978(class_1799 stack, class_1309 target, class_1309 attacker) {
        stack.method_7970(1, attacker, class_1304.field_6173);
    }

    /**
     * Wraps SpearCombat.stab with knockback on and forced dismount off. A hit costs 1 durability
     * on the slot matching the hand and plays field_15104. A miss plays field_15001 at a different
     * volume and pitch, through a different world method.
     */
    public boolean stab(class_1309 attacker, class_1268 hand) {
        boolean hit = SpearCombat.stab(attacker, hand, minReach, maxReach, hitboxMargin, true, false);
        if (hit) {
            attacker.method_5998(hand).method_7970(1, attacker, hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
            attacker.method_37908().method_43128(
                null,
                attacker.method_23317(),
                attacker.method_23318(),
                attacker.method_23321(),
                class_3417.field_15104,
                attacker.method_5634(),
                0.7F,
                1.15F
            );
        } else {
            attacker.method_37908().method_60511(
                null,
                attacker.method_23317(),
                attacker.method_23318(),
                attacker.method_23321(),
                class_3417.field_15001,
                attacker.method_5634(),
                0.6F,
                1.3F
            );
        }
        return hit;
    }

    private static SpearItem spearFrom(class_1799 stack) {
        // The cast assumes the stack's item is a SpearItem, which holds for stacks whose use ticks
        // reach this class.
        return (SpearItem) stack.method_7909();
    }

    /**
     * Each value is an addition modifier. Damage is the material's method_8028 plus
     * attackDamageBonus. Speed is 1 / swingAnimationSeconds - 4, so 0.5 seconds gives -2. Range is
     * maxReach - 3, so a maxReach of 4.5 gives 1.5.
     */
    private static class_9285 createAttributeModifiers(class_1832 material, float attackDamageBonus, float swingAnimationSeconds, float maxReach) {
        return class_9285.method_57480()
            .method_57487(
                class_5134.field_23721,
                new class_1322(ATTACK_DAMAGE_MODIFIER_ID, material.method_8028() + attackDamageBonus, class_1322.class_1323.field_6328),
                class_9274.field_49217
            )
            .method_57487(
                class_5134.field_23723,
                new class_1322(ATTACK_SPEED_MODIFIER_ID, 1.0F / swingAnimationSeconds - 4.0F, class_1322.class_1323.field_6328),
                class_9274.field_49217
            )
            .method_57487(
                class_5134.field_47759,
                new class_1322(ATTACK_RANGE_MODIFIER_ID, maxReach - 3.0F, class_1322.class_1323.field_6328),
                class_9274.field_49217
            )
            .method_57486();
    }

}
