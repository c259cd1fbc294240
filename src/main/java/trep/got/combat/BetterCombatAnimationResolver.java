/*
 * Maps an entity's combat profile to a bettercombat animation identifier.
 * HumanoidCombatAnimations.resolve picks the profile from the held item. Sword-type attacks rotate
 * through three animations by combo index, while spear, lance and hammer each use one fixed
 * animation.
 */
package trep.got.combat;

import net.minecraft.class_1309;
import net.minecraft.class_2960;

public final class BetterCombatAnimationResolver {
	private static final class_2960[] SWORD_ANIMATIONS = new class_2960[] {
			class_2960.method_60655("bettercombat", "one_handed_slash_horizontal_right"),
			class_2960.method_60655("bettercombat", "one_handed_slash_horizontal_left"),
			class_2960.method_60655("bettercombat", "one_handed_stab")
	};
	private static final class_2960 SPEAR_ANIMATION = class_2960.method_60655("bettercombat", "two_handed_stab_right");
	private static final class_2960 LANCE_ANIMATION = class_2960.method_60655("bettercombat", "one_handed_stab_mounted");
	private static final class_2960 HAMMER_ANIMATION = class_2960.method_60655("bettercombat", "two_handed_slam");

	private BetterCombatAnimationResolver() {
	}

	/**
	 * Returns null for NONE through the default branch. floorMod keeps the sword index in 0..2
	 * even for negative input: comboIndex 4 gives 1 (left slash), and -1 gives 2 (stab).
	 */
	public static class_2960 resolve(class_1309 entity, int comboIndex) {
		return switch (HumanoidCombatAnimations.resolve(entity)) {
			case SWORD -> SWORD_ANIMATIONS[Math.floorMod(comboIndex, SWORD_ANIMATIONS.length)];
			case SPEAR -> SPEAR_ANIMATION;
			case LANCE -> LANCE_ANIMATION;
			case HAMMER -> HAMMER_ANIMATION;
			default -> null;
		};
	}
}
