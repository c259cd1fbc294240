/*
 * Layers keyframed poses onto a humanoid model for kingdom NPCs that have an interaction animation
 * running. apply reads the entity's animation id and start tick, turns world time plus tickDelta
 * into elapsed seconds, and hands that time to one pose routine per id; each routine samples
 * piecewise-linear tracks written in degrees and stores radians on the model parts. Bow and the
 * greeting head tilt add to the rotations already on the parts, while talk and the greeting arm
 * overwrite them, so the result depends on what posed the model before. After the switch,
 * copyPlayerChildren copies six base parts onto their paired parts so those follow the new pose.
 */
package trep.got.client.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_3532;
import net.minecraft.class_591;
import net.minecraft.class_630;

import trep.got.entity.AbstractKingdomHumanoidEntity;

@Environment(EnvType.CLIENT)
final class NpcPlayerInteractionAnimations {
	/**
	 * Divisor that turns a tick difference into seconds, the unit of every keyframe time below.
	 */
	private static final float TICKS_PER_SECOND = 20.0F;

	private NpcPlayerInteractionAnimations() {
	}

	/**
	 * Leaves the model untouched for other entity types and for id 0. Example: start tick 100,
	 * world time 110, tickDelta 0.5 gives (110 - 100 + 0.5) / 20 = 0.525 s; a start tick ahead of
	 * the world clock is clamped to 0 s.
	 */
	static void apply(class_591<?> model, class_1309 entity, float tickDelta) {
		if (!(entity instanceof AbstractKingdomHumanoidEntity humanoid)) {
			return;
		}

		int animationId = humanoid.agob$getHumanoidAnimationId();
		if (animationId == 0) {
			return;
		}

		float elapsedSeconds = Math.max(0.0F,
				(entity.method_37908().method_8510() - humanoid.agob$getHumanoidAnimationStartTick() + tickDelta) / TICKS_PER_SECOND);
		// Ids other than 1 to 4 pose nothing but still fall through to copyPlayerChildren.
		switch (animationId) {
			case 3 -> applyBow(model, elapsedSeconds);
			case 1 -> applyTalk(model, elapsedSeconds, false);
			case 2 -> applyTalk(model, elapsedSeconds, true);
			case 4 -> applyGreeting(model, elapsedSeconds);
			default -> {
			}
		}
		copyPlayerChildren(model);
	}

	/**
	 * Rolls field_3398 by up to -25° at 0.3333 s and back to 0 at 0.7083 s, and sets field_27433
	 * to a roll that swings between -147.5° and -110° twice, with its pitch and yaw forced to 0.
	 */
	private static void applyGreeting(class_591<?> model, float time) {
		model.field_3398.field_3674 += degrees(sample(time, 0.0F, 0.0F, 0.3333F, -25.0F, 0.7083F, 0.0F));
		setRotation(model.field_27433, 0.0F, 0.0F,
				sample(time, 0.0F, -147.5F, 0.125F, -110.0F, 0.375F, -147.5F, 0.5F, -110.0F, 0.7083F, -147.5F));
	}

	/**
	 * mirrored swaps which of field_3401 and field_27433 leads. The leading arm peaks early
	 * (0.2083 s) and rolls on to 40°, the following arm peaks at 0.375 s, and both return to zero
	 * at 0.75 s; yaw is forced to 0 on both.
	 */
	private static void applyTalk(class_591<?> model, float time, boolean mirrored) {
		class_630 leadingArm = mirrored ? model.field_27433 : model.field_3401;
		class_630 followingArm = mirrored ? model.field_3401 : model.field_27433;
		setRotation(leadingArm,
				sample(time, 0.0F, 0.0F, 0.2083F, -60.0F, 0.5F, -60.0F, 0.75F, 0.0F), 0.0F,
				sample(time, 0.0F, 0.0F, 0.2083F, 10.0F, 0.5F, 40.0F, 0.75F, 0.0F));
		setRotation(followingArm, sample(time, 0.0F, 0.0F, 0.375F, -70.0F, 0.75F, 0.0F), 0.0F,
				sample(time, 0.0F, 0.0F, 0.375F, -60.0F, 0.75F, 0.0F));
	}

