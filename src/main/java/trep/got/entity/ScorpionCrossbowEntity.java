/*
 * Runs a placed crossbow that a single rider aims with their own view and then reloads or fires
 * with one key. Each tick it saves the previous aim and action values, snaps itself onto the top
 * of the block column below, copies the rider's yaw and clamped pitch into the aim, advances the
 * reload or fire counter where field_9236 is false, and then refreshes the platform runtime.
 * handleFireKey drives the cycle: a reload takes one arrow, reaching the reload tick count sets
 * the crossbow loaded, and firing spawns an arrow and then returns to idle. Seat, projectile and
 * dismount positions all come from model-space pivots that are rotated by aim and base yaw and
 * then mapped into world space.
 */
package trep.got.entity;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1667;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_265;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4048;
import net.minecraft.class_4050;

import trep.got.item.ScorpionCrossbowCombatHelper;
import trep.got.registry.GotEntities;
import trep.got.registry.GotItems;
import trep.got.vehicle.platform.PlatformEntity;
import trep.got.vehicle.platform.PlatformHull;
import trep.got.vehicle.platform.PlatformLocalBox;
import trep.got.vehicle.platform.PlatformRuntime;
import trep.got.vehicle.platform.PlatformTransform;

public final class ScorpionCrossbowEntity extends class_1297 implements PlatformEntity {
	/**
	 * Keys for the values held in field_6011. method_5693 gives their defaults, and every change
	 * below goes through field_6011.method_12778.
	 */
	private static final class_2940<Boolean> LOADED =
		class_2945.method_12791(ScorpionCrossbowEntity.class, class_2943.field_13323);
	private static final class_2940<Integer> ACTION_STATE =
		class_2945.method_12791(ScorpionCrossbowEntity.class, class_2943.field_13327);
	private static final class_2940<Integer> ACTION_TICK =
		class_2945.method_12791(ScorpionCrossbowEntity.class, class_2943.field_13327);
	private static final class_2940<Float> AIM_YAW =
		class_2945.method_12791(ScorpionCrossbowEntity.class, class_2943.field_13320);
	private static final class_2940<Float> AIM_PITCH =
		class_2945.method_12791(ScorpionCrossbowEntity.class, class_2943.field_13320);

	/**
	 * ACTION_STATE values. RELOADING becomes LOADED after getReloadTicks ticks, and FIRING becomes
	 * IDLE after SHOOT_ANIMATION_TICKS. isBusy blocks the fire key during both of these timed
	 * states.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_RELOADING = 1;
	private static final int STATE_LOADED = 2;
	private static final int STATE_FIRING = 3;
	private static final int SHOOT_ANIMATION_TICKS = 10;
	/**
	 * Pitch clamp in degrees, used for both the aim and the rider's view. The range is -60 to 15.
	 */
	private static final float MIN_AIM_PITCH = -60.0F;
	private static final float MAX_DOWNWARD_AIM_PITCH = 15.0F;
	private static final double SUPPORT_Y = 0.0;
	/**
	 * Model points use 16 units per block, with y measured downward from 1.5 blocks (see
	 * modelToWorld). The seat and projectile points rotate about CROSSBOW_MODEL_PIVOT.
	 */
	private static final class_243 CROSSBOW_MODEL_PIVOT = new class_243(0.0, 18.0, 0.0);
	private static final class_243 SEAT_MODEL_PIVOT = new class_243(0.0, 8.0, 9.0);
	private static final class_243 PROJECTILE_MODEL_PIVOT = new class_243(0.0, 0.0, -14.0);
	// Base plate plus four side walls
	private static final PlatformHull PLATFORM_HULL = new PlatformHull(List.of(
		new PlatformLocalBox(-0.8, SUPPORT_Y, -0.8, 0.8, SUPPORT_Y + 0.12, 0.8, (byte)3),
		new PlatformLocalBox(-0.9, SUPPORT_Y, -0.9, 0.9, SUPPORT_Y + 1.15, -0.65, (byte)2),
		new PlatformLocalBox(-0.9, SUPPORT_Y, 0.65, 0.9, SUPPORT_Y + 1.15, 0.9, (byte)2),
		new PlatformLocalBox(-0.9, SUPPORT_Y, -0.65, -0.65, SUPPORT_Y + 1.15, 0.65, (byte)2),
		new PlatformLocalBox(0.65, SUPPORT_Y, -0.65, 0.9, SUPPORT_Y + 1.15, 0.65, (byte)2)
	));

