/*
 * Builds three static animation constants for the model to apply each frame. IDLE and WALK, the
 * two chains that call method_41817, are cycles, and SIT is a held pose. Each chain works the same
 * way: method_41818 takes the length, each method_41820 adds a track for one named model part, and
 * method_41821 finishes the constant. A track holds keyframes, each made of a time, a
 * three-component value and an interpolation constant. Track names must match the part names built
 * in DirewolfEntityModel.getTexturedModelData, and the model picks one of these constants every
 * frame.
 */
package trep.got.client.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_7179;
import net.minecraft.class_7184;
import net.minecraft.class_7186;
import net.minecraft.class_7187;

/**
 * Marked client-side only, like the model that reads these constants. It keeps no state apart from
 * the three finished constants.
 */
@Environment(EnvType.CLIENT)
public final class DirewolfAnimations {

	/**
	 * A cycle of length 1.5 with a single head track. The first value rises from 0 to 5 by time
	 * 0.7917 and comes back to 0 at 1.5. Because the last key equals the first, wrapping round
	 * does not jump. The model feeds this cycle from animationProgress, not from limb motion, so
	 * it runs while the entity stands still.
	 */
	public static final class_7184 IDLE = class_7184.class_7185.method_41818(1.5F).method_41817().method_41820("head",
			new class_7179(
					class_7179.class_7183.field_37887, new class_7186[] {
							new class_7186(0.0F, class_7187.method_41829(0.0F, 0.0F, 0.0F),
									class_7179.class_7181.field_37884),
							new class_7186(0.7917F, class_7187.method_41829(5.0F, 0.0F, 0.0F),
									class_7179.class_7181.field_37884),
							new class_7186(1.5F, class_7187.method_41829(0.0F, 0.0F, 0.0F),
									class_7179.class_7181.field_37884) }))
					.method_41821();

