/*
 * Builds and poses the scorpion crossbow's geometry. getTexturedModelData defines a part tree on a
 * 64x64 texture: base, crossbow under it, and reload, string, chair and several parts with no
 * cuboids under crossbow. The constructor looks parts up by those names, so they must match the
 * definition. The renderer sets the pose through setAim and setReloadSpin rather than the empty
 * per-frame callback, then draws from base so every child follows base and crossbow.
 * applyCrossbowTransform and applyStringTransform replay that parent chain onto a matrix stack for
 * pieces drawn separately.
 */
package trep.got.client.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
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

import trep.got.entity.ScorpionCrossbowEntity;

@Environment(EnvType.CLIENT)
public final class ScorpionCrossbowEntityModel extends class_583<ScorpionCrossbowEntity> {
	/**
	 * Kept for posing and for replaying transforms; crossbow is a child of base, and reload and
	 * string are children of crossbow.
	 */
	private final class_630 base;
	private final class_630 crossbow;
	private final class_630 reload;
	private final class_630 string;

	/**
	 * string's field_3665 is cleared so drawing from base skips its cuboid; the renderer draws a
	 * bendable string in its place using applyStringTransform.
	 */
	public ScorpionCrossbowEntityModel(class_630 root) {
		this.base = root.method_32086("base");
		this.crossbow = this.base.method_32086("crossbow");
		this.reload = this.crossbow.method_32086("reload");
		this.string = this.crossbow.method_32086("string");
		this.string.field_3665 = false;
	}

	/**
	 * Pivots are relative to the parent: base sits at y 24, crossbow 6 above it, and string,
	 * projectile and projectile_end_pos sit at y -18 inside crossbow. The renderer's arrow offset
	 * (0, -18, -14) equals projectile's pivot.
	 */
	public static class_5607 getTexturedModelData() {
		class_5609 modelData = new class_5609();
		class_5610 modelPartData = modelData.method_32111();

		class_5610 base = modelPartData.method_32117("base",
				class_5606.method_32108()
						.method_32101(0, 0).method_32098(-10.0F, -2.0F, -13.0F, 20.0F, 2.0F, 4.0F, new class_5605(0.0F))
						.method_32101(0, 0).method_32098(-10.0F, -2.0F, 9.0F, 20.0F, 2.0F, 4.0F, new class_5605(0.0F))
						.method_32101(0, 0).method_32098(-9.0F, -4.0F, -9.0F, 18.0F, 2.0F, 18.0F, new class_5605(0.0F))
						.method_32101(0, 0).method_32098(-5.0F, -7.0F, -5.0F, 10.0F, 3.0F, 10.0F, new class_5605(0.0F))
						.method_32101(0, 0).method_32098(9.0F, -2.0F, -9.0F, 4.0F, 2.0F, 18.0F, new class_5605(0.0F))
						.method_32101(0, 0).method_32098(-13.0F, -2.0F, -9.0F, 4.0F, 2.0F, 18.0F, new class_5605(0.0F)),
				class_5603.method_32090(0.0F, 24.0F, 0.0F));

		class_5610 crossbow = base.method_32117("crossbow",
				class_5606.method_32108()
						.method_32101(0, 0).method_32098(-3.0F, -14.0F, -3.0F, 6.0F, 19.0F, 6.0F, new class_5605(0.0F))
						.method_32101(0, 0).method_32098(3.0F, -17.0F, -11.0F, 3.0F, 4.0F, 13.0F, new class_5605(0.0F))
						.method_32101(0, 0).method_32098(-6.0F, -17.0F, -11.0F, 3.0F, 4.0F, 13.0F, new class_5605(0.0F))
						.method_32101(0, 0).method_32098(3.5F, -16.0F, -3.0F, 2.0F, 4.0F, 2.0F, new class_5605(0.0F))
						.method_32101(0, 0).method_32098(-5.5F, -16.0F, -3.0F, 2.0F, 4.0F, 2.0F, new class_5605(0.0F))
						.method_32101(0, 0).method_32098(5.0F, -18.5F, -15.0F, 9.5F, 2.5F, 3.0F, new class_5605(0.0F))
						.method_32101(0, 0).method_32098(-14.5F, -18.5F, -15.0F, 9.5F, 2.5F, 3.0F, new class_5605(0.0F))
						.method_32101(0, 0).method_32098(10.0F, -21.0F, -15.0F, 5.5F, 2.5F, 3.0F, new class_5605(0.0F))
						.method_32101(0, 0).method_32098(-15.5F, -21.0F, -15.0F, 5.5F, 2.5F, 3.0F, new class_5605(0.0F))
						.method_32101(0, 0).method_32098(-3.0F, -18.0F, -16.0F, 6.0F, 4.0F, 20.0F, new class_5605(0.0F)),
				class_5603.method_32090(0.0F, -6.0F, 0.0F));

		crossbow.method_32117("reload",
				class_5606.method_32108()
						.method_32101(0, 0).method_32098(-12.0F, -1.0F, -2.0F, 24.0F, 2.0F, 3.0F, new class_5605(0.0F))
						.method_32101(0, 0).method_32098(12.0F, -1.5F, -1.5F, 2.0F, 3.0F, 3.0F, new class_5605(0.0F))
						.method_32101(0, 0).method_32098(-14.0F, -1.5F, -1.5F, 2.0F, 3.0F, 3.0F, new class_5605(0.0F)),
				class_5603.method_32090(0.0F, -12.0F, 0.0F));

		// Zero-depth strip whose ends sit at z -0.4, matching the endpoints the renderer uses for
		// the drawn string.
		crossbow.method_32117("string",
				class_5606.method_32108()
						.method_32101(0, 61).method_32098(-14.0F, -2.5F, -0.4F, 28.0F, 3.0F, 0.0F, new class_5605(0.0F)),
				class_5603.method_32090(0.0F, -18.0F, -13.0F));

		// No cuboids; this part only carries a pivot.
		crossbow.method_32117("projectile",
				class_5606.method_32108(),
				class_5603.method_32090(0.0F, -18.0F, -14.0F));

		crossbow.method_32117("projectile_end_pos",
				class_5606.method_32108(),
				class_5603.method_32090(0.0F, -18.0F, -4.0F));

		// Attached to crossbow, so the chair turns with the aim; seat inside it is another
		// pivot-only part.
		class_5610 chair = crossbow.method_32117("chair",
				class_5606.method_32108()
						.method_32101(0, 0).method_32098(-6.0F, -13.0F, 2.0F, 12.0F, 2.0F, 6.0F, new class_5605(0.0F))
						.method_32101(0, 56).method_32098(-5.0F, -14.0F, 3.0F, 10.0F, 1.0F, 7.0F, new class_5605(0.0F))
						.method_32101(0, 54).method_32098(-5.0F, -22.0F, 10.0F, 10.0F, 9.0F, 1.0F, new class_5605(0.0F))
						.method_32101(0, 0).method_32098(-6.0F, -23.0F, 11.0F, 12.0F, 10.0F, 3.0F, new class_5605(0.0F))
						.method_32101(0, 0).method_32098(-6.0F, -13.0F, 8.0F, 12.0F, 2.0F, 6.0F, new class_5605(0.0F))
						.method_32101(0, 0).method_32098(-2.0F, -11.0F, 1.0F, 4.0F, 9.0F, 6.0F, new class_5605(0.0F)),
				class_5603.method_32090(0.0F, 0.0F, 2.0F));

		chair.method_32117("seat",
				class_5606.method_32108(),
				class_5603.method_32090(0.0F, -10.0F, 7.0F));

		// The 64x64 size bounds the UVs above; the string box at row 61 with height 3 ends exactly
		// at row 64.
		return class_5607.method_32110(modelData, 64, 64);
	}