	/**
	 * Holds the current and previous platform transforms and the broad-phase box returned by the
	 * agob$ getters, and is refreshed at the end of every tick.
	 */
	private final PlatformRuntime platformRuntime = new PlatformRuntime();

	/**
	 * Last tick's values. The tickDelta getters blend them with the current values, and
	 * method_5749 and snapAimToPassenger overwrite them so no blend spans a jump.
	 */
	private int prevActionTick;
	private float prevAimYaw;
	private float prevAimPitch;

	public ScorpionCrossbowEntity(class_1299<? extends ScorpionCrossbowEntity> entityType, class_1937 world) {
		super(entityType, world);
		this.field_23807 = true;
	}

	public ScorpionCrossbowEntity(class_1937 world, double x, double y, double z) {
		this(GotEntities.SCORPION_CROSSBOW, world);
		this.method_5808(x, y, z, this.method_36454(), 0.0F);
		// AIM_YAW starts at 0, so this turns the aim to the placement yaw by the wrapped
		// difference.
		this.setAimYaw(this.method_36454());
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
		builder.method_56912(LOADED, false);
		builder.method_56912(ACTION_STATE, STATE_IDLE);
		builder.method_56912(ACTION_TICK, 0);
		builder.method_56912(AIM_YAW, 0.0F);
		builder.method_56912(AIM_PITCH, 0.0F);
	}

	@Override
	public void method_5773() {
		// Taken before anything changes this tick, so renderers blend from last tick's state.
		this.prevActionTick = this.getActionTick();
		this.prevAimYaw = this.getAimYaw();
		this.prevAimPitch = this.getAimPitch();

		super.method_5773();
		this.method_18799(class_243.field_1353);

		// Settling comes before the platform update so the hull transform uses this tick's ground
		// height.
		this.settleOnGround();
		this.tickOperatorAim();

		// Only the side where field_9236 is false advances the action counters; other sides just
		// read them.
		if (!this.method_37908().field_9236) {
			this.tickActionAnimation();
		}

		// Runs last so the hull matches the position and yaw settled above.
		this.platformRuntime.update(this, this.createPlatformTransform(), PLATFORM_HULL);
	}

	/**
	 * Does nothing unless the single passenger is a class_1309. The rider's pitch is clamped and
	 * written back, so a rider looking at pitch 40 is forced to 15 and cannot aim beyond the
	 * barrel's range.
	 */
	private void tickOperatorAim() {
		class_1297 passenger = this.method_31483();
		if (!(passenger instanceof class_1309 living)) return;

		float pitch = class_3532.method_15363(living.method_36455(), MIN_AIM_PITCH, MAX_DOWNWARD_AIM_PITCH);
		this.setAimYaw(living.method_36454());
		this.setAimPitch(pitch);

		if (living.method_36455() != pitch) {
			living.method_36457(pitch);
		}
	}

	/**
	 * Reload counts from 0, so with a reload time of 20 ticks the 20th call sets LOADED, resets
	 * the tick and plays the sound. Firing returns to IDLE on the 10th call. IDLE and LOADED are
	 * left untouched.
	 */
	private void tickActionAnimation() {
		if (this.getActionState() == STATE_RELOADING) {
			int nextTick = this.getActionTick() + 1;
			if (nextTick >= ScorpionCrossbowCombatHelper.getReloadTicks()) {
				this.field_6011.method_12778(LOADED, true);
				this.field_6011.method_12778(ACTION_STATE, STATE_LOADED);
				this.field_6011.method_12778(ACTION_TICK, 0);
				this.method_5783(class_3417.field_14626.comp_349(), 1.0F, 0.85F);
			} else {
				this.field_6011.method_12778(ACTION_TICK, nextTick);
			}
		} else if (this.getActionState() == STATE_FIRING) {
			int nextTick = this.getActionTick() + 1;
			if (nextTick >= SHOOT_ANIMATION_TICKS) {
				this.field_6011.method_12778(ACTION_STATE, STATE_IDLE);
				this.field_6011.method_12778(ACTION_TICK, 0);
			} else {
				this.field_6011.method_12778(ACTION_TICK, nextTick);
			}
		}
	}

