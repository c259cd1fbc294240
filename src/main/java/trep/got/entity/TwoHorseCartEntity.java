/*
 * Runs a cart that up to two horses pull, with each horse's UUID held in a tracked data slot. On
 * each method_5773 pass, it first syncs a static set of attached horse UUIDs that all carts share.
 * It then moves the cart: on the server it settles, idles or steers the team; on the client it
 * predicts local driver input. Steering places both horses first and then drags the cart to a
 * fixed drawbar length behind their hitch point. Wheel rotation and the platform runtime update
 * last, once the final position is known.
 */
package trep.got.entity;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1496;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5134;

import org.jetbrains.annotations.Nullable;

import trep.got.registry.GotEntities;
import trep.got.registry.GotItems;
import trep.got.vehicle.platform.PlatformEntity;
import trep.got.vehicle.platform.PlatformHull;
import trep.got.vehicle.platform.PlatformLocalBox;
import trep.got.vehicle.platform.PlatformRuntime;
import trep.got.vehicle.platform.PlatformTransform;

/**
 * The cart also acts as a PlatformEntity: its hull boxes follow the transform that platformRuntime
 * keeps up to date.
 */
public class TwoHorseCartEntity extends class_1297 implements PlatformEntity {
	/**
	 * Left and right horse slots. An empty Optional means the slot is free, and
	 * hasRequiredDraftTeam needs both slots filled.
	 */
	private static final class_2940<Optional<UUID>> LEFT_HORSE_UUID = class_2945.method_12791(TwoHorseCartEntity.class, class_2943.field_13313);
	private static final class_2940<Optional<UUID>> RIGHT_HORSE_UUID = class_2945.method_12791(TwoHorseCartEntity.class, class_2943.field_13313);
	/**
	 * Cart health, kept in tracked data and clamped by setHealth into 0 to MAX_HEALTH.
	 */
	private static final class_2940<Float> HEALTH = class_2945.method_12791(TwoHorseCartEntity.class, class_2943.field_13320);
	/**
	 * Shared by every cart instance. syncAttachedHorseRegistryEntry and method_5650 add and remove
	 * entries, and isAttachedCartHorse reads them so that findAttachableHorse skips horses already
	 * on a two-horse cart.
	 */
	private static final Set<UUID> ATTACHED_CART_HORSE_UUIDS = ConcurrentHashMap.newKeySet();
	private static final float MAX_HEALTH = 30.0f;
	/**
	 * Horizontal distance from the cart centre to the hitch centre, measured toward the team.
	 */
	private static final double DRAWBAR_HITCH_OFFSET = 2.15;
	/**
	 * Vertical lift added only to the rendering hitch point in getHorseHitchPos.
	 */
	private static final double DRAWBAR_HITCH_HEIGHT = 0.72;
	/**
	 * Horses stand this far ahead of the hitch centre along the team's forward direction, so the
	 * hitch is the team centre minus this amount.
	 */
	private static final double HORSE_HITCH_BACKSET = 0.9;
	/**
	 * Sideways distance of each horse from the hitch line. The left slot uses sign -1 and the
	 * right slot uses +1.
	 */
	private static final double HORSE_SIDE_OFFSET = 1.15;
	/**
	 * Seat offsets in cart space: x along horizontalRight(yaw), y up, z along
	 * horizontalForward(yaw). That z axis points away from the team, so the driver at -0.35 sits
	 * closer to the horses than the other seat at 0.55.
	 */
	private static final class_243 DRIVER_SEAT_OFFSET = new class_243(0.0, 1.0, -0.35);
	private static final class_243 PLAYER_SEAT_OFFSET = new class_243(0.0, 1.0, 0.55);
	/**
	 * Rolling 1 block turns the wheels 1 / 0.25 = 4 radians.
	 */
	private static final double WHEEL_RADIUS = 0.25;
	/**
	 * Axle sample points along the cart's back vector, spaced 1.5 apart; that spacing is the run
	 * used when computing pitch.
	 */
	private static final double FRONT_AXLE_OFFSET = -0.65;
	private static final double BACK_AXLE_OFFSET = 0.85;
	private static final double AXLE_Y_OFFSET = 0.28;
	/**
	 * Largest height difference allowed between the front and back ground samples before the back
	 * sample is pulled toward the front one.
	 */
	private static final double MAX_STEP_HEIGHT = 1.2;
	private static final double SUPPORT_Y = 0.42;
	/**
	 * A full sideways input of 1 turns the desired yaw by 20 degrees.
	 */
	private static final double DRIVER_TURN_SCALE = 20.0;
	/**
	 * Reversing moves at 45 percent of the forward draft speed.
	 */
	private static final double DRIVER_REVERSE_SPEED_FACTOR = 0.45;
	/**
	 * Five local boxes: a floor slab from SUPPORT_Y to 0.56 and four side walls rising to 1.48.
	 */
	private static final PlatformHull PLATFORM_HULL
		= new PlatformHull(List.of(
			new PlatformLocalBox(-0.9, SUPPORT_Y, -0.95, 0.9, 0.56, 1.15, (byte) 0x3),
			new PlatformLocalBox(-1.02, SUPPORT_Y, -0.95, -0.88, 1.48, 1.15, (byte) 0x2),
			new PlatformLocalBox(0.88, SUPPORT_Y, -0.95, 1.02, 1.48, 1.15, (byte) 0x2),
			new PlatformLocalBox(-0.88, SUPPORT_Y, -0.95, 0.88, 1.48, -0.82, (byte) 0x2),
			new PlatformLocalBox(-0.88, SUPPORT_Y, 1.02, 0.88, 1.48, 1.15, (byte) 0x2)
		));
	/**
	 * Holds the current and previous platform transform and the broad-phase box that the agob$
	 * getters return.
	 */
	private final PlatformRuntime platformRuntime = new PlatformRuntime();
	/**
	 * The zero vector marks that no wheel sample has been taken yet.
	 */
	private class_243 lastWheelSamplePos = class_243.field_1353;
	/**
	 * UUIDs this cart has put into ATTACHED_CART_HORSE_UUIDS. They are compared with the tracked
	 * slots on every pass so that stale entries get removed.
	 */
	private UUID registeredLeftHorseUuid;
	private UUID registeredRightHorseUuid;
	/**
	 * Wheel angle in radians, kept in [0, 2π) by wrapAngle. prevWheelRotation holds the value from
	 * before this pass, for interpolation.
	 */
	private float wheelRotation;
	private float prevWheelRotation;
	/**
	 * Unit horizontal direction the team last faced. It starts as +Z, is overwritten by
	 * steerDraftTeam and resolveTeamForward, and is the fallback whenever the horses give no
	 * usable direction.
	 */
	private class_243 lastResolvedTeamForward = new class_243(0.0, 0.0, 1.0);
	private float lastSteerYaw;
	/**
	 * Countdown on the client. While it is above zero, method_5759 drops tracked position updates
	 * so that locally predicted driving is not snapped back.
	 */
	private int clientTrackedUpdateIgnoreTicks;

	public TwoHorseCartEntity(class_1299<? extends TwoHorseCartEntity> entityType, class_1937 world) {
		super(entityType, world);
		this.field_23807 = true;
	}