	/**
	 * Left empty because the pose comes from setAim and setReloadSpin, which the renderer calls
	 * before drawing.
	 */
	@Override
	public void method_2819(ScorpionCrossbowEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
	}

	/**
	 * Yaw is relative to the base's facing; recoil is added before conversion, so pitch 10 with
	 * recoil -8 gives 2°.
	 */
	public void setAim(float relativeYawDegrees, float pitchDegrees, float shootRecoilDegrees) {
		this.crossbow.field_3675 = relativeYawDegrees * (float) (Math.PI / 180.0);
		this.crossbow.field_3654 = (pitchDegrees + shootRecoilDegrees) * (float) (Math.PI / 180.0);
	}

	/**
	 * The renderer passes -360 times draw progress while reloading, so a full draw turns reload
	 * once.
	 */
	public void setReloadSpin(float reloadSpinDegrees) {
		this.reload.field_3654 = reloadSpinDegrees * (float) (Math.PI / 180.0);
	}

	/**
	 * Applies base then crossbow in parent order, leaving the stack in crossbow space; callers
	 * push before and pop after.
	 */
	public void applyCrossbowTransform(class_4587 matrices) {
		this.base.method_22703(matrices);
		this.crossbow.method_22703(matrices);
	}

	/**
	 * Adds string's own transform on top of the crossbow chain, giving the space where the
	 * renderer draws the bent string.
	 */
	public void applyStringTransform(class_4587 matrices) {
		this.applyCrossbowTransform(matrices);
		this.string.method_22703(matrices);
	}

	/**
	 * Draws only from base; children render through it and the hidden string is skipped.
	 */
	@Override
	public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
		this.base.method_22699(matrices, vertices, light, overlay, color);
	}
}