	/**
	 * A stride cycle of length 0.5 in which every track ends on its start value. The four legs
	 * swing on the first axis through -25, 25, -25 at times 0, 0.25 and 0.5. frontleg_right and
	 * backleg_left share one phase and frontleg_left and backleg_right the opposite one, so at
	 * time 0 the first pair is at -25 and the second at +25, and the limbs move in diagonal pairs.
	 * head dips to 2.5 while torso goes to -2.5 at mid-stride. bone swings from -22.5 to 12.5.
	 * bone5 to bone8 share an extra key at 0.125, going through 25, 5, 30 and 25.
	 */
	public static final class_7184 WALK = class_7184.class_7185.method_41818(0.5F).method_41817().method_41820(
			"frontleg_right",
			new class_7179(class_7179.class_7183.field_37887,
					new class_7186[] {
							new class_7186(0.0F, class_7187.method_41829(-25.0F, 0.0F, 0.0F),
									class_7179.class_7181.field_37884),
							new class_7186(0.25F, class_7187.method_41829(25.0F, 0.0F, 0.0F),
									class_7179.class_7181.field_37884),
							new class_7186(0.5F, class_7187.method_41829(-25.0F, 0.0F, 0.0F),
									class_7179.class_7181.field_37884) }))
			.method_41820("frontleg_left",
					new class_7179(class_7179.class_7183.field_37887,
							new class_7186[] {
									new class_7186(0.0F, class_7187.method_41829(25.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884),
									new class_7186(0.25F, class_7187.method_41829(-25.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884),
									new class_7186(0.5F, class_7187.method_41829(25.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884) }))
			.method_41820("backleg_left",
					new class_7179(class_7179.class_7183.field_37887,
							new class_7186[] {
									new class_7186(0.0F, class_7187.method_41829(-25.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884),
									new class_7186(0.25F, class_7187.method_41829(25.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884),
									new class_7186(0.5F, class_7187.method_41829(-25.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884) }))
			.method_41820("backleg_right",
					new class_7179(class_7179.class_7183.field_37887,
							new class_7186[] {
									new class_7186(0.0F, class_7187.method_41829(25.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884),
									new class_7186(0.25F, class_7187.method_41829(-25.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884),
									new class_7186(0.5F, class_7187.method_41829(25.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884) }))
			.method_41820("head",
					new class_7179(class_7179.class_7183.field_37887,
							new class_7186[] {
									new class_7186(0.0F, class_7187.method_41829(0.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884),
									new class_7186(0.25F, class_7187.method_41829(2.5F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884),
									new class_7186(0.5F, class_7187.method_41829(0.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884) }))
			.method_41820("torso",
					new class_7179(class_7179.class_7183.field_37887,
							new class_7186[] {
									new class_7186(0.0F, class_7187.method_41829(0.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884),
									new class_7186(0.25F, class_7187.method_41829(-2.5F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884),
									new class_7186(0.5F, class_7187.method_41829(0.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884) }))
			.method_41820("bone",
					new class_7179(class_7179.class_7183.field_37887,
							new class_7186[] {
									new class_7186(0.0F, class_7187.method_41829(-22.5F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884),
									new class_7186(0.25F, class_7187.method_41829(12.5F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884),
									new class_7186(0.5F, class_7187.method_41829(-22.5F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884) }))
			.method_41820("bone8",
					new class_7179(class_7179.class_7183.field_37887,
							new class_7186[] {
									new class_7186(0.0F, class_7187.method_41829(25.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884),
									new class_7186(0.125F, class_7187.method_41829(5.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884),
									new class_7186(0.25F, class_7187.method_41829(30.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884),
									new class_7186(0.5F, class_7187.method_41829(25.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884) }))
			.method_41820("bone5",
					new class_7179(class_7179.class_7183.field_37887,
							new class_7186[] {
									new class_7186(0.0F, class_7187.method_41829(25.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884),
									new class_7186(0.125F, class_7187.method_41829(5.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884),
									new class_7186(0.25F, class_7187.method_41829(30.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884),
									new class_7186(0.5F, class_7187.method_41829(25.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884) }))
			.method_41820("bone6",
					new class_7179(class_7179.class_7183.field_37887,
							new class_7186[] {
									new class_7186(0.0F, class_7187.method_41829(25.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884),
									new class_7186(0.125F, class_7187.method_41829(5.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884),
									new class_7186(0.25F, class_7187.method_41829(30.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884),
									new class_7186(0.5F, class_7187.method_41829(25.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884) }))
			.method_41820("bone7",
					new class_7179(class_7179.class_7183.field_37887,
							new class_7186[] {
									new class_7186(0.0F, class_7187.method_41829(25.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884),
									new class_7186(0.125F, class_7187.method_41829(5.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884),
									new class_7186(0.25F, class_7187.method_41829(30.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884),
									new class_7186(0.5F, class_7187.method_41829(25.0F, 0.0F, 0.0F),
											class_7179.class_7181.field_37884) }))
			.method_41821();

	/**
	 * A fixed pose: the length is 0, there is no method_41817 call, and every track has one key at
	 * time 0, so each listed part is simply set to one value. frontleg_right and frontleg_left
	 * each get two tracks. One uses field_37887 with method_41829, like the other parts, and the
	 * other uses field_37886 with method_41823, so both kinds of value land on the same part. The
	 * front-leg rotations are sign mirrors: (-125.0001, -59.9999, 90.0002) against (-125.0001,
	 * 59.9999, -90.0002). Unlike WALK, this pose also sets body.
	 */
	public static final class_7184 SIT = class_7184.class_7185.method_41818(0.0F)
			.method_41820("frontleg_right",
					new class_7179(class_7179.class_7183.field_37887,
							new class_7186[] { new class_7186(0.0F,
									class_7187.method_41829(-125.0001F, -59.9999F, 90.0002F),
									class_7179.class_7181.field_37884) }))
			.method_41820("frontleg_right",
					new class_7179(class_7179.class_7183.field_37886,
							new class_7186[] {
									new class_7186(0.0F, class_7187.method_41823(-2.0F, -5.0F, 4.0F),
											class_7179.class_7181.field_37884) }))
			.method_41820("frontleg_left",
					new class_7179(class_7179.class_7183.field_37887,
							new class_7186[] { new class_7186(0.0F,
									class_7187.method_41829(-125.0001F, 59.9999F, -90.0002F),
									class_7179.class_7181.field_37884) }))
			.method_41820("frontleg_left",
					new class_7179(class_7179.class_7183.field_37886,
							new class_7186[] {
									new class_7186(0.0F, class_7187.method_41823(1.0F, -5.0F, 3.0F),
											class_7179.class_7181.field_37884) }))
			.method_41820("backleg_left",
					new class_7179(class_7179.class_7183.field_37887,
							new class_7186[] { new class_7186(0.0F,
									class_7187.method_41829(-34.5869F, 3.2114F, -37.8402F),
									class_7179.class_7181.field_37884) }))
			.method_41820("backleg_right",
					new class_7179(class_7179.class_7183.field_37887,
							new class_7186[] { new class_7186(0.0F,
									class_7187.method_41829(-66.0229F, -33.6014F, 27.7259F),
									class_7179.class_7181.field_37884) }))
			.method_41820("head",
					new class_7179(class_7179.class_7183.field_37887,
							new class_7186[] { new class_7186(0.0F,
									class_7187.method_41829(12.7577F, -11.2532F, 22.4707F),
									class_7179.class_7181.field_37884) }))
			.method_41820("body",
					new class_7179(class_7179.class_7183.field_37887,
							new class_7186[] { new class_7186(0.0F, class_7187.method_41829(-32.5F, 0.0F, 0.0F),
									class_7179.class_7181.field_37884) }))
			.method_41820("torso",
					new class_7179(class_7179.class_7183.field_37887,
							new class_7186[] { new class_7186(0.0F, class_7187.method_41829(25.0F, 0.0F, 0.0F),
									class_7179.class_7181.field_37884) }))
			.method_41821();

	/**
	 * Only static constants live here, so instances are blocked.
	 */
	private DirewolfAnimations() {
	}
}
