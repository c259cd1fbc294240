/*
 * Builds and poses the deer's jointed model on the client. The static factory lays out a part tree
 * with a 64 by 64 texture: the body holds four legs, a seat point and a torso, the torso holds the
 * tail and head, and the head holds the horns. The constructor looks up the parts it animates by
 * those same names. Each frame, the pre-pose hook copies the neck, head and headbutt values from
 * the entity into fields. The posing method then reads them to move and tilt the head, toggle the
 * horns and swing the legs, and rendering draws everything from the body root.
 */
package trep.got.client.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_583;
import net.minecraft.class_630;

import trep.got.entity.DeerEntity;

@Environment(EnvType.CLIENT)
public final class DeerEntityModel extends class_583<DeerEntity> {
	/**
	 * Rest pivot of the head inside the torso. The posing method sets the pivot from these
	 * constants each frame instead of adding to the previous value, so repeated frames never
	 * drift.
	 */
	private static final float HEAD_PIVOT_Y = -4.7553F;
	private static final float HEAD_PIVOT_Z = -13.9729F;

	private final class_630 body;
	private final class_630 backlegRight;
	private final class_630 backlegLeft;
	private final class_630 frontlegLeft;
	private final class_630 frontlegRight;
	private final class_630 head;
	private final class_630 horns;
	/**
	 * These are written only by the pre-pose hook and read only by the posing method. They hold
	 * whichever entity was prepared last, so the two calls must run in that order for the same
	 * entity.
	 */
	private float headPitchModifier;
	private float headNeckOffset;
	private float headbuttProgress;

	/**
	 * The names must match those used in the factory below. The head is reached through the torso
	 * because it is nested there, and the horns through the head.
	 */
	public DeerEntityModel(class_630 root) {
		this.body = root.method_32086("body");
		this.backlegRight = this.body.method_32086("backleg_right");
		this.backlegLeft = this.body.method_32086("backleg_left");
		this.frontlegLeft = this.body.method_32086("frontleg_left");
		this.frontlegRight = this.body.method_32086("frontleg_right");
		class_630 torso = this.body.method_32086("torso");
		this.head = torso.method_32086("head");
		this.horns = this.head.method_32086("horns");
	}