	@Override
	public class_1269 method_5688(class_1657 player, class_1268 hand) {
		if (this.method_5626(player) && hand == class_1268.field_5808) {
			return class_1269.field_5811;
		}
		if (!player.method_21823()) {
			if (this.method_37908().field_9236) {
				return class_1269.field_5812;
			}
			if (player.method_5804(this)) {
				this.snapAimToPassenger(player);
				return class_1269.field_21466;
			}
			return class_1269.field_5811;
		}
		return class_1269.field_5811;
	}

	@Override
	public class_1269 method_5664(class_1657 player, class_243 hitPos, class_1268 hand) {
		// Interactions at a specific point behave exactly like a plain interaction.
		return this.method_5688(player, hand);
	}

	/**
	 * One key both reloads and fires. It is ignored on the field_9236 side, for anyone but a
	 * rider, and while a reload or shot is still running.
	 */
	public void handleFireKey(class_1657 player) {
		if (this.method_37908().field_9236) return;
		if (!this.method_5626(player) || this.isBusy()) return;
		if (this.isLoaded()) {
			this.startShoot(player);
		} else {
			this.startReload(player);
		}
	}

	/**
	 * Unless method_7337 is true, one arrow must be removed from the inventory. If none is found,
	 * the player gets a message and the state does not change.
	 */
	private void startReload(class_1657 player) {
		if (!player.method_7337() && !this.consumeInventoryArrow(player)) {
			player.method_7353(class_2561.method_43470("You need an arrow to reload the scorpion crossbow.")
				.method_27692(class_124.field_1061), true);
			return;
		}
		this.field_6011.method_12778(LOADED, false);
		this.field_6011.method_12778(ACTION_STATE, STATE_RELOADING);
		this.field_6011.method_12778(ACTION_TICK, 0);
		this.method_5783(class_3417.field_14765.comp_349(), 0.9F, 0.85F);
	}

