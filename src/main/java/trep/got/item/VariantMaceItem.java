/*
 * Defines a mace whose durability, enchantability and repair ingredient all come from a tool
 * material. It has fixed main-hand attack damage and speed modifiers and a smash bonus scaled by a
 * per-variant multiplier. The constructor forces a stack size of one and installs the modifiers
 * from createAttributeModifiers. The bonus damage hook turns the attacker's fall distance into
 * extra damage and multiplies the total.
 */
package trep.got.item;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1832;
import net.minecraft.class_1890;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_5134;
import net.minecraft.class_9274;
import net.minecraft.class_9285;
import net.minecraft.class_9334;
import net.minecraft.class_9362;

public class VariantMaceItem extends class_9362 {
    private final class_1832 material;
    /**
     * Multiplies the whole smash bonus, including the enchantment part; 1.0 leaves it unscaled.
     */
    private final float smashDamageMultiplier;

    public VariantMaceItem(class_1832 material, float attackDamageBonus, float attackSpeed, float smashDamageMultiplier, class_1792.class_1793 settings) {
        super(settings
                .method_7889(1)
                .method_7895(material.method_8025())
                .method_57348(createAttributeModifiers(material, attackDamageBonus, attackSpeed))
                .method_57349(class_9334.field_50077, class_9362.method_58412()));
        this.material = material;
        this.smashDamageMultiplier = smashDamageMultiplier;
    }

    @Override
    public int method_7837() {
        return this.material.method_8026();
    }

    @Override
    public boolean method_7878(class_1799 stack, class_1799 ingredient) {
        return this.material.method_8023().method_8093(ingredient);
    }

    @Override
    public float method_58403(class_1297 target, float baseAttackDamage, class_1282 damageSource) {
        // No bonus at all unless the damage comes from a living entity that passes the mace's
        // smash check.
        if (!(damageSource.method_5526() instanceof class_1309 attacker) || !class_9362.method_58659(attacker)) {
            return 0.0F;
        }

        float fallDistance = attacker.field_6017;
        // Piecewise and steeper for short falls: 4 per block up to 3 blocks, 2 per block from 3 to
        // 8, then 1 per block; a 5-block fall gives 12 + 2·2 = 16 and a 10-block fall gives 22 + 2
        // = 24.
        float scaledFallDistance = fallDistance <= 3.0F
                ? 4.0F * fallDistance
                : (fallDistance <= 8.0F ? 12.0F + 2.0F * (fallDistance - 3.0F) : 22.0F + (fallDistance - 8.0F));
        class_1937 world = attacker.method_37908();
        // The enchantment bonus per fallen block is only looked up in a server world, and it is
        // multiplied by the raw fall distance rather than the scaled one.
        float additionalDamage = world instanceof class_3218
                ? class_1890.method_60160(
                        (class_3218) world,
                        attacker.method_59958(),
                        target,
                        damageSource,
                        0.0F
                ) * fallDistance
                : 0.0F;
        // With a 10-block fall, no enchantment bonus and a multiplier of 1.5, this returns 24 ×
        // 1.5 = 36.
        return (scaledFallDistance + additionalDamage) * smashDamageMultiplier;
    }

    /**
     * Both modifiers are additive, main-hand only and use the item's base modifier ids: attack
     * damage gains the material's damage plus attackDamageBonus, and attack speed gains
     * attackSpeed, so a negative value lowers the wielder's speed.
     */
    public static class_9285 createAttributeModifiers(
            class_1832 material,
            float attackDamageBonus,
            float attackSpeed
    ) {
        return class_9285.method_57480()
                .method_57487(
                        class_5134.field_23721,
                        new class_1322(
                                field_8006,
                                material.method_8028() + attackDamageBonus,
                                class_1322.class_1323.field_6328
                        ),
                        class_9274.field_49217
                )
                .method_57487(
                        class_5134.field_23723,
                        new class_1322(
                                field_8001,
                                (double)attackSpeed,
                                class_1322.class_1323.field_6328
                        ),
                        class_9274.field_49217
                )
                .method_57486();
    }
}
