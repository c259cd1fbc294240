/*
 * Computes bow draw timing and arrow damage, treating LongbowItem stacks as a slower,
 * harder-hitting case. Draw ticks, attack interval and base damage all branch on isLongbow, while
 * projectile speed is one constant shared by every bow. Damage starts in getBaseProjectileDamage,
 * which adds a per-level enchantment bonus only when a registry manager is given. computeHitDamage
 * then multiplies that base by speed and rounds up.
 */
package trep.got.item;

import net.minecraft.class_1665;
import net.minecraft.class_1753;
import net.minecraft.class_1799;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_3532;
import net.minecraft.class_5455;
import net.minecraft.class_7924;

import org.jetbrains.annotations.Nullable;

public final class BowCombatHelper {
    private static final int VANILLA_FULL_DRAW_TICKS = 20;
    private static final int LONGBOW_FULL_DRAW_TICKS = 40;
    private static final float FULL_DRAW_PROJECTILE_SPEED = 3.0F;
    private static final double VANILLA_PROJECTILE_DAMAGE = 2.0D;
    private static final double LONGBOW_DAMAGE_MULTIPLIER = 2.0D;

    private BowCombatHelper() {
    }

    public static boolean isBow(class_1799 stack) {
        return stack.method_7909() instanceof class_1753;
    }

    public static boolean isLongbow(class_1799 stack) {
        return stack.method_7909() instanceof LongbowItem;
    }

    public static int getFullDrawTicks(class_1799 stack) {
        return isLongbow(stack) ? LONGBOW_FULL_DRAW_TICKS : VANILLA_FULL_DRAW_TICKS;
    }

    public static int getAttackIntervalTicks(class_1799 stack, int baseIntervalTicks) {
        // Example: a base interval of 10 ticks becomes 20 for a longbow.
        return isLongbow(stack) ? baseIntervalTicks * 2 : baseIntervalTicks;
    }

    public static float getPullProgress(class_1799 stack, int useTicks) {
        float progress = useTicks / (float) getFullDrawTicks(stack);
        // Eases the linear ratio p with (p² + 2p) / 3 and caps the result at 1. Example: 10 ticks
        // on a longbow gives p = 0.25 and progress (0.0625 + 0.5) / 3 = 0.1875. At 40 ticks or
        // more the progress is 1.
        progress = (progress * progress + progress * 2.0F) / 3.0F;
        return Math.min(progress, 1.0F);
    }

    public static float getProjectileSpeed(class_1799 stack) {
        return FULL_DRAW_PROJECTILE_SPEED;
    }

    public static double getBaseProjectileDamage(class_1799 stack) {
        // Without a registry manager, the enchantment bonus is zero.
        return getBaseProjectileDamage(stack, null);
    }

    public static double getBaseProjectileDamage(class_1799 stack, @Nullable class_5455 registryManager) {
        // Example: a longbow with enchantment level 3 gives 2.0 × 2.0 + 1.5 = 5.5.
        double baseDamage = isLongbow(stack) ? VANILLA_PROJECTILE_DAMAGE * LONGBOW_DAMAGE_MULTIPLIER : VANILLA_PROJECTILE_DAMAGE;
        return baseDamage + getPowerBonusDamage(stack, registryManager);
    }

    public static int getAttackDamage(class_1799 stack) {
        return getAttackDamage(stack, null);
    }

    public static int getAttackDamage(class_1799 stack, @Nullable class_5455 registryManager) {
        return computeHitDamage(getProjectileSpeed(stack), getBaseProjectileDamage(stack, registryManager));
    }

    public static int computeHitDamage(float projectileSpeed, double baseProjectileDamage) {
        // Clamps the product to [0, Integer.MAX_VALUE] before the ceiling, so the int result
        // cannot overflow. Example: speed 3.0 and base 5.5 give 16.5, returned as 17. A plain bow
        // with no bonus gives 6.
        return class_3532.method_15384(class_3532.method_15350(projectileSpeed * baseProjectileDamage, 0.0D, Integer.MAX_VALUE));
    }

    public static void applyProjectileModifiers(class_1799 stack, class_1665 projectile) {
        // Uses the one-argument overload, so the damage set on the arrow excludes the enchantment
        // bonus.
        projectile.method_7438(getBaseProjectileDamage(stack));
    }

    public static double getPowerBonusDamage(class_1799 stack, @Nullable class_5455 registryManager) {
        if (registryManager == null || stack == null || stack.method_7960()) {
            return 0.0D;
        }

        // Looks up the field_9103 enchantment entry through the registry and reads its level on
        // the stack.
        int powerLevel = class_1890.method_8225(
            registryManager.method_46762(class_7924.field_41265).method_46747(class_1893.field_9103),
            stack
        );
        if (powerLevel <= 0) {
            return 0.0D;
        }

        // Adds 0.5 per level; for example, level 4 adds 2.0.
        return 0.5D * powerLevel;
    }
}