	/**
	 * Scans slots in order and takes one item from the first stack matching field_8107. Returns
	 * false when no slot matches.
	 */
	private boolean consumeInventoryArrow(class_1657 player) {
		for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
			class_1799 stack = player.method_31548().method_5438(slot);
			if (stack.method_31574(class_1802.field_8107)) {
				stack.method_7934(1);
				return true;
			}
		}
		return false;
	}

	/**
	 * Repeats the loaded check so a direct call cannot fire an empty crossbow. The aim is set to
	 * the shooter's view first (pitch clamped by setAimPitch). If spawning fails, the crossbow
	 * stays loaded and nothing is lost.
	 */
	private void startShoot(class_1657 player) {
		if (!this.isLoaded()) {
			player.method_7353(class_2561.method_43470("Load the scorpion crossbow with an arrow first.")
				.method_27692(class_124.field_1061), true);
			return;
		}
		this.setAimYaw(player.method_36454());
		this.setAimPitch(player.method_36455());
		if (!this.spawnArrowProjectile(player)) return;

		this.field_6011.method_12778(LOADED, false);
		this.field_6011.method_12778(ACTION_STATE, STATE_FIRING);
		this.field_6011.method_12778(ACTION_TICK, 0);
		this.method_37908().method_43128(
			null,
			this.method_23317(),
			this.method_23318(),
			this.method_23321(),
			class_3417.field_14600,
			class_3419.field_15245,
			1.15F,
			0.60F
		);
	}

	/**
	 * Returns false unless the world is a class_3218. The arrow gets the shooter as owner and its
	 * damage and speed from ScorpionCrossbowCombatHelper, with zero spread. It appears 0.25 blocks
	 * past the projectile pivot along the aim.
	 */
	private boolean spawnArrowProjectile(class_1657 player) {
		if (!(this.method_37908() instanceof class_3218 serverWorld)) return false;

		class_1667 arrow = new class_1667(class_1299.field_6122, serverWorld);
		arrow.method_7432(player);
		arrow.method_7438(ScorpionCrossbowCombatHelper.getBaseProjectileDamage());
		arrow.method_5875(true);
		arrow.field_7572 = class_1665.class_1666.field_7592;

		class_243 direction = this.getAimDirection();
		class_243 spawnPos = this.getProjectileWorldPos(1.0F).method_1019(direction.method_1021(0.25));
		arrow.method_5808(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, this.getAimYaw(), this.getAimPitch());
		arrow.method_7485(
			direction.field_1352,
			direction.field_1351,
			direction.field_1350,
			ScorpionCrossbowCombatHelper.getProjectileSpeed(),
			0.0F
		);
		return serverWorld.method_8649(arrow);
	}

	public class_243 getAimDirection() {
		// Unit vector built from the current, not interpolated, aim pitch and yaw.
		return class_243.method_1030(this.getAimPitch(), this.getAimYaw()).method_1029();
	}

	public class_243 getProjectileWorldPos(float tickDelta) {
		return this.modelPivotToWorld(PROJECTILE_MODEL_PIVOT, tickDelta);
	}

	/**
	 * During a reload this returns the blended tick divided by the reload time. For example, with
	 * 20 reload ticks, prev 9, current 10 and tickDelta 0.5, it gives 9.5/20 = 0.475. Outside a
	 * reload it gives 1 when loaded and 0 otherwise.
	 */
	public float getLoadProgress(float tickDelta) {
		if (this.getActionState() == STATE_RELOADING) {
			return class_3532.method_15363(
				class_3532.method_48781(tickDelta, this.prevActionTick, this.getActionTick()) / ScorpionCrossbowCombatHelper.getReloadTicks(),
				0.0F,
				1.0F
			);
		}
		return this.isLoaded() ? 1.0F : 0.0F;
	}

	/**
	 * Same fraction as getLoadProgress, except that it returns 0 rather than 1 once loaded.
	 */
	public float getReloadAnimationProgress(float tickDelta) {
		if (this.getActionState() != STATE_RELOADING) return 0.0F;

		return class_3532.method_15363(
			class_3532.method_48781(tickDelta, this.prevActionTick, this.getActionTick()) / ScorpionCrossbowCombatHelper.getReloadTicks(),
			0.0F,
			1.0F
		);
	}

	/**
	 * Fraction of the 10-tick firing window, clamped to 0–1.
	 */
	public float getShootAnimationProgress(float tickDelta) {
		if (this.getActionState() != STATE_FIRING) return 0.0F;

		return class_3532.method_15363(
			class_3532.method_48781(tickDelta, this.prevActionTick, this.getActionTick()) / SHOOT_ANIMATION_TICKS,
			0.0F,
			1.0F
		);
	}

	@Override
	protected boolean method_5818(class_1297 passenger) {
		return this.method_5685().isEmpty();
	}

	@Override
	public void method_5865(class_1297 passenger, class_1297.class_4738 positionUpdater) {
		if (!this.method_5626(passenger)) return;

		class_243 seatPos = this.getSeatWorldPos();
		class_243 attachment = passenger.method_55668(this);
		positionUpdater.accept(
			passenger,
			seatPos.field_1352 - attachment.field_1352,
			seatPos.field_1351 - attachment.field_1351,
			seatPos.field_1350 - attachment.field_1350
		);

		float yawDelta = class_3532.method_15393(this.getAimYaw() - passenger.method_36454());
		float passengerYaw = passenger.method_36454() + yawDelta;
		passenger.method_36456(passengerYaw);
		passenger.method_5636(passengerYaw);
		passenger.method_5847(passenger.method_5791() + yawDelta);
	}

	@Override
	public class_243 method_24829(class_1309 passenger) {
		class_243 right = this.getSeatWorldPos().method_1019(horizontalRight(this.method_36454()).method_1021(1.25));
		class_243 left = this.getSeatWorldPos().method_1019(horizontalRight(this.method_36454()).method_1021(-1.25));
		return this.isDismountSpaceClear(passenger, left) ? left : right;
	}

	private class_243 getSeatWorldPos() {
		return this.modelPivotToWorld(SEAT_MODEL_PIVOT);
	}

	private class_243 modelPivotToWorld(class_243 modelPivot) {
		return this.modelPivotToWorld(modelPivot, 1.0F);
	}

	/**
	 * Base yaw is blended from field_5982 to the current yaw. The pivot is turned by the blended
	 * aim around the crossbow pivot and then placed in the world.
	 */
	private class_243 modelPivotToWorld(class_243 modelPivot, float tickDelta) {
		float baseYaw = class_3532.method_17821(tickDelta, this.field_5982, this.method_36454());
		class_243 rotatedModelPivot = this.rotateCrossbowModelPoint(modelPivot, this.getAimYaw(tickDelta), this.getAimPitch(tickDelta), baseYaw);
		return this.modelToWorld(rotatedModelPivot, tickDelta, baseYaw);
	}

	/**
	 * Applies pitch about X first, then yaw about Y, relative to the base. With aim yaw equal to
	 * base yaw, relativeYaw is 180, so the seat point (0,8,9) becomes offset (0,-10,9), then
	 * (0,-10,-9), and ends at (0,8,-9).
	 */
	private class_243 rotateCrossbowModelPoint(class_243 modelPivot, float aimYaw, float aimPitch, float baseYaw) {
		class_243 relative = modelPivot.method_1020(CROSSBOW_MODEL_PIVOT);
		class_243 pitched = rotateModelX(relative, aimPitch * ((float)Math.PI / 180.0F));
		float relativeYaw = aimYaw + 180.0F - baseYaw;
		class_243 yawed = rotateModelY(pitched, relativeYaw * ((float)Math.PI / 180.0F));
		return CROSSBOW_MODEL_PIVOT.method_1019(yawed);
	}

	/**
	 * Divides by 16, measures y down from 1.5 and negates z. For example, the seat result (0,8,-9)
	 * becomes local (0, 1.0, 0.5625): one block up and 0.5625 along forward, which points toward
	 * baseYaw + 180.
	 */
	private class_243 modelToWorld(class_243 modelPivot, float tickDelta, float baseYaw) {
		class_243 local = new class_243(
			modelPivot.field_1352 / 16.0,
			1.5 - modelPivot.field_1351 / 16.0,
			-modelPivot.field_1350 / 16.0
		);
		class_243 forward = class_243.method_1030(0.0F, baseYaw + 180.0F).method_1029();
		class_243 right = new class_243(forward.field_1350, 0.0, -forward.field_1352).method_1029();
		return this.getInterpolatedPos(tickDelta)
			.method_1019(right.method_1021(local.field_1352))
			.method_1031(0.0, local.field_1351, 0.0)
			.method_1019(forward.method_1021(local.field_1350));
	}

	/**
	 * Standard rotation about the X axis, with the angle in radians.
	 */
	private static class_243 rotateModelX(class_243 vector, float pitch) {
		float cos = class_3532.method_15362(pitch);
		float sin = class_3532.method_15374(pitch);
		return new class_243(
			vector.field_1352,
			vector.field_1351 * cos - vector.field_1350 * sin,
			vector.field_1351 * sin + vector.field_1350 * cos
		);
	}

	/**
	 * Standard rotation about the Y axis, with the angle in radians.
	 */
	private static class_243 rotateModelY(class_243 vector, float yaw) {
		float cos = class_3532.method_15362(yaw);
		float sin = class_3532.method_15374(yaw);
		return new class_243(
			vector.field_1352 * cos + vector.field_1350 * sin,
			vector.field_1351,
			-vector.field_1352 * sin + vector.field_1350 * cos
		);
	}

	private boolean isDismountSpaceClear(class_1309 passenger, class_243 pos) {
		// Moves the passenger's method_18377 box to pos and uses the method_8587 result as the
		// clear test.
		class_238 box = passenger.method_18377(passenger.method_18376()).method_30757(pos);
		return this.method_37908().method_8587(this, box);
	}

	/**
	 * Blends the position fields from the previous tick toward the current position by tickDelta.
	 */
	private class_243 getInterpolatedPos(float tickDelta) {
		return new class_243(
			class_3532.method_16436(tickDelta, this.field_6014, this.method_23317()),
			class_3532.method_16436(tickDelta, this.field_6036, this.method_23318()),
			class_3532.method_16436(tickDelta, this.field_5969, this.method_23321())
		);
	}

	/**
	 * Runs every tick, so the crossbow is always snapped to the ground and never falls. Its pitch
	 * and previous pitch are forced to 0.
	 */
	private void settleOnGround() {
		double ground = this.sampleGroundHeight(this.method_19538());
		this.method_5814(this.method_23317(), ground, this.method_23321());
		this.method_36457(0.0F);
		this.field_6004 = 0.0F;
	}

	/**
	 * Scans downward from two blocks above the current block (y 64.7 starts at 66), so the
	 * crossbow can climb onto blocks up to two levels higher. It returns the first non-empty
	 * shape's block y plus method_1105 on the Y axis. If every block is empty, it returns the
	 * world's minimum y.
	 */
	private double sampleGroundHeight(class_243 samplePos) {
		int blockX = class_3532.method_15357(samplePos.field_1352);
		int blockZ = class_3532.method_15357(samplePos.field_1350);
		int startY = class_3532.method_15357(this.method_23318()) + 2;
		int minY = this.method_37908().method_31607();
		for (int y = startY; y >= minY; y--) {
			class_2338 pos = new class_2338(blockX, y, blockZ);
			class_265 shape = this.method_37908().method_8320(pos).method_26220(this.method_37908(), pos);
			if (!shape.method_1110()) {
				return pos.method_10264() + shape.method_1105(class_2350.class_2351.field_11052);
			}
		}
		return this.method_37908().method_31607();
	}

	private PlatformTransform createPlatformTransform() {
		// Uses the current position and passes the entity yaw in both yaw slots; the other
		// arguments are fixed.
		return new PlatformTransform(
			this.method_19538(),
			class_243.field_1353,
			1.0,
			0.0,
			this.method_36454(),
			this.method_36454()
		);
	}

	/**
	 * Horizontal vector (cos, 0, sin) of the yaw. Dismount scales it by plus or minus 1.25.
	 */
	private static class_243 horizontalRight(float yawDegrees) {
		float yawRadians = yawDegrees * ((float)Math.PI / 180.0F);
		return new class_243(class_3532.method_15362(yawRadians), 0.0, class_3532.method_15374(yawRadians));
	}

	public boolean isLoaded() {
		return this.field_6011.method_12789(LOADED);
	}

	public boolean isBusy() {
		return this.getActionState() == STATE_RELOADING || this.getActionState() == STATE_FIRING;
	}

	public boolean isReloading() {
		return this.getActionState() == STATE_RELOADING;
	}

	public float getAimYaw() {
		return this.field_6011.method_12789(AIM_YAW);
	}

	public float getAimYaw(float tickDelta) {
		return class_3532.method_16439(tickDelta, this.prevAimYaw, this.getAimYaw());
	}

	/**
	 * Stores an unwrapped yaw: current 350 with target 10 gives a wrapped gap of 20, so 370 is
	 * stored. This keeps the blend from spinning the long way, and AIM_YAW may grow beyond 360.
	 */
	private void setAimYaw(float aimYaw) {
		float currentAimYaw = this.field_6011.method_12789(AIM_YAW);
		this.field_6011.method_12778(AIM_YAW, currentAimYaw + class_3532.method_15393(aimYaw - currentAimYaw));
	}

	public float getAimPitch() {
		return this.field_6011.method_12789(AIM_PITCH);
	}

	public float getAimPitch(float tickDelta) {
		return class_3532.method_16439(tickDelta, this.prevAimPitch, this.getAimPitch());
	}

	private void setAimPitch(float aimPitch) {
		this.field_6011.method_12778(AIM_PITCH, class_3532.method_15363(aimPitch, MIN_AIM_PITCH, MAX_DOWNWARD_AIM_PITCH));
	}

	/**
	 * Writes the raw yaw without continuity, and sets the previous values too, so the first frame
	 * after mounting shows no sweep.
	 */
	private void snapAimToPassenger(class_1309 passenger) {
		float pitch = class_3532.method_15363(passenger.method_36455(), MIN_AIM_PITCH, MAX_DOWNWARD_AIM_PITCH);
		this.field_6011.method_12778(AIM_YAW, passenger.method_36454());
		this.field_6011.method_12778(AIM_PITCH, pitch);
		this.prevAimYaw = passenger.method_36454();
		this.prevAimPitch = pitch;
		passenger.method_36457(pitch);
	}

	private int getActionTick() {
		return this.field_6011.method_12789(ACTION_TICK);
	}

	private int getActionState() {
		return this.field_6011.method_12789(ACTION_STATE);
	}

	@Override
	protected void method_5749(class_2487 nbt) {
		this.field_6011.method_12778(LOADED, nbt.method_10577("Loaded"));
		this.field_6011.method_12778(ACTION_STATE, nbt.method_10550("ActionState"));
		this.field_6011.method_12778(ACTION_TICK, nbt.method_10550("ActionTick"));
		this.setAimYaw(nbt.method_10545("AimYaw") ? nbt.method_10583("AimYaw") : this.method_36454());
		this.setAimPitch(nbt.method_10583("AimPitch"));
		this.prevActionTick = this.getActionTick();
		this.prevAimYaw = this.getAimYaw();
		this.prevAimPitch = this.getAimPitch();
	}

	@Override
	protected void method_5652(class_2487 nbt) {
		nbt.method_10556("Loaded", this.isLoaded());
		nbt.method_10569("ActionState", this.getActionState());
		nbt.method_10569("ActionTick", this.getActionTick());
		nbt.method_10548("AimYaw", this.getAimYaw());
		nbt.method_10548("AimPitch", this.getAimPitch());
	}

	@Override
	public class_4048 method_18377(class_4050 pose) {
		return this.method_5864().method_18386();
	}

	@Override
	public boolean method_30948() {
		return false;
	}

	@Override
	public boolean method_5810() {
		return false;
	}

	@Override
	public boolean method_30949(class_1297 other) {
		return false;
	}

	@Override
	public void method_5697(class_1297 entity) {
	}

	@Override
	public boolean method_5863() {
		return true;
	}

	@Override
	public boolean method_5732() {
		return true;
	}

	@Override
	public boolean method_5643(class_1282 source, float amount) {
		if (this.method_31481() || this.method_5679(source)) return false;
		if (this.method_37908().field_9236) return true;

		this.method_5772();
		if (this.method_37908().method_8450().method_8355(class_1928.field_19393)) {
			this.method_5775(new class_1799(class_1802.field_8118, 2));
			this.method_5775(new class_1799(class_1802.field_8399));
			this.method_5775(new class_1799(class_1802.field_8600));
			if (this.isLoaded() || this.isReloading()) {
				this.method_5775(new class_1799(class_1802.field_8107));
			}
		}
		this.method_31472();
		return true;
	}

	public class_1792 asItem() {
		return GotItems.SCORPION_CROSSBOW;
	}

	@Override
	public PlatformHull agob$getPlatformHull() {
		return PLATFORM_HULL;
	}

	@Override
	public PlatformTransform agob$getPlatformTransform() {
		return this.platformRuntime.currentTransform();
	}

	@Override
	public PlatformTransform agob$getPreviousPlatformTransform() {
		return this.platformRuntime.previousTransform();
	}

	@Override
	public class_238 agob$getPlatformBroadPhaseBox() {
		return this.platformRuntime.broadPhaseBox();
	}
}
