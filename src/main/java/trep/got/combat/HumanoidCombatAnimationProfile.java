/*
 * Combat animation categories; NONE makes BetterCombatAnimationResolver return no animation.
 */
package trep.got.combat;

public enum HumanoidCombatAnimationProfile {
	NONE,
	SWORD,
	SPEAR,
	LANCE,
	HAMMER
}