	/**
	 * Each child gets a texture offset, one or more cuboids given as origin then size, and a
	 * pivot, some with a rotation in radians. The right front leg mirrors the texture of its upper
	 * cube and then turns mirroring off for the lower cube.
	 */
	public static class_5607 getTexturedModelData() {
		class_5609 modelData = new class_5609();
		class_5610 root = modelData.method_32111();

		class_5610 body = root.method_32117("body", class_5606.method_32108(), class_5603.method_32090(0.0F, 25.0F, -2.0F));
		body.method_32117("backleg_right", class_5606.method_32108().method_32101(0, 33).method_32098(-1.5F, -0.25F, -3.0F, 3.0F, 5.0F, 5.0F, new class_5605(0.0F)).method_32101(0, 0).method_32098(-1.0F, 4.75F, -1.0F, 2.0F, 6.0F, 3.0F, new class_5605(0.0F)), class_5603.method_32090(-3.0F, -11.75F, 7.0F));
		body.method_32117("backleg_left", class_5606.method_32108().method_32101(0, 33).method_32098(-1.5F, -0.25F, -3.0F, 3.0F, 5.0F, 5.0F, new class_5605(0.0F)).method_32101(0, 0).method_32098(-1.0F, 4.75F, -1.0F, 2.0F, 6.0F, 3.0F, new class_5605(0.0F)), class_5603.method_32090(2.0F, -11.75F, 7.0F));
		body.method_32117("frontleg_left", class_5606.method_32108().method_32101(0, 33).method_32098(-1.5F, 0.0F, -2.75F, 3.0F, 5.0F, 5.0F, new class_5605(0.0F)).method_32101(42, 22).method_32098(-1.0F, 3.0F, -1.25F, 2.0F, 9.0F, 3.0F, new class_5605(0.0F)), class_5603.method_32090(3.0F, -13.0F, -4.75F));
		body.method_32117("frontleg_right", class_5606.method_32108().method_32101(0, 33).method_32096().method_32098(-1.0F, 0.0F, -2.75F, 3.0F, 5.0F, 5.0F, new class_5605(0.0F)).method_32106(false).method_32101(42, 22).method_32098(-1.5F, 3.0F, -1.25F, 2.0F, 9.0F, 3.0F, new class_5605(0.0F)), class_5603.method_32090(-3.5F, -13.0F, -4.75F));

		class_5610 torso = body.method_32117("torso", class_5606.method_32108().method_32101(0, 19).method_32098(-3.5F, -6.2551F, -14.0521F, 7.0F, 8.0F, 6.0F, new class_5605(0.0F)), class_5603.method_32090(-0.5F, -10.7449F, 7.0521F));
		torso.method_32117("body_r1", class_5606.method_32108().method_32101(0, 0).method_32098(-4.0F, -16.8F, -2.5F, 7.0F, 8.0F, 11.0F, new class_5605(0.0F)), class_5603.method_32091(0.5F, 10.7449F, -7.0521F, -0.0873F, 0.0F, 0.0F));
		class_5610 tail = torso.method_32117("tail", class_5606.method_32108(), class_5603.method_32090(0.5F, -4.3632F, 2.2187F));
		tail.method_32117("tail_r1", class_5606.method_32108().method_32101(20, 19).method_32098(-2.0F, -14.4023F, 6.7183F, 3.0F, 4.0F, 2.0F, new class_5605(0.0F)), class_5603.method_32091(0.0F, 16.0F, -2.0F, 0.3491F, 0.0F, 0.0F));
		class_5610 head = torso.method_32117("head", class_5606.method_32108(), class_5603.method_32090(0.0591F, HEAD_PIVOT_Y, HEAD_PIVOT_Z));
		head.method_32117("cape_r1", class_5606.method_32108().method_32101(26, 26).method_32098(-2.5F, -20.0F, -3.0F, 4.0F, 8.0F, 4.0F, new class_5605(0.0F)), class_5603.method_32091(0.4409F, 14.6781F, 2.9806F, 0.2618F, 0.0F, 0.0F));
		head.method_32117("ear2_r1", class_5606.method_32108().method_32101(11, 33).method_32098(-1.5F, -1.0F, -0.5F, 3.0F, 2.0F, 1.0F, new class_5605(0.0F)), class_5603.method_32091(-2.9902F, -7.9829F, -4.0152F, 0.1933F, -0.5823F, 0.2909F));
		head.method_32117("ear1_r1", class_5606.method_32108().method_32101(11, 33).method_32098(-1.5F, -1.0F, -0.5F, 3.0F, 2.0F, 1.0F, new class_5605(0.0F)), class_5603.method_32091(2.872F, -7.9829F, -4.0152F, 0.1933F, 0.5823F, -0.2909F));
		head.method_32117("noose_r1", class_5606.method_32108().method_32101(41, 6).method_32098(-2.0F, -22.0F, -19.0F, 3.0F, 3.0F, 4.0F, new class_5605(0.0F)), class_5603.method_32091(0.4409F, 9.442F, 14.2086F, 0.3054F, 0.0F, 0.0F));
		head.method_32117("head_r1", class_5606.method_32108().method_32101(25, 0).method_32098(-2.5F, -23.0F, -16.0F, 4.0F, 4.0F, 6.0F, new class_5605(0.0F)), class_5603.method_32091(0.4409F, 12.1278F, 12.0378F, 0.1745F, 0.0F, 0.0F));
		head.method_32117("neck_r1", class_5606.method_32108().method_32101(16, 34).method_32098(-2.0F, -20.0F, -3.0F, 3.0F, 6.0F, 4.0F, new class_5605(0.0F)), class_5603.method_32091(0.4409F, 11.5003F, 6.9208F, 0.48F, 0.0F, 0.0F));
		head.method_32117("neck_r2", class_5606.method_32108().method_32101(31, 14).method_32098(-3.0F, -14.0F, 3.0F, 5.0F, 3.0F, 5.0F, new class_5605(0.0F)), class_5603.method_32091(0.4409F, 11.5003F, 6.9208F, 0.9163F, 0.0F, 0.0F));
		class_5610 horns = head.method_32117("horns", class_5606.method_32108(), class_5603.method_32090(14.449F, 12.1252F, -6.0019F));
		horns.method_32117("horn_r1", class_5606.method_32108().method_32101(0, 43).method_32098(-3.0879F, -6.6247F, -2.163F, 5.0F, 8.0F, 1.0F, new class_5605(0.0F)), class_5603.method_32091(-13.2031F, -20.3641F, 4.498F, -0.602F, -0.0073F, 0.6913F));
		horns.method_32117("horn2_r1", class_5606.method_32108().method_32101(11, 44).method_32098(-4.0F, -31.0F, -12.0F, 5.0F, 8.0F, 1.0F, new class_5605(0.0F)), class_5603.method_32091(0.0F, 0.0F, 0.0F, -0.5591F, 0.1059F, -0.6471F));
		// The seat has no cubes, only a pivot 15 units above the body origin.
		body.method_32117("seat", class_5606.method_32108(), class_5603.method_32090(0.0F, -15.0F, 1.0F));
		return class_5607.method_32110(modelData, 64, 64);
	}

