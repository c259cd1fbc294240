/*
 * Sword-type weapon whose damage, speed and reach come from constructor values, applied as
 * main-hand attribute modifiers, with the stack size fixed at 1. It loses one durability per
 * entity damaged, and it can't break blocks for creative players.
 */
package trep.got.item;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_1832;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_5134;
import net.minecraft.class_9274;
import net.minecraft.class_9285;

public class CustomMeleeWeaponItem extends class_1829 {
	private final float attackDamageBonus;
	private final float attackSpeed;
	private final float range;

	public CustomMeleeWeaponItem(class_1832 material, float attackDamageBonus, float attackSpeed, float range, class_1792.class_1793 settings) {
		// Max count and modifiers are set on the settings before super runs, so the item is built
		// with them.
		super(material, settings.method_7889(1).method_57348(createAttributeModifiers(material, attackDamageBonus, attackSpeed, range)));
		this.attackDamageBonus = attackDamageBonus;
		this.attackSpeed = attackSpeed;
		this.range = range;
	}

	public float attackDamageBonus() {
		return this.attackDamageBonus;
	}

	public float attackSpeed() {
		return this.attackSpeed;
	}

	@Override
	public boolean method_7885(class_2680 state, class_1937 world, class_2338 pos, class_1657 miner) {
		return !miner.method_7337();
	}

	@Override
	public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
		// Always reports the hit as handled; the durability cost is taken in the next method.
		return true;
	}

	@Override
	public void method_59978(class_1799 stack, class_1309 target, class_1309 attacker) {
		// Costs one durability, charged to the main-hand slot, for each entity damaged.
		stack.method_7970(1, attacker, class_1304.field_6173);
	}

	/**
	 * Each of the three modifiers adds a flat value while held in the main hand. Damage is the
	 * material's damage plus the bonus, so 3 + 4 adds 7. Speed adds attackSpeed as given. Range
	 * adds range minus 3 under the id "got:weapon_range", so a range of 4.5 adds 1.5.
	 */
	public static class_9285 createAttributeModifiers(class_1832 material, float attackDamageBonus, float attackSpeed, float range) {
		return class_9285.method_57480()
			.method_57487(
				class_5134.field_23721,
				new class_1322(class_1792.field_8006, material.method_8028() + attackDamageBonus, class_1322.class_1323.field_6328),
				class_9274.field_49217
			)
			.method_57487(
				class_5134.field_23723,
				new class_1322(class_1792.field_8001, attackSpeed, class_1322.class_1323.field_6328),
				class_9274.field_49217
			)
			.method_57487(
				class_5134.field_47759,
				new class_1322(class_2960.method_60655("got", "weapon_range"), range - 3.0f, class_1322.class_1323.field_6328),
				class_9274.field_49217
			)
			.method_57486();
	}
}