	/**
	 * Places the new cart at the given point and keeps its default yaw and pitch.
	 */
	public TwoHorseCartEntity(class_1937 world, double x, double y, double z) {
		this(GotEntities.CART_2HORSE, world);
		this.method_5808(x, y, z, this.method_36454(), this.method_36455());
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
		// A new cart starts with both horse slots empty and full health.
		builder.method_56912(LEFT_HORSE_UUID, Optional.<UUID>empty());
		builder.method_56912(RIGHT_HORSE_UUID, Optional.<UUID>empty());
		builder.method_56912(HEALTH, MAX_HEALTH);
	}

	@Override
	public void method_5773() {
		super.method_5773();
		// Saved before any movement so that getWheelRotation blends between last pass's angle and
		// this pass's.
		this.prevWheelRotation = this.wheelRotation;
		// Runs before movement so the shared set matches the tracked slots, which can change
		// through data sync or NBT load between passes.
		this.syncAttachedHorseRegistry();

		if (!this.method_37908().field_9236) {
			this.tickServerMovement();
		} else {
			this.tickClientMovement();
		}

		// Wheel rotation reads the position that the movement step just produced, and the platform
		// update comes last so its transform matches that final position.
		this.advanceWheelRotation();
		this.platformRuntime.update(this, this.createPlatformTransform(), PLATFORM_HULL);
	}

	/**
	 * Client-side prediction: only a locally controlled driver moves the team here; otherwise the
	 * cart mostly follows server updates.
	 */
	private void tickClientMovement() {
		if (this.clientTrackedUpdateIgnoreTicks > 0) {
			this.clientTrackedUpdateIgnoreTicks--;
		}

		// Voyage carts and carts without both horses are never predicted on the client.
		if (this.isVoyageCart() || !this.hasRequiredDraftTeam()) {
			return;
		}

		if (this.isLocalPlayerDrivingDraftTeam()) {
			// The 8-pass window is re-armed on every pass while the local player drives, even when
			// driveDraftTeam finds no input and moves nothing.
			this.clientTrackedUpdateIgnoreTicks = 8;
			this.driveDraftTeam();
			return;
		}

		// Once the local driver stops, the window is still counting down, so the cart keeps
		// snapping to the horses' current positions until server updates are accepted again.
		if (this.clientTrackedUpdateIgnoreTicks > 0) {
			this.syncCartToDraftTeam(this.getAttachedHorse(0), this.getAttachedHorse(1), false);
		}
	}

	/**
	 * Server decision ladder: no horses settles the cart; dead horses are detached; one horse runs
	 * the partial formation; a full non-voyage team is driven or held idle; a full voyage team
	 * pulls the cart to wherever the horses already are.
	 */
	private void tickServerMovement() {
		class_1496 leftHorse = this.getAttachedHorse(0);
		class_1496 rightHorse = this.getAttachedHorse(1);

		if (leftHorse == null && rightHorse == null) {
			this.settleOnGround();
			return;
		}

		// A horse for which method_5805 is false loses its slot here, and the local variable is
		// nulled so the checks below treat it as absent.
		if (leftHorse != null && !leftHorse.method_5805()) {
			this.detachHorse(0);
			leftHorse = null;
		}

		if (rightHorse != null && !rightHorse.method_5805()) {
			this.detachHorse(1);
			rightHorse = null;
		}

		// Checked again because the removals above can empty both slots.
		if (leftHorse == null && rightHorse == null) {
			this.settleOnGround();
			return;
		}

		if (!this.hasRequiredDraftTeam()) {
			this.syncPartialDraftTeam(leftHorse, rightHorse);
			return;
		}

		// driveDraftTeam returns false when there is no seat-0 controller or the input is inside
		// the dead zone; the horses are then pinned in formation around the stationary cart.
		if (!this.isVoyageCart()) {
			if (!this.driveDraftTeam()) {
				this.syncIdleDraftTeam(leftHorse, rightHorse);
			}
			return;
		}

		// Voyage carts never take driver input; something outside this class moves the horses, and
		// the cart only follows them.
		this.syncCartToDraftTeam(leftHorse, rightHorse, false);
	}

	/**
	 * With one horse, the cart stays put and the horse is placed ahead of it. For yaw 0, cartBack
	 * is (0,0,1), teamForward (0,0,-1) and teamRight (-1,0,0). The hitch lands at z - 2.15, and
	 * the left horse at x + 1.15, z - 3.05.
	 */
	private void syncPartialDraftTeam(@Nullable class_1496 leftHorse, @Nullable class_1496 rightHorse) {
		this.settleOnGround();

		class_243 cartBack = horizontalForward(this.method_36454());
		class_243 teamForward = cartBack.method_1021(-1.0).method_1029();
		class_243 teamRight = new class_243(teamForward.field_1350, 0.0, -teamForward.field_1352).method_1029();
		class_243 hitchCenter = this.method_19538().method_1020(cartBack.method_1021(DRAWBAR_HITCH_OFFSET));

		// Liveness is checked here because method_5688 passes horses straight from
		// getAttachedHorse, without the method_5805 filter that tickServerMovement applies.
		if (leftHorse != null && leftHorse.method_5805()) {
			this.updateAttachedHorseIdleState(leftHorse, hitchCenter, teamForward, teamRight, -1);
		}

		if (rightHorse != null && rightHorse.method_5805()) {
			this.updateAttachedHorseIdleState(rightHorse, hitchCenter, teamForward, teamRight, 1);
		}
	}

	/**
	 * Same geometry as syncPartialDraftTeam, but without the liveness check; a null horse is
	 * skipped inside updateAttachedHorseIdleState.
	 */
	private void syncIdleDraftTeam(@Nullable class_1496 leftHorse, @Nullable class_1496 rightHorse) {
		this.settleOnGround();

		class_243 cartBack = horizontalForward(this.method_36454());
		class_243 teamForward = cartBack.method_1021(-1.0).method_1029();
		class_243 teamRight = new class_243(teamForward.field_1350, 0.0, -teamForward.field_1352).method_1029();
		class_243 hitchCenter = this.method_19538().method_1020(cartBack.method_1021(DRAWBAR_HITCH_OFFSET));
		this.updateAttachedHorseIdleState(leftHorse, hitchCenter, teamForward, teamRight, -1);
		this.updateAttachedHorseIdleState(rightHorse, hitchCenter, teamForward, teamRight, 1);
	}

	private void syncCartToDraftTeam(@Nullable class_1496 leftHorse, @Nullable class_1496 rightHorse) {
		this.syncCartToDraftTeam(leftHorse, rightHorse, true);
	}

