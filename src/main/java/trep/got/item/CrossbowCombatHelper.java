/*
 * Static helpers that give crossbow stacks their combat numbers. These are a fixed projectile
 * speed and a base damage of 2 plus 0.5 per Power level. Hit damage comes from BowCombatHelper
 * applied to speed and base damage, and reload ticks are the crossbow's own pull time. Overloads
 * without a registry manager skip the enchantment lookup, so they always use base damage 2.
 */
package trep.got.item;

import net.minecraft.class_1309;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_5455;
import net.minecraft.class_7924;

import org.jetbrains.annotations.Nullable;

public final class CrossbowCombatHelper {
	/**
	 * Returned for every stack, whatever its enchantments.
	 */
	private static final float DEFAULT_PROJECTILE_SPEED = 3.15f;

	private CrossbowCombatHelper() {
	}

	public static boolean isCrossbow(class_1799 stack) {
		return stack.method_7909() instanceof class_1764;
	}

	public static float getProjectileSpeed(class_1799 stack) {
		return DEFAULT_PROJECTILE_SPEED;
	}

	public static double getBaseProjectileDamage(class_1799 stack) {
		return getBaseProjectileDamage(stack, null);
	}

	public static double getBaseProjectileDamage(class_1799 stack, @Nullable class_5455 registryManager) {
		return 2.0D + getPowerBonusDamage(stack, registryManager);
	}

	public static int getAttackDamage(class_1799 stack) {
		return getAttackDamage(stack, null);
	}

	public static int getAttackDamage(class_1799 stack, @Nullable class_5455 registryManager) {
		return BowCombatHelper.computeHitDamage(getProjectileSpeed(stack), getBaseProjectileDamage(stack, registryManager));
	}

	public static int getReloadTicks(class_1799 stack) {
		return getReloadTicks(stack, null);
	}

	public static int getReloadTicks(class_1799 stack, @Nullable class_1309 user) {
		// Uses the crossbow's own pull time for this stack and user; a null user is passed through
		// unchanged.
		return class_1764.method_7775(stack, user);
	}

	/**
	 * Finds the Power enchantment through the registry. A null registry, a null or empty stack, or
	 * level 0 gives no bonus. Level 3 adds 1.5, for a base damage of 3.5.
	 */
	private static double getPowerBonusDamage(class_1799 stack, @Nullable class_5455 registryManager) {
		if (registryManager == null || stack == null || stack.method_7960()) {
			return 0.0D;
		}
		int powerLevel = class_1890.method_8225(registryManager.method_46762(class_7924.field_41265).method_46747(class_1893.field_9103), stack);
		if (powerLevel <= 0) {
			return 0.0D;
		}
		return 0.5D * powerLevel;
	}
}