	@Override
	public void method_2816(DeerEntity entity, float limbSwing, float limbSwingAmount, float tickDelta) {
		// Sampling with the partial tick keeps head motion smooth between game ticks.
		this.headNeckOffset = entity.getNeckAngle(tickDelta);
		this.headPitchModifier = entity.getHeadAngle(tickDelta);
		this.headbuttProgress = entity.getHeadbuttAnimationProgress(tickDelta);
	}

	@Override
	public void method_2819(DeerEntity entity, float limbSwing, float limbSwingAmount, float animationProgress, float headYaw, float headPitch) {
		// This is a half sine over progress 0 to 1: it is 0 at both ends and 1 at progress 0.5, so
		// the headbutt pushes out and returns smoothly. At the peak it also adds 0.7 radians of
		// pitch below.
		float headbuttOffset = class_3532.method_15374(this.headbuttProgress * ((float) Math.PI));
		// The neck value shifts the pivot by six units per unit; for example, 1.0 gives -4.7553 +
		// 6 = 1.2447.
		this.head.field_3656 = HEAD_PIVOT_Y + this.headNeckOffset * 6.0F;
		// At the headbutt peak the head moves 2 units forward, from -13.9729 to -15.9729.
		this.head.field_3655 = HEAD_PIVOT_Z - headbuttOffset * 2.0F;
		this.head.field_3675 = headYaw * ((float) Math.PI / 180.0F);
		// While the neck is lowered (e.g. grazing), the entity-driven head angle overrides the look pitch
		this.head.field_3654 = (this.headNeckOffset > 0.0F ? this.headPitchModifier : headPitch * ((float) Math.PI / 180.0F)) + headbuttOffset * 0.7F;
		// Horns show only on adults that have not been sheared. Hiding this part also hides both
		// horn cubes nested under it.
		this.horns.field_3665 = !entity.isSheared() && !entity.method_6109();
		// Each leg swings by the cosine of the walk phase times 1.4 radians times the swing
		// amount. Back right pairs with front left, and back left with front right, offset by pi.
		// At full swing and phase 0, the first pair sits at +1.4 and the second at -1.4.
		float legAngle = limbSwing * 0.6662F;
		this.backlegRight.field_3654 = class_3532.method_15362(legAngle) * 1.4F * limbSwingAmount;
		this.backlegLeft.field_3654 = class_3532.method_15362(legAngle + (float) Math.PI) * 1.4F * limbSwingAmount;
		this.frontlegRight.field_3654 = class_3532.method_15362(legAngle + (float) Math.PI) * 1.4F * limbSwingAmount;
		this.frontlegLeft.field_3654 = class_3532.method_15362(legAngle) * 1.4F * limbSwingAmount;
	}

	@Override
	public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
		if (this.field_3448) {
			// Babies are drawn at half size, shifted down to stay on the ground
			matrices.method_22903();
			matrices.method_22905(0.5F, 0.5F, 0.5F);
			matrices.method_46416(0.0F, 1.5F, 0.0F);
			this.body.method_22699(matrices, vertices, light, overlay, color);
			matrices.method_22909();
		} else {
			this.body.method_22699(matrices, vertices, light, overlay, color);
		}
	}
}