	/**
	 * Drags the cart behind the team like a trailer. The hitch is 0.9 behind the team centre, and
	 * the cart's back vector points from the hitch to the cart's current centre. The cart is then
	 * set 2.15 along that vector. For a hitch at (0,0,0) and a cart at (0,0,5), cartBack is
	 * (0,0,1), the target is (0,0,2.15) and the yaw is 0.
	 */
	private void syncCartToDraftTeam(@Nullable class_1496 leftHorse, @Nullable class_1496 rightHorse, boolean holdHorsesIdle) {
		float previousYaw = this.method_36454();
		class_243 previousPos = this.method_19538();
		class_243 currentCenter = this.method_19538();
		class_243 teamCenter = this.resolveTeamCenter(leftHorse, rightHorse);
		// With no horse resolvable (for example, neither UUID found), the cart just settles in
		// place.
		if (teamCenter == null) {
			this.settleOnGround();
			return;
		}

		// Voyage carts pass false, so they reuse the stored forward direction instead of deriving
		// it from the horses' motion.
		class_243 teamForward = this.resolveTeamForward(leftHorse, rightHorse, !this.isVoyageCart());
		class_243 teamRight = new class_243(teamForward.field_1350, 0.0, -teamForward.field_1352).method_1029();
		class_243 hitchCenter = teamCenter.method_1020(teamForward.method_1021(HORSE_HITCH_BACKSET));
		class_243 cartBack = new class_243(
			currentCenter.field_1352 - hitchCenter.field_1352,
			0.0,
			currentCenter.field_1350 - hitchCenter.field_1350
		);

		// When the cart sits on the hitch point, the direction is undefined, so the current yaw's
		// forward vector is used instead.
		if (cartBack.method_1027() < 1.0E-5) {
			cartBack = horizontalForward(this.method_36454());
		} else {
			cartBack = cartBack.method_1029();
		}

		// yawFromBackVector inverts horizontalForward, so horizontalForward(cartYaw) equals
		// cartBack, matching how the other formation methods derive cartBack.
		float cartYaw = yawFromBackVector(cartBack);
		class_243 targetCenter = hitchCenter.method_1019(cartBack.method_1021(DRAWBAR_HITCH_OFFSET));
		class_243 frontSample = targetCenter.method_1019(cartBack.method_1021(FRONT_AXLE_OFFSET));
		class_243 backSample = targetCenter.method_1019(cartBack.method_1021(BACK_AXLE_OFFSET));
		double frontGround = this.sampleGroundHeight(frontSample);
		double backGround = this.sampleGroundHeight(backSample);
		double heightDelta = frontGround - backGround;
		// Example: front ground 3 and back ground 1 give a delta of 2, which is above 1.2, so back
		// becomes 3 - 1.2 = 1.8.
		if (Math.abs(heightDelta) > MAX_STEP_HEIGHT) {
			backGround = frontGround - Math.copySign(MAX_STEP_HEIGHT, heightDelta);
		}

		// Rise over the 1.5 axle spacing. A rise of 1.2 gives atan2(1.2, 1.5) ≈ 0.675 rad, about
		// 38.7 degrees, which is stored negated as pitch.
		double pitchRadians = Math.atan2(frontGround - backGround, Math.abs(FRONT_AXLE_OFFSET - BACK_AXLE_OFFSET));
		double cartCenterGround = (frontGround + backGround) * 0.5;
		double currentY = cartCenterGround + AXLE_Y_OFFSET;
		class_243 nextPos = new class_243(targetCenter.field_1352, currentY, targetCenter.field_1350);
		// Velocity is set to the full displacement from the old position, so it reflects how far
		// the cart moved in this call.
		this.method_18799(nextPos.method_1020(previousPos));
		this.method_5814(nextPos.field_1352, nextPos.field_1351, nextPos.field_1350);
		this.method_36456(cartYaw);
		this.method_36457((float) -Math.toDegrees(pitchRadians));
		this.logVoyageRotationAnomaly(previousYaw, cartYaw, leftHorse, rightHorse);
		// Copying yaw into field_5982 makes the blend between field_5982 and the current yaw in
		// getHorseHitchPos return the new yaw, with no swing.
		this.field_5982 = this.method_36454();
		this.field_6004 = this.method_36455();

		// Steering callers pass false because they have already placed the horses with motion; the
		// idle placement would zero that motion.
		if (holdHorsesIdle) {
			this.updateAttachedHorseIdleState(leftHorse, hitchCenter, teamForward, teamRight, -1);
			this.updateAttachedHorseIdleState(rightHorse, hitchCenter, teamForward, teamRight, 1);
		}
	}

	/**
	 * Server only: runs one full server movement pass right away and refreshes the platform, so a
	 * newly attached horse snaps into formation without waiting for the next pass.
	 */
	public void refreshDraftFormation() {
		if (!this.method_37908().field_9236) {
			this.tickServerMovement();
			this.refreshPlatformAfterExternalTransform();
		}
	}

	public boolean steerDraftTeam(float desiredYaw, double step) {
		return this.steerDraftTeam(desiredYaw, step, true);
	}

	/**
	 * Needs both horses and a positive step. The team centre moves by step along desiredYaw, and
	 * the horses sit 1.15 to either side. For yaw 0 and step 0.3, direction is (0,0,1) and right
	 * is (1,0,0), so the left horse goes to centre + (-1.15, 0, 0.3).
	 */
	private boolean steerDraftTeam(float desiredYaw, double step, boolean refreshAfterExternalTransform) {
		class_1496 leftHorse = this.getAttachedHorse(0);
		class_1496 rightHorse = this.getAttachedHorse(1);
		if (leftHorse == null || rightHorse == null || step <= 0.0)
			return false;

		class_243 teamCenter = leftHorse.method_19538().method_1021(0.5).method_1019(rightHorse.method_19538().method_1021(0.5));
		class_243 direction = horizontalForward(desiredYaw);
		this.lastSteerYaw = desiredYaw;
		this.lastResolvedTeamForward = direction;
		class_243 right = horizontalRight(desiredYaw);
		class_243 nextTeamCenter = teamCenter.method_1019(direction.method_1021(step));
		class_243 leftPos = nextTeamCenter.method_1019(right.method_1021(-HORSE_SIDE_OFFSET));
		class_243 rightPos = nextTeamCenter.method_1019(right.method_1021(HORSE_SIDE_OFFSET));
		double leftY = this.sampleGroundHeight(leftPos);
		double rightY = this.sampleGroundHeight(rightPos);
		// Each horse's new height comes from a ground sample, limited to 1.1 from its current
		// height.
		leftY = clampHorseStep(leftHorse.method_23318(), leftY);
		rightY = clampHorseStep(rightHorse.method_23318(), rightY);

		this.positionDraftHorse(leftHorse, leftPos.field_1352, leftY, leftPos.field_1350, desiredYaw, step, direction);
		this.positionDraftHorse(rightHorse, rightPos.field_1352, rightY, rightPos.field_1350, desiredYaw, step, direction);
		// Horses first, then the cart, because the cart's position is derived from where the
		// horses now stand.
		this.syncCartToDraftTeam(leftHorse, rightHorse, false);
		// driveDraftTeam passes false because method_5773 calls platformRuntime.update afterwards
		// anyway.
		if (refreshAfterExternalTransform) {
			this.refreshPlatformAfterExternalTransform();
		}
		return true;
	}

	private void refreshPlatformAfterExternalTransform() {
		this.platformRuntime.refresh(this, this.createPlatformTransform(), PLATFORM_HULL);
	}