	/**
	 * field_3398 gets the waist pitch plus its own, so at 0.3333 s it tilts 32.5° + 22.5° = 55°
	 * while field_3391 tilts 32.5°. Both arms take the waist pitch and have their pivots swung by
	 * the same angle so their attachment points move with the tilted body.
	 */
	private static void applyBow(class_591<?> model, float time) {
		float waistPitch = degrees(sample(time, 0.0F, 0.0F, 0.3333F, 32.5F, 0.8333F, 0.0F));
		float headPitch = degrees(sample(time, 0.0F, 0.0F, 0.3333F, 22.5F, 0.8333F, 0.0F));

		model.field_3391.field_3654 += waistPitch;
		model.field_3398.field_3654 += waistPitch + headPitch;

		model.field_3401.field_3654 += waistPitch;
		model.field_27433.field_3654 += waistPitch;

		rotatePivotWithParent(model.field_3401, waistPitch);
		rotatePivotWithParent(model.field_27433, waistPitch);
	}

	/**
	 * Rotates the pivot (field_3656, field_3655) about the model origin in the Y-Z plane. Angles
	 * under 0.0001 skip the work, which leaves pivots untouched when the bow is at rest. Example:
	 * pivot (2, 0) at 90° becomes (0, 2).
	 */
	private static void rotatePivotWithParent(class_630 part, float pitch) {
		if (Math.abs(pitch) < 0.0001F) {
			return;
		}

		float cos = class_3532.method_15362(pitch);
		float sin = class_3532.method_15374(pitch);
		float pivotY = part.field_3656;
		float pivotZ = part.field_3655;
		part.field_3656 = pivotY * cos - pivotZ * sin;
		part.field_3655 = pivotY * sin + pivotZ * cos;
	}

	/**
	 * Overwrites all three angles instead of adding; inputs are degrees, stored as radians.
	 */
	private static void setRotation(class_630 part, float pitchDegrees, float yawDegrees, float rollDegrees) {
		part.field_3654 = degrees(pitchDegrees);
		part.field_3675 = degrees(yawDegrees);
		part.field_3674 = degrees(rollDegrees);
	}

	/**
	 * Converts degrees to radians, e.g. 180 to about 3.1416.
	 */
	private static float degrees(float degrees) {
		return degrees * (float) (Math.PI / 180.0D);
	}

	/**
	 * Piecewise-linear track through three keys; because lerp clamps, times past t2 hold v2.
	 * Example: bow waist track (0,0),(0.3333,32.5),(0.8333,0) at time 0.5 takes the second segment
	 * at fraction about 0.333, giving about 21.7.
	 */
	private static float sample(float time, float t0, float v0, float t1, float v1, float t2, float v2) {
		if (time <= t1) {
			return lerp(time, t0, v0, t1, v1);
		} else {
			return lerp(time, t1, v1, t2, v2);
		}
	}

	/**
	 * Segments are chosen by the first key time the sample has not passed, so key times must
	 * ascend.
	 */
	private static float sample(float time, float t0, float v0, float t1, float v1, float t2, float v2, float t3, float v3) {
		if (time <= t1) {
			return lerp(time, t0, v0, t1, v1);
		} else if (time <= t2) {
			return lerp(time, t1, v1, t2, v2);
		} else {
			return lerp(time, t2, v2, t3, v3);
		}
	}

	/**
	 * Five-key form used by the greeting arm; after t4 it holds v4.
	 */
	private static float sample(float time, float t0, float v0, float t1, float v1, float t2, float v2,
			float t3, float v3, float t4, float v4) {
		if (time <= t1) {
			return lerp(time, t0, v0, t1, v1);
		} else if (time <= t2) {
			return lerp(time, t1, v1, t2, v2);
		} else if (time <= t3) {
			return lerp(time, t2, v2, t3, v3);
		} else {
			return lerp(time, t3, v3, t4, v4);
		}
	}

	/**
	 * Zero-length or reversed segments return endValue at once instead of dividing by zero;
	 * otherwise the fraction is clamped to [0, 1], so a time before startTime yields startValue.
	 */
	private static float lerp(float time, float startTime, float startValue, float endTime, float endValue) {
		if (endTime <= startTime) {
			return endValue;
		}

		float delta = class_3532.method_15363((time - startTime) / (endTime - startTime), 0.0F, 1.0F);
		return class_3532.method_16439(delta, startValue, endValue);
	}

	/**
	 * Runs last so each paired part (field_3394 from field_3398, and so on) copies the finished
	 * transform of its base part.
	 */
	private static void copyPlayerChildren(class_591<?> model) {
		model.field_3394.method_17138(model.field_3398);
		model.field_3483.method_17138(model.field_3391);
		model.field_3486.method_17138(model.field_3401);
		model.field_3484.method_17138(model.field_27433);
		model.field_3479.method_17138(model.field_3392);
		model.field_3482.method_17138(model.field_3397);
	}
}