	/**
	 * Reads the seat-0 controller's inputs, clamped to [-1, 1], with a 0.01 dead zone. Example:
	 * passenger yaw 90, sideways 1 and forward 1 give desiredYaw 70 and step = draft speed.
	 * Forward -1 with speed 0.2 gives step 0.2 × 0.45 = 0.09, and the yaw is flipped by 180 and
	 * wrapped, so the team moves backward relative to where the passenger faces.
	 */
	private boolean driveDraftTeam() {
		class_1309 controllingPassenger = this.method_5642();
		if (controllingPassenger == null || !this.isDriverPassenger(controllingPassenger))
			return false;

		double forwardInput = class_3532.method_15363(controllingPassenger.field_6250, -1.0F, 1.0F);
		double sidewaysInput = class_3532.method_15363(controllingPassenger.field_6212, -1.0F, 1.0F);
		if (Math.abs(forwardInput) < 0.01 && Math.abs(sidewaysInput) < 0.01)
			return false;

		float desiredYaw = controllingPassenger.method_36454() - (float) (sidewaysInput * DRIVER_TURN_SCALE);
		double draftSpeed = this.getDraftTravelSpeed();
		double step = forwardInput >= 0.0
			? draftSpeed * forwardInput
			: draftSpeed * DRIVER_REVERSE_SPEED_FACTOR * (-forwardInput);
		if (forwardInput < 0.0) {
			desiredYaw = class_3532.method_15393(desiredYaw + 180.0F);
		}
		return this.steerDraftTeam(desiredYaw, step, false);
	}

	@Override
	public void method_5759(double x, double y, double z, float yaw, float pitch, int interpolationSteps) {
		// While the local driver moves the cart, ignore tracked position updates from the server
		if (this.method_37908().field_9236 && this.clientTrackedUpdateIgnoreTicks > 0)
			return;

		super.method_5759(x, y, z, yaw, pitch, interpolationSteps);
	}

	/**
	 * Pins one horse in formation with zero velocity. Its position is the hitch plus the side
	 * offset plus 0.9 forward, at the sampled ground height, and it faces the yaw whose
	 * horizontalForward is teamForward. A null horse, or one for which method_5782 is true, is
	 * left alone.
	 */
	private void updateAttachedHorseIdleState(class_1496 horse, class_243 hitchCenter, class_243 teamForward, class_243 teamRight, int sideSign) {
		if (horse == null || horse.method_5782())
			return;

		class_243 desiredHorsePos = hitchCenter.method_1019(teamRight.method_1021(HORSE_SIDE_OFFSET * sideSign)).method_1019(teamForward.method_1021(HORSE_HITCH_BACKSET));
		double ground = this.sampleGroundHeight(desiredHorsePos);
		horse.method_5942().method_6340();
		horse.method_18799(class_243.field_1353);
		horse.method_5814(desiredHorsePos.field_1352, ground, desiredHorsePos.field_1350);
		float horseYaw = yawFromBackVector(teamForward);
		horse.method_36456(horseYaw);
		horse.method_36457(0.0f);
		horse.method_5636(horse.method_36454());
		horse.method_5847(horse.method_36454());
		horse.field_5982 = horse.method_36454();
		horse.field_6220 = horse.method_43078();
		horse.field_6259 = horse.method_5791();
		horse.field_6004 = 0.0f;
	}

	/**
	 * The velocity is set to direction × speed rather than zero, so that later resolveTeamForward
	 * calls can take the team's facing from the horses' motion.
	 */
	private void positionDraftHorse(class_1496 horse, double x, double y, double z, float yaw, double speed, class_243 direction) {
		horse.method_5942().method_6340();
		horse.method_18800(direction.field_1352 * speed, 0.0, direction.field_1350 * speed);
		horse.method_5808(x, y, z, yaw, 0.0f);
		horse.method_5636(yaw);
		horse.method_5847(yaw);
		horse.field_5982 = yaw;
		horse.field_6220 = yaw;
		horse.field_6259 = yaw;
	}

	/**
	 * Order of sources: the stored forward (when horse-derived facing is disallowed), then the
	 * summed horizontal velocity, then the summed facing, then the stored forward, then the cart's
	 * yaw + 180. When the horses are nearly still and the candidate is more than 120 degrees from
	 * the stored direction (dot < -0.5), the stored direction is kept, so an idle team does not
	 * flip around.
	 */
	private class_243 resolveTeamForward(@Nullable class_1496 leftHorse, @Nullable class_1496 rightHorse, boolean allowHorseDerivedFacing) {
		if (!allowHorseDerivedFacing && this.lastResolvedTeamForward.method_1027() > 1.0E-5) {
			return this.lastResolvedTeamForward.method_1029();
		}

		class_243 combinedVelocity = horizontalVelocity(leftHorse).method_1019(horizontalVelocity(rightHorse));
		// 1.0E-4 on the squared length means a combined horizontal speed of about 0.01.
		class_243 candidate = combinedVelocity.method_1027() > 1.0E-4
			? combinedVelocity.method_1029()
			: horizontalFacing(leftHorse).method_1019(horizontalFacing(rightHorse));

		if (candidate.method_1027() < 1.0E-5) {
			candidate = this.lastResolvedTeamForward.method_1027() > 1.0E-5
				? this.lastResolvedTeamForward
				: horizontalForward(this.method_36454() + 180.0f);
		}
		candidate = candidate.method_1029();

		if (this.lastResolvedTeamForward.method_1027() > 1.0E-5
			&& combinedVelocity.method_1027() < 1.0E-4
			&& candidate.method_1026(this.lastResolvedTeamForward) < -0.5) {
			candidate = this.lastResolvedTeamForward;
		}
		this.lastResolvedTeamForward = candidate;
		return candidate;
	}

	/**
	 * Drops the vertical part; a null horse contributes a zero vector to the sum.
	 */
	private static class_243 horizontalVelocity(@Nullable class_1496 horse) {
		if (horse == null)
			return class_243.field_1353;
		class_243 velocity = horse.method_18798();
		return new class_243(velocity.field_1352, 0.0, velocity.field_1350);
	}

	private static class_243 horizontalFacing(@Nullable class_1496 horse) {
		return horse == null ? class_243.field_1353 : horizontalForward(horse.method_43078());
	}

	/**
	 * Reads an attribute value through method_45325; a missing horse adds 0.
	 */
	private static double getHorseTravelSpeed(@Nullable class_1496 horse) {
		return horse == null ? 0.0 : horse.method_45325(class_5134.field_23719);
	}

	/**
	 * Limits a height change to 1.1 per call. Current 64 and sampled 66 give 65.1, while sampled
	 * 64.8 is returned unchanged.
	 */
	private static double clampHorseStep(double currentY, double sampledY) {
		double delta = sampledY - currentY;
		if (Math.abs(delta) <= 1.1)
			return sampledY;
		return currentY + Math.copySign(1.1, delta);
	}

	/**
	 * The midpoint of both horses, otherwise the single horse's position, or null when neither is
	 * found.
	 */
	private @Nullable class_243 resolveTeamCenter(@Nullable class_1496 leftHorse, @Nullable class_1496 rightHorse) {
		if (leftHorse != null && rightHorse != null) {
			return leftHorse.method_19538().method_1021(0.5).method_1019(rightHorse.method_19538().method_1021(0.5));
		} else if (leftHorse != null) {
			return leftHorse.method_19538();
		} else if (rightHorse != null) {
			return rightHorse.method_19538();
		}
		return null;
	}

	public class_243 getDraftTeamCenterPos() {
		class_243 teamCenter = this.resolveTeamCenter(this.getAttachedHorse(0), this.getAttachedHorse(1));
		return teamCenter != null ? teamCenter : this.method_19538();
	}

	/**
	 * The sum of both horses' speeds with a floor of 0.1; for example, 0.2 + 0.25 gives 0.45, and
	 * no horses gives 0.1.
	 */
	public double getDraftTravelSpeed() {
		return Math.max(0.1, getHorseTravelSpeed(this.getAttachedHorse(0)) + getHorseTravelSpeed(this.getAttachedHorse(1)));
	}

	/**
	 * Keeps x and z, drops the cart onto sampled ground plus the axle height, and levels the
	 * pitch.
	 */
	private void settleOnGround() {
		double ground = this.sampleGroundHeight(this.method_19538());
		this.method_5814(this.method_23317(), ground + AXLE_Y_OFFSET, this.method_23321());
		this.method_36457(0.0f);
		this.field_6004 = 0.0f;
	}

	/**
	 * The distance counts only along horizontalForward(yaw + 180), the direction toward the team,
	 * so rolling toward the horses adds rotation and rolling away subtracts it. Example: 0.25
	 * toward the team adds 1 radian. When field_6012 is 1 or no sample exists yet, the method only
	 * records the position.
	 */
	private void advanceWheelRotation() {
		class_243 currentPos = this.method_19538();
		if (this.field_6012 == 1 || this.lastWheelSamplePos.equals(class_243.field_1353)) {
			this.lastWheelSamplePos = currentPos;
			return;
		}

		class_243 delta = currentPos.method_1020(this.lastWheelSamplePos);
		// The direction has zero y, so vertical movement never turns the wheels.
		double signedDistance = delta.method_1026(horizontalForward(class_3532.method_15393(this.method_36454() + 180.0F)));
		if (Math.abs(signedDistance) > 1.0E-4) {
			this.wheelRotation = wrapAngle(this.wheelRotation + (float) (signedDistance / WHEEL_RADIUS));
		}
		this.lastWheelSamplePos = currentPos;
	}

	/**
	 * Blends between last pass's and this pass's angle by tickDelta using method_16439.
	 */
	public float getWheelRotation(float tickDelta) {
		return class_3532.method_16439(tickDelta, this.prevWheelRotation, this.wheelRotation);
	}

	/**
	 * Two actions. Holding the same item that detachMatchingHorseAndDropLead drops attaches a
	 * nearby horse. An empty main hand while method_21823 is false tries to ride. The client
	 * returns early in each branch, and attaching happens only on the server.
	 */
	@Override
	public class_1269 method_5688(class_1657 player, class_1268 hand) {
		class_1799 heldStack = player.method_5998(hand);
		if (heldStack.method_31574(class_1802.field_8719)) {
			if (this.method_37908().field_9236)
				return class_1269.field_5812;

			if (this.hasRequiredDraftTeam())
				return class_1269.field_5811;

			class_1496 horse = this.findAttachableHorse(player);
			if (horse == null)
				return class_1269.field_5811;

			// Read before attachHorse, because attachHorse calls method_60970 when method_60953 is
			// true, which would change this answer.
			boolean wasLeashed = horse.method_60953();
			if (!this.attachHorse(horse)) {
				return class_1269.field_5811;
			}

			// An item is used up only when the horse had not already been joined to the player
			// that way and method_7337 is false.
			if (!wasLeashed && !player.method_7337()) {
				heldStack.method_7934(1);
			}

			// A full team snaps into formation through a whole server pass; a lone horse gets only
			// the partial layout plus a platform refresh.
			if (this.hasRequiredDraftTeam()) {
				this.refreshDraftFormation();
			} else {
				this.syncPartialDraftTeam(this.getAttachedHorse(0), this.getAttachedHorse(1));
				this.refreshPlatformAfterExternalTransform();
			}
			return class_1269.field_21466;
		}

		if (hand == class_1268.field_5808 && heldStack.method_7960() && !player.method_21823()) {
			// Riding is refused until both slots are filled; the server shows the message, while
			// both sides report field_5812.
			if (!this.hasRequiredDraftTeam()) {
				if (!this.method_37908().field_9236) {
					player.method_7353(
						class_2561.method_43470("This cart needs two horses attached before it can be ridden.").method_27692(class_124.field_1061),
						true
					);
				}
				return class_1269.field_5812;
			}

			if (this.method_37908().field_9236)
				return class_1269.field_5812;

			return player.method_5804(this) ? class_1269.field_21466 : class_1269.field_5811;
		}

		return class_1269.field_5811;
	}

	@Override
	public class_1269 method_5664(class_1657 player, class_243 hitPos, class_1268 hand) {
		return this.method_5688(player, hand);
	}

	/**
	 * At most two riders: the driver seat and one more.
	 */
	@Override
	protected boolean method_5818(class_1297 passenger) {
		return this.method_5685().size() < 2;
	}

	/**
	 * Seat 0 faces yaw + 180, toward the horses, and seat 1 faces the cart's yaw. The passenger
	 * turns by the wrapped difference, not to an absolute angle, so a yaw such as 350 steps by -10
	 * to reach 340 instead of jumping.
	 */
	@Override
	public void method_5865(class_1297 passenger, class_1297.class_4738 positionUpdater) {
		int seatIndex = this.resolveSeatIndex(passenger);
		if (seatIndex < 0)
			return;

		class_243 seatPos = this.getSeatWorldPos(seatIndex);
		class_243 attachment = passenger.method_55668(this);
		positionUpdater.accept(passenger, seatPos.field_1352 - attachment.field_1352, seatPos.field_1351 - attachment.field_1351, seatPos.field_1350 - attachment.field_1350);
		float seatYaw = seatIndex == 0 ? class_3532.method_15393(this.method_36454() + 180.0F) : this.method_36454();
		float yawDelta = class_3532.method_15393(seatYaw - passenger.method_36454());
		passenger.method_36456(passenger.method_36454() + yawDelta);
		passenger.method_5636(seatYaw);
		passenger.method_5847(passenger.method_5791() + yawDelta);
	}

	/**
	 * Tries a spot 1.35 to the left of the seat first and falls back to the right spot without
	 * testing it. A passenger with no seat index uses seat 0's position.
	 */
	@Override
	public class_243 method_24829(class_1309 passenger) {
		int seatIndex = Math.max(0, this.resolveSeatIndex(passenger));
		class_243 seatPos = this.getSeatWorldPos(seatIndex);
		class_243 right = seatPos.method_1019(horizontalRight(this.method_36454()).method_1021(1.35));
		class_243 left = seatPos.method_1019(horizontalRight(this.method_36454()).method_1021(-1.35));
		return this.isDismountSpaceClear(passenger, left) ? left : right;
	}

	/**
	 * Searches 8 blocks around the cart's box. It keeps only horses for which method_5805 and
	 * method_6727 are true, owned by the player or joined to them via method_60952, not party
	 * horses, and not on any cart. A horse joined to the player always beats one that is not;
	 * among equals, the smaller method_5858 distance wins.
	 */
	private class_1496 findAttachableHorse(class_1657 player) {
		class_238 searchBox = this.method_5829().method_1014(8.0);
		class_1496 best = null;
		boolean bestLeashed = false;
		double bestDistance = Double.MAX_VALUE;

		for (class_1496 horse : this.method_37908().method_8390(class_1496.class, searchBox, horse -> true)) {
			boolean leashedToPlayer = horse.method_60953() && horse.method_60952() == player;
			if (!horse.method_5805() || !horse.method_6727())
				continue;
			if (!player.method_5667().equals(horse.method_6139()) && !leashedToPlayer)
				continue;
			if (horse instanceof PartyHorseEntity)
				continue;
			if (CartEntity.isAttachedCartHorse(horse) || TwoHorseCartEntity.isAttachedCartHorse(horse))
				continue;

			double distance = horse.method_5858(this);
			if (best == null
				|| (leashedToPlayer && !bestLeashed)
				|| (leashedToPlayer == bestLeashed && distance < bestDistance)) {
				best = horse;
				bestLeashed = leashedToPlayer;
				bestDistance = distance;
			}
		}

		return best;
	}

	/**
	 * Pulls the horse off any other two-horse cart (which drops an item there) and off any
	 * CartEntity, releases it from method_60953, then fills the left slot before the right.
	 * Returns false only when the horse is missing, fails method_5805, or both slots are taken.
	 */
	private boolean attachHorse(class_1496 horse) {
		if (horse == null || !horse.method_5805()) {
			return false;
		}

		TwoHorseCartEntity existingTwoHorseCart = findCartAttachedToHorse(horse.method_5667(), this.method_37908(), this);
		if (existingTwoHorseCart != null) {
			existingTwoHorseCart.detachMatchingHorseAndDropLead(horse.method_5667());
		}

		CartEntity.detachCartForHorse(horse);

		if (horse.method_60953()) {
			horse.method_60970();
		}

		if (this.field_6011.method_12789(LEFT_HORSE_UUID).isEmpty()) {
			this.field_6011.method_12778(LEFT_HORSE_UUID, Optional.of(horse.method_5667()));
			return true;
		}

		if (this.field_6011.method_12789(RIGHT_HORSE_UUID).isEmpty()) {
			this.field_6011.method_12778(RIGHT_HORSE_UUID, Optional.of(horse.method_5667()));
			return true;
		}

		return false;
	}

	public void attachHorseEntity(class_1496 horse) {
		if (horse != null) {
			this.attachHorse(horse);
		}
	}

	/**
	 * True only when both slots hold a UUID; riding, client prediction and driving all require
	 * this.
	 */
	public boolean hasRequiredDraftTeam() {
		return this.field_6011.method_12789(LEFT_HORSE_UUID).isPresent() && this.field_6011.method_12789(RIGHT_HORSE_UUID).isPresent();
	}

	/**
	 * Slot 0 clears the left slot, and any other value clears the right.
	 */
	private void detachHorse(int slot) {
		if (slot == 0) {
			this.field_6011.method_12778(LEFT_HORSE_UUID, Optional.<UUID>empty());
		} else {
			this.field_6011.method_12778(RIGHT_HORSE_UUID, Optional.<UUID>empty());
		}
	}

	/**
	 * Does nothing on the client, because getAttachedHorseByUuid resolves horses only in a
	 * class_3218 world. A UUID found in both slots is cleared from both. One item is spawned 0.5
	 * above the horse if it still passes method_5805.
	 */
	private void detachMatchingHorseAndDropLead(UUID horseUuid) {
		class_1496 horse = this.getAttachedHorseByUuid(horseUuid);
		if (horse == null) {
			return;
		}

		if (this.field_6011.method_12789(LEFT_HORSE_UUID).filter(horseUuid::equals).isPresent()) {
			this.detachHorse(0);
		}
		if (this.field_6011.method_12789(RIGHT_HORSE_UUID).filter(horseUuid::equals).isPresent()) {
			this.detachHorse(1);
		}

		if (horse.method_5805()) {
			horse.method_37908().method_8649(new class_1542(horse.method_37908(), horse.method_23317(), horse.method_23318() + 0.5, horse.method_23321(), new class_1799(class_1802.field_8719)));
		}
	}

	private void syncAttachedHorseRegistry() {
		this.syncAttachedHorseRegistryEntry(this.registeredLeftHorseUuid, this.field_6011.method_12789(LEFT_HORSE_UUID).orElse(null), true);
		this.syncAttachedHorseRegistryEntry(this.registeredRightHorseUuid, this.field_6011.method_12789(RIGHT_HORSE_UUID).orElse(null), false);
	}

	/**
	 * Example: registered A and current B remove A and add B. Registered A and current null only
	 * remove A. Equal values change nothing.
	 */
	private void syncAttachedHorseRegistryEntry(UUID registeredUuid, UUID currentUuid, boolean leftSlot) {
		if (registeredUuid != null && !registeredUuid.equals(currentUuid)) {
			ATTACHED_CART_HORSE_UUIDS.remove(registeredUuid);
			if (leftSlot) {
				this.registeredLeftHorseUuid = null;
			} else {
				this.registeredRightHorseUuid = null;
			}
		}

		if (currentUuid != null && !currentUuid.equals(registeredUuid)) {
			ATTACHED_CART_HORSE_UUIDS.add(currentUuid);
			if (leftSlot) {
				this.registeredLeftHorseUuid = currentUuid;
			} else {
				this.registeredRightHorseUuid = currentUuid;
			}
		}
	}

	public static boolean isAttachedCartHorse(class_1297 entity) {
		return entity instanceof class_1496 && ATTACHED_CART_HORSE_UUIDS.contains(entity.method_5667());
	}

	/**
	 * Returns true when some two-horse cart held this horse and has now released it.
	 */
	public static boolean detachCartForHorse(class_1496 horse) {
		TwoHorseCartEntity cart = findCartAttachedToHorse(horse.method_5667(), horse.method_37908(), null);
		if (cart == null) {
			return false;
		}

		cart.detachMatchingHorseAndDropLead(horse.method_5667());
		return true;
	}

	/**
	 * The box spans ±30,000,000 horizontally and the world's full height, so the search covers
	 * every loaded cart; the first match other than excludedCart wins.
	 */
	private static TwoHorseCartEntity findCartAttachedToHorse(UUID horseUuid, class_1937 world, TwoHorseCartEntity excludedCart) {
		class_238 searchBox = new class_238(-30000000.0, world.method_31607(), -30000000.0, 30000000.0, world.method_31600(), 30000000.0);
		return world.method_8390(TwoHorseCartEntity.class, searchBox, cart -> {
			if (cart == excludedCart)
				return false;

			return cart.field_6011.method_12789(LEFT_HORSE_UUID).filter(horseUuid::equals).isPresent()
				|| cart.field_6011.method_12789(RIGHT_HORSE_UUID).filter(horseUuid::equals).isPresent();
		}).stream().findFirst().orElse(null);
	}

	/**
	 * On the server the horse is looked up by UUID across the world. Elsewhere, only entities
	 * within 48 blocks of the cart's box are scanned, so a horse farther away resolves to null.
	 */
	private @Nullable class_1496 getAttachedHorse(int slot) {
		Optional<UUID> horseUuid = slot == 0 ? this.field_6011.method_12789(LEFT_HORSE_UUID) : this.field_6011.method_12789(RIGHT_HORSE_UUID);
		if (horseUuid.isEmpty())
			return null;

		if (this.method_37908() instanceof class_3218 serverWorld) {
			class_1297 entity = serverWorld.method_14190(horseUuid.get());
			return entity instanceof class_1496 horse ? horse : null;
		}

		return this.method_37908().method_8390(class_1496.class, this.method_5829().method_1014(48.0), horse -> horse.method_5667().equals(horseUuid.get()))
			.stream()
			.findFirst()
			.orElse(null);
	}

	private @Nullable class_1496 getAttachedHorseByUuid(UUID horseUuid) {
		if (this.method_37908() instanceof class_3218 serverWorld) {
			class_1297 entity = serverWorld.method_14190(horseUuid);
			return entity instanceof class_1496 horse ? horse : null;
		}
		return null;
	}

	/**
	 * Unlike getAttachedHorse, this always scans nearby entities, with a 24-block margin, even on
	 * the server.
	 */
	public @Nullable class_1496 getAttachedHorseForRendering(int slot) {
		Optional<UUID> horseUuid = slot == 0 ? this.field_6011.method_12789(LEFT_HORSE_UUID) : this.field_6011.method_12789(RIGHT_HORSE_UUID);
		if (horseUuid.isEmpty())
			return null;

		return this.method_37908().method_8390(class_1496.class, this.method_5829().method_1014(24.0), horse -> horse.method_5667().equals(horseUuid.get()))
			.stream()
			.findFirst()
			.orElse(null);
	}

	/**
	 * Blends position and yaw by tickDelta, then moves 2.15 toward the team, lifts by 0.72 and
	 * shifts sideways. Example: centre (0,64,0) at yaw 0 gives a hitch at (0,64.72,-2.15) and slot
	 * 0 at (-1.15,64.72,-2.15).
	 */
	public class_243 getHorseHitchPos(int slot, float tickDelta) {
		double x = class_3532.method_16436(tickDelta, this.field_6014, this.method_23317());
		double y = class_3532.method_16436(tickDelta, this.field_6036, this.method_23318());
		double z = class_3532.method_16436(tickDelta, this.field_5969, this.method_23321());
		float yaw = class_3532.method_17821(tickDelta, this.field_5982, this.method_36454());
		class_243 hitchCenter = new class_243(x, y, z)
			.method_1020(horizontalForward(yaw).method_1021(DRAWBAR_HITCH_OFFSET))
			.method_1031(0.0, DRAWBAR_HITCH_HEIGHT, 0.0);
		int sideSign = slot == 0 ? -1 : 1;
		return hitchCenter.method_1019(horizontalRight(yaw).method_1021(HORSE_SIDE_OFFSET * sideSign));
	}

	/**
	 * Example at yaw 0: the driver seat is centre + (0, 1, -0.35), and seat 1 is centre + (0, 1,
	 * 0.55).
	 */
	private class_243 getSeatWorldPos(int seatIndex) {
		class_243 seatOffset = seatIndex == 0 ? DRIVER_SEAT_OFFSET : PLAYER_SEAT_OFFSET;
		class_243 center = this.method_19538();
		float yaw = this.method_36454();
		class_243 forward = horizontalForward(yaw);
		class_243 right = horizontalRight(yaw);
		return center.method_1019(right.method_1021(seatOffset.field_1352)).method_1031(0.0, seatOffset.field_1351, 0.0).method_1019(forward.method_1021(seatOffset.field_1350));
	}

	/**
	 * Builds the passenger's method_18376 box at the candidate spot and asks method_8587 whether
	 * to use it.
	 */
	private boolean isDismountSpaceClear(class_1309 passenger, class_243 pos) {
		class_238 box = passenger.method_18377(passenger.method_18376()).method_30757(pos);
		return this.method_37908().method_8587(this, box);
	}

	private @Nullable class_243 resolveHitchCenterFromHorse(class_1496 horse, int sideSign) {
		if (horse == null)
			return null;

		class_243 horseForward = horizontalForward(horse.method_43078());
		class_243 horseRight = horizontalRight(horse.method_43078());
		return horse.method_19538()
			.method_1020(horseForward.method_1021(HORSE_HITCH_BACKSET))
			.method_1020(horseRight.method_1021(HORSE_SIDE_OFFSET * sideSign));
	}

	/**
	 * Uses the cart's current height as the reference for the shared ground sampler.
	 */
	private double sampleGroundHeight(class_243 samplePos) {
		return CartGroundSupport.sampleGroundHeight(this.method_37908(), this.method_23318(), samplePos);
	}

	private PlatformTransform createPlatformTransform() {
		return new PlatformTransform(this.method_19538(), class_243.field_1353, 1.0, 0.0, this.method_36454(), this.method_36454());
	}

	private boolean hasNpcDriverPassenger() {
		return this.findNpcDriverPassenger() != null;
	}

	/**
	 * Returns the first passenger of that NPC type, if any.
	 */
	private @Nullable AbstractKingdomCartRiderNpcEntity findNpcDriverPassenger() {
		for (class_1297 passenger : this.method_5685()) {
			if (passenger instanceof AbstractKingdomCartRiderNpcEntity npcDriver) {
				return npcDriver;
			}
		}
		return null;
	}

	/**
	 * With an NPC aboard, the NPC is always seat 0, any other passenger is seat 1, and a
	 * non-passenger is -1. Without one, the index in the passenger list is the seat, so the first
	 * rider drives.
	 */
	private int resolveSeatIndex(class_1297 passenger) {
		AbstractKingdomCartRiderNpcEntity npcDriver = this.findNpcDriverPassenger();
		if (npcDriver != null) {
			if (passenger == npcDriver) {
				return 0;
			}
			return this.method_5685().contains(passenger) ? 1 : -1;
		}
		return this.method_5685().indexOf(passenger);
	}

	private boolean isDriverPassenger(class_1297 entity) {
		return this.resolveSeatIndex(entity) == 0;
	}

	private boolean hasActiveDraftDriver() {
		class_1309 controllingPassenger = this.method_5642();
		return controllingPassenger != null && this.isDriverPassenger(controllingPassenger);
	}

	/**
	 * True only for a player for whom method_7340 is true who sits in seat 0, which makes the
	 * client predict that player's driving.
	 */
	private boolean isLocalPlayerDrivingDraftTeam() {
		class_1309 controllingPassenger = this.method_5642();
		return controllingPassenger instanceof class_1657 player
			&& player.method_7340()
			&& this.isDriverPassenger(player);
	}

	/**
	 * An NPC driver takes priority over every other passenger; otherwise the first class_1309
	 * passenger in list order controls the cart.
	 */
	public class_1309 method_5642() {
		AbstractKingdomCartRiderNpcEntity npcDriver = this.findNpcDriverPassenger();
		if (npcDriver != null) {
			return npcDriver;
		}
		for (class_1297 passenger : this.method_5685()) {
			if (passenger instanceof class_1309 living) {
				return living;
			}
		}
		return null;
	}

	/**
	 * Yaw 0 gives (0,0,1) and yaw 90 gives (-1,0,0).
	 */
	private static class_243 horizontalForward(float yawDegrees) {
		float yawRadians = yawDegrees * ((float) Math.PI / 180.0F);
		return new class_243(-class_3532.method_15374(yawRadians), 0.0, class_3532.method_15362(yawRadians));
	}

	/**
	 * Equals horizontalForward(yaw - 90): yaw 0 gives (1,0,0) and yaw 90 gives (0,0,1).
	 */
	private static class_243 horizontalRight(float yawDegrees) {
		float yawRadians = yawDegrees * ((float) Math.PI / 180.0F);
		return new class_243(class_3532.method_15362(yawRadians), 0.0, class_3532.method_15374(yawRadians));
	}

	/**
	 * Returns the yaw whose horizontalForward equals the given vector; (0,0,-1) gives 180 degrees.
	 */
	private static float yawFromBackVector(class_243 back) {
		return (float) Math.toDegrees(Math.atan2(-back.field_1352, back.field_1350));
	}

	private static float yawFromForwardVector(class_243 forward) {
		return yawFromBackVector(forward.method_1021(-1.0));
	}

	/**
	 * Maps any angle into [0, 2π); -0.5 becomes about 5.783.
	 */
	private static float wrapAngle(float angle) {
		float tau = (float) (Math.PI * 2.0);
		float wrapped = angle % tau;
		return wrapped < 0.0F ? wrapped + tau : wrapped;
	}

	/**
	 * A missing key clears its slot instead of keeping an older value. Health defaults to full
	 * when absent and is clamped by setHealth.
	 */
	@Override
	protected void method_5749(class_2487 nbt) {
		if (nbt.method_25928("LeftHorse")) {
			this.field_6011.method_12778(LEFT_HORSE_UUID, Optional.of(nbt.method_25926("LeftHorse")));
		} else {
			this.field_6011.method_12778(LEFT_HORSE_UUID, Optional.<UUID>empty());
		}

		if (nbt.method_25928("RightHorse")) {
			this.field_6011.method_12778(RIGHT_HORSE_UUID, Optional.of(nbt.method_25926("RightHorse")));
		} else {
			this.field_6011.method_12778(RIGHT_HORSE_UUID, Optional.<UUID>empty());
		}

		this.wheelRotation = nbt.method_10583("WheelRotation");
		this.prevWheelRotation = this.wheelRotation;
		this.setHealth(nbt.method_10545("Health") ? nbt.method_10583("Health") : MAX_HEALTH);
	}

	/**
	 * Only filled slots are written, so an empty slot reads back as empty.
	 */
	@Override
	protected void method_5652(class_2487 nbt) {
		this.field_6011.method_12789(LEFT_HORSE_UUID).ifPresent(uuid -> nbt.method_25927("LeftHorse", uuid));
		this.field_6011.method_12789(RIGHT_HORSE_UUID).ifPresent(uuid -> nbt.method_25927("RightHorse", uuid));
		nbt.method_10548("WheelRotation", this.wheelRotation);
		nbt.method_10548("Health", this.getHealth());
	}

	protected float getHealth() {
		return this.field_6011.method_12789(HEALTH);
	}

	/**
	 * Example: setHealth(-5) stores 0, and setHealth(40) stores 30.
	 */
	protected void setHealth(float health) {
		this.field_6011.method_12778(HEALTH, class_3532.method_15363(health, 0.0F, MAX_HEALTH));
	}

	/**
	 * This cart's entries leave the shared set before removal, so its horses can attach to another
	 * cart at once.
	 */
	@Override
	public void method_5650(class_1297.class_5529 reason) {
		if (this.registeredLeftHorseUuid != null) {
			ATTACHED_CART_HORSE_UUIDS.remove(this.registeredLeftHorseUuid);
			this.registeredLeftHorseUuid = null;
		}
		if (this.registeredRightHorseUuid != null) {
			ATTACHED_CART_HORSE_UUIDS.remove(this.registeredRightHorseUuid);
			this.registeredRightHorseUuid = null;
		}

		super.method_5650(reason);
	}

	/**
	 * The same dimensions from the entity type apply for every pose.
	 */
	public class_4048 method_18377(class_4050 pose) {
		return this.method_5864().method_18386();
	}

	@Override
	public boolean method_30949(class_1297 other) {
		return false;
	}

	@Override
	public boolean method_5810() {
		return false;
	}

	@Override
	public boolean method_30948() {
		return false;
	}

	@Override
	public boolean method_5863() {
		return true;
	}

	@Override
	public boolean method_5732() {
		return true;
	}

	/**
	 * Returns false when method_31481 or method_5679 is true. The client reports a hit without
	 * changing anything. A player whose method_31549().field_7477 is true breaks the cart at once.
	 * Otherwise damage wears down health: at 30 health, three 12-point hits drop it to 18, then 6,
	 * then a clamped 0, which breaks the cart.
	 */
	@Override
	public boolean method_5643(class_1282 source, float amount) {
		if (this.method_31481() || this.method_5679(source))
			return false;

		if (this.method_37908().field_9236)
			return true;

		if (source.method_5529() instanceof class_1657 player) {
			if (player.method_31549().field_7477) {
				this.breakCart(source);
				return true;
			}
		}

		this.setHealth(this.getHealth() - amount);
		if (this.getHealth() > 0.0F) {
			return true;
		}

		this.breakCart(source);
		return true;
	}

	/**
	 * The hook runs first, then both slots are cleared. The cart item drops only for non-voyage
	 * carts when the field_19393 game rule is on, and method_31472 is called last.
	 */
	private void breakCart(class_1282 source) {
		this.onCartBroken(source);
		this.method_5772();
		this.detachHorse(0);
		this.detachHorse(1);
		if (!this.isVoyageCart() && this.method_37908().method_8450().method_8355(class_1928.field_19393)) {
			this.method_5775(new class_1799(this.asItem()));
		}
		this.method_31472();
	}

	/**
	 * A cart counts as a voyage cart when any string from method_5752 starts with "agob_voyage_".
	 */
	private boolean isVoyageCart() {
		return this.method_5752().stream().anyMatch(tag -> tag.startsWith("agob_voyage_"));
	}

	private void logVoyageRotationAnomaly(
		final float previousYaw,
		final float currentYaw,
		@Nullable final class_1496 leftHorse,
		@Nullable final class_1496 rightHorse
	) {
	}

	public class_1792 asItem() {
		return GotItems.CART_2HORSE;
	}

	/**
	 * A protected no-op that breakCart calls before anything else is torn down.
	 */
	protected void onCartBroken(class_1282 source) {
	}

	/**
	 * True with either slot filled, unlike hasRequiredDraftTeam, which needs both.
	 */
	public boolean hasAnyAttachedHorses() {
		return this.field_6011.method_12789(LEFT_HORSE_UUID).isPresent() || this.field_6011.method_12789(RIGHT_HORSE_UUID).isPresent();
	}

	@Override
	public PlatformHull agob$getPlatformHull() {
		return PLATFORM_HULL;
	}

	/**
	 * The transform from the last update or refresh, not one built from the current position.
	 */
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
