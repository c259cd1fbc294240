/*
 * Models a horse-drawn cart entity. Each server tick it reads the attached horse's UUID from
 * tracked data, places itself behind that horse's hitch point and pitches to the terrain under its
 * two axles. When nobody rides the horse, it pins the horse in place facing away from the cart.
 * Both sides then advance the wheel spin from the distance travelled and feed the final pose to a
 * PlatformRuntime, whose transforms and broad-phase box the PlatformEntity getters expose. A
 * static UUID set, kept in step with the tracked data every tick and cleared on removal, lets
 * isAttachedCartHorse answer without a world search.
 */
package trep.got.entity;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_4048;
import net.minecraft.class_4050;

import trep.got.registry.GotEntities;
import trep.got.registry.GotItems;
import trep.got.vehicle.platform.PlatformEntity;
import trep.got.vehicle.platform.PlatformHull;
import trep.got.vehicle.platform.PlatformLocalBox;
import trep.got.vehicle.platform.PlatformRuntime;
import trep.got.vehicle.platform.PlatformTransform;

public final class CartEntity extends class_1297 implements PlatformEntity {
	/**
	 * Synced to the client, where it drives the riding check in interaction and the horse lookup
	 * for rendering; empty means the cart is unhitched.
	 */
	private static final class_2940<Optional<UUID>> ATTACHED_HORSE_UUID =
		class_2945.method_12791(CartEntity.class, class_2943.field_13313);
	private static final class_2940<Float> HEALTH =
		class_2945.method_12791(CartEntity.class, class_2943.field_13320);
	/**
	 * Shared by every cart instance. Entries are added and removed only by
	 * syncAttachedHorseRegistry and by entity removal.
	 */
	private static final Set<UUID> ATTACHED_CART_HORSE_UUIDS = ConcurrentHashMap.newKeySet();
	private static final float MAX_HEALTH = 30.0F;
	private static final double DRAWBAR_TO_HORSE_DISTANCE = 2.7D;
	private static final double HORSE_HITCH_BACKSET = 0.9D;
	private static final double DRAWBAR_HITCH_OFFSET = 2.15D;
	private static final double DRAWBAR_HITCH_HEIGHT = 0.72D;
	private static final class_243 PASSENGER_SEAT_OFFSET = new class_243(0.0D, 1.0D, 0.1D);
	private static final double WHEEL_RADIUS = 0.25D;
	private static final double FRONT_AXLE_OFFSET = -0.65D;
	private static final double BACK_AXLE_OFFSET = 0.85D;
	private static final double AXLE_Y_OFFSET = 0.28D;
	private static final double MAX_STEP_HEIGHT = 1.2D;
	private static final double SUPPORT_Y = 0.42D;
	/**
	 * Cart-local boxes for a floor slab 0.14 thick and four walls reaching 1.48, all starting at
	 * SUPPORT_Y; the trailing byte is passed to PlatformLocalBox as given.
	 */
	private static final PlatformHull PLATFORM_HULL = new PlatformHull(List.of(
		// Floor and side walls.
		new PlatformLocalBox(-0.90D, SUPPORT_Y, -0.95D, 0.90D, 0.56D, 1.15D, (byte) 3),
		new PlatformLocalBox(-1.02D, SUPPORT_Y, -0.95D, -0.88D, 1.48D, 1.15D, (byte) 2),
		new PlatformLocalBox(0.88D, SUPPORT_Y, -0.95D, 1.02D, 1.48D, 1.15D, (byte) 2),
		new PlatformLocalBox(-0.88D, SUPPORT_Y, -0.95D, 0.88D, 1.48D, -0.82D, (byte) 2),
		new PlatformLocalBox(-0.88D, SUPPORT_Y, 1.02D, 0.88D, 1.48D, 1.15D, (byte) 2)
	));
	private final PlatformRuntime platformRuntime = new PlatformRuntime();
	/**
	 * The zero vector doubles as the "not yet sampled" marker in advanceWheelRotation.
	 */
	private class_243 lastWheelSamplePos = class_243.field_1353;
	/**
	 * The UUID this cart last put into ATTACHED_CART_HORSE_UUIDS, kept so it can remove exactly
	 * that entry when the link changes or the cart is removed.
	 */
	private UUID registeredAttachedHorseUuid;
	private float wheelRotation;
	private float prevWheelRotation;

	public CartEntity(class_1299<? extends CartEntity> entityType, class_1937 world) {
		super(entityType, world);
		this.field_23807 = true;
	}

	/**
	 * Spawns at the given position, keeping the default yaw and pitch.
	 */
	public CartEntity(class_1937 world, double x, double y, double z) {
		this(GotEntities.CART, world);
		this.method_5808(x, y, z, this.method_36454(), this.method_36455());
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
		builder.method_56912(ATTACHED_HORSE_UUID, Optional.empty());
		builder.method_56912(HEALTH, MAX_HEALTH);
	}

	@Override
	public void method_5773() {
		// Order matters. prevWheelRotation is saved before the spin advances so getWheelRotation
		// can interpolate. The platform runtime sees the pose only after the server has moved the
		// cart.
		super.method_5773();
		this.prevWheelRotation = this.wheelRotation;
		this.syncAttachedHorseRegistry();
		if (!this.method_37908().field_9236) {
			this.tickServerMovement();
		}
		this.advanceWheelRotation();
		this.platformRuntime.update(this, this.createPlatformTransform(), PLATFORM_HULL);
	}

	private void tickServerMovement() {
		class_1496 horse = this.getAttachedHorse();
		if (horse == null || !horse.method_5805()) {
			this.detachHorse();
			this.settleOnGround();
			return;
		}

		// The hitch sits 0.9 blocks behind the horse along its horizontal facing. The cart's back
		// direction is the horizontal unit vector from the hitch to the cart's current center, so
		// the cart trails the horse like a towed body.
		class_243 horseForward = horizontalForward(horse.method_43078());
		class_243 horsePos = horse.method_19538();
		class_243 hitchPos = horsePos.method_1020(horseForward.method_1021(HORSE_HITCH_BACKSET));
		class_243 currentCenter = this.method_19538();
		class_243 cartBack = new class_243(currentCenter.field_1352 - hitchPos.field_1352, 0.0D, currentCenter.field_1350 - hitchPos.field_1350);
		// When the cart center sits on the hitch the direction is undefined, so the current yaw's
		// direction is reused instead of normalizing a near-zero vector.
		if (cartBack.method_1027() < 0.00001D) {
			cartBack = horizontalForward(this.method_36454());
		} else {
			cartBack = cartBack.method_1029();
		}

		float cartYaw = yawFromBackVector(cartBack);
		// The center goes 2.15 blocks behind the hitch. The axles are sampled 0.65 ahead of the
		// center and 0.85 behind it, which puts them 1.5 blocks apart.
		class_243 targetCenter = hitchPos.method_1019(cartBack.method_1021(DRAWBAR_HITCH_OFFSET));
		class_243 frontSample = targetCenter.method_1019(cartBack.method_1021(FRONT_AXLE_OFFSET));
		class_243 backSample = targetCenter.method_1019(cartBack.method_1021(BACK_AXLE_OFFSET));
		double frontGround = this.sampleGroundHeight(frontSample);
		double backGround = this.sampleGroundHeight(backSample);
		double heightDelta = frontGround - backGround;
		// Clamps the back axle so the two axle heights differ by at most 1.2. Example: front
		// ground 65.0 and back 63.0 give a delta of 2.0, so back becomes 63.8. Pitch is then
		// atan2(1.2, 1.5), about 38.7 degrees, and Y is the axle mean 64.4 plus 0.28, i.e. 64.68.
		if (Math.abs(heightDelta) > MAX_STEP_HEIGHT) {
			backGround = frontGround - Math.copySign(MAX_STEP_HEIGHT, heightDelta);
		}

		double pitchRadians = Math.atan2(frontGround - backGround, Math.abs(FRONT_AXLE_OFFSET - BACK_AXLE_OFFSET));
		double cartCenterGround = (frontGround + backGround) * 0.5D;
		double currentY = cartCenterGround + AXLE_Y_OFFSET;
		this.method_5814(targetCenter.field_1352, currentY, targetCenter.field_1350);
		this.method_36456(cartYaw);
		// Pitch is negated, so a higher front axle gives a negative entity pitch.
		this.method_36457((float) -Math.toDegrees(pitchRadians));
		this.field_5982 = this.method_36454();
		this.field_6004 = this.method_36455();

		this.updateAttachedHorseIdleState(horse, hitchPos);
	}

	/**
	 * Since the hitch is the horse position minus 0.9 along its facing, adding it back gives the
	 * horse's own horizontal spot. The horse stays there but is snapped to the sampled ground, has
	 * navigation stopped and velocity zeroed, and is turned to face away from the cart (cart yaw
	 * plus 180). Its body and head yaw and the previous-tick values are matched, so it neither
	 * wanders nor turns smoothly.
	 */
	private void updateAttachedHorseIdleState(class_1496 horse, class_243 hitchPos) {
		if (horse.method_5782()) {
			// A ridden horse moves on its own.
			return;
		}

		class_243 horseForward = horizontalForward(horse.method_43078());
		class_243 desiredHorsePos = hitchPos.method_1019(horseForward.method_1021(HORSE_HITCH_BACKSET));
		double ground = this.sampleGroundHeight(desiredHorsePos);
		horse.method_5942().method_6340();
		horse.method_18799(class_243.field_1353);
		horse.method_5814(desiredHorsePos.field_1352, ground, desiredHorsePos.field_1350);
		horse.method_36456(this.method_36454() + 180.0F);
		horse.method_36457(0.0F);
		horse.method_5636(horse.method_36454());
		horse.method_5847(horse.method_36454());
		horse.field_5982 = horse.method_36454();
		horse.field_6220 = horse.method_43078();
		horse.field_6259 = horse.method_5791();
		horse.field_6004 = 0.0F;
	}

	/**
	 * Runs when no living horse is found. The cart keeps its horizontal position, moves to the
	 * ground under its center plus the axle offset and levels its pitch.
	 */
	private void settleOnGround() {
		double ground = this.sampleGroundHeight(this.method_19538());
		this.method_5814(this.method_23317(), ground + AXLE_Y_OFFSET, this.method_23321());
		this.method_36457(0.0F);
		this.field_6004 = 0.0F;
	}

	/**
	 * Runs on both sides. On tick 1, or before any sample exists, it only records the position.
	 * Otherwise the displacement is projected on the direction of yaw plus 180, so motion toward
	 * the horse counts positive and vertical motion is ignored. Rotation is distance over the 0.25
	 * radius: 0.5 blocks gives 2 radians, which is then wrapped.
	 */
	private void advanceWheelRotation() {
		class_243 currentPos = this.method_19538();
		if (this.field_6012 == 1 || lastWheelSamplePos.equals(class_243.field_1353)) {
			this.lastWheelSamplePos = currentPos;
			return;
		}

		class_243 delta = currentPos.method_1020(this.lastWheelSamplePos);
		double signedDistance = delta.method_1026(horizontalForward(class_3532.method_15393(this.method_36454() + 180.0F)));
		// Movements under 0.0001 blocks leave the angle unchanged.
		if (Math.abs(signedDistance) > 0.0001D) {
			this.wheelRotation = wrapAngle(this.wheelRotation + (float) (signedDistance / WHEEL_RADIUS));
		}

		this.lastWheelSamplePos = currentPos;
	}

	/**
	 * Interpolates between last tick's angle and this tick's angle for smooth rendering.
	 */
	public float getWheelRotation(float tickDelta) {
		return class_3532.method_16439(tickDelta, this.prevWheelRotation, this.wheelRotation);
	}

	@Override
	public class_1269 method_5688(class_1657 player, class_1268 hand) {
		// Holding a lead: the client reports success without acting, and the server hitches the
		// best candidate horse. One lead is used only when that horse wasn't already leashed and
		// the player isn't in creative.
		if (player.method_5998(hand).method_31574(class_1802.field_8719)) {
			if (this.method_37908().field_9236) {
				return class_1269.field_5812;
			}
			class_1496 horse = this.findAttachableHorse(player);
			if (horse == null) {
				return class_1269.field_5811;
			}
			boolean wasLeashed = horse.method_60953();
			this.attachHorse(horse);
			if (!wasLeashed && !player.method_7337()) {
				player.method_5998(hand).method_7934(1);
			}
			return class_1269.field_21466;
		}

		// An empty main hand, a hitched horse and not sneaking let the player board; anything else
		// passes.
		if (hand == class_1268.field_5808
				&& player.method_5998(hand).method_7960()
				&& this.field_6011.method_12789(ATTACHED_HORSE_UUID).isPresent()
				&& !player.method_21823()) {
			if (this.method_37908().field_9236) {
				return class_1269.field_5812;
			}
			return player.method_5804(this) ? class_1269.field_21466 : class_1269.field_5811;
		}

		return class_1269.field_5811;
	}

	@Override
	public class_1269 method_5664(class_1657 player, class_243 hitPos, class_1268 hand) {
		// Position-targeted interaction behaves exactly like a plain interaction.
		return this.method_5688(player, hand);
	}

	@Override
	protected boolean method_5818(class_1297 passenger) {
		// Allows a single passenger.
		return this.method_5685().isEmpty();
	}

	@Override
	public void method_5865(class_1297 passenger, class_1297.class_4738 positionUpdater) {
		if (!this.method_5626(passenger)) {
			return;
		}

		// Places the passenger so its attachment point lands on the seat. It then turns the
		// passenger's yaw, body and head by the cart's yaw change since the previous yaw.
		class_243 seatPos = this.getSeatWorldPos();
		class_243 attachment = passenger.method_55668(this);
		positionUpdater.accept(
			passenger,
			seatPos.field_1352 - attachment.field_1352,
			seatPos.field_1351 - attachment.field_1351,
			seatPos.field_1350 - attachment.field_1350
		);
		passenger.method_36456(passenger.method_36454() + this.method_36454() - this.field_5982);
		passenger.method_5636(this.method_36454());
		passenger.method_5847(passenger.method_5791() + this.method_36454() - this.field_5982);
	}

	@Override
	public class_243 method_24829(class_1309 passenger) {
		// Tries 1.2 blocks to the left of the seat first. If that space is blocked, it returns the
		// right side without checking it.
		class_243 right = this.getSeatWorldPos().method_1019(horizontalRight(this.method_36454()).method_1021(1.2D));
		class_243 left = this.getSeatWorldPos().method_1019(horizontalRight(this.method_36454()).method_1021(-1.2D));
		return this.isDismountSpaceClear(passenger, left) ? left : right;
	}

	/**
	 * Scans horses within 6 blocks of the cart's box. It skips dead or untamed horses,
	 * PartyHorseEntity, and horses neither owned by nor leashed to the player. A horse leashed to
	 * the player beats any that isn't. Within the same group the smallest squared distance wins,
	 * and ties keep the earlier one.
	 */
	private class_1496 findAttachableHorse(class_1657 player) {
		class_238 searchBox = this.method_5829().method_1014(6.0D);
		List<class_1496> candidates = this.method_37908().method_8390(class_1496.class, searchBox, horse -> true);
		class_1496 best = null;
		boolean bestLeashed = false;
		double bestDistance = Double.MAX_VALUE;
		for (class_1496 horse : candidates) {
			boolean leashedToPlayer = horse.method_60953() && horse.method_60952() == player;
			if (!horse.method_5805() || !horse.method_6727() || !player.method_5667().equals(horse.method_6139())
					&& !leashedToPlayer
					|| horse instanceof PartyHorseEntity) {
				continue;
			}
			double distance = horse.method_5858(this);
			// Horses leashed to the player win; otherwise the nearest one.
			if (best != null
					&& (!leashedToPlayer && bestLeashed
						|| leashedToPlayer == bestLeashed && distance >= bestDistance)) {
				continue;
			}
			best = horse;
			bestLeashed = leashedToPlayer;
			bestDistance = distance;
		}
		return best;
	}

	/**
	 * A horse belongs to one cart at a time: any other cart holding it lets go and drops a lead.
	 * The horse's leash is detached before its UUID is stored.
	 */
	private void attachHorse(class_1496 horse) {
		CartEntity existingCart = findCartAttachedToHorse(horse.method_5667(), this.method_37908(), this);
		if (existingCart != null) {
			existingCart.detachHorseAndDropLead();
		}
		if (horse.method_60953()) {
			horse.method_60970();
		}
		this.field_6011.method_12778(ATTACHED_HORSE_UUID, Optional.of(horse.method_5667()));
	}

	/**
	 * Attaches a specific horse without searching the surrounding cart interaction radius.
	 */
	public void attachHorseEntity(class_1496 horse) {
		// Null or dead horses are ignored; otherwise attachHorse's stealing and unleashing rules
		// apply.
		if (horse == null || !horse.method_5805()) {
			return;
		}
		this.attachHorse(horse);
	}

	private void detachHorse() {
		this.field_6011.method_12778(ATTACHED_HORSE_UUID, Optional.empty());
	}

	private void detachHorseAndDropLead() {
		// The horse is resolved before the link is cleared, because afterwards the UUID is gone. A
		// lead item drops half a block above a living horse.
		class_1496 horse = this.getAttachedHorse();
		this.detachHorse();
		if (horse != null && horse.method_5805()) {
			horse.method_37908().method_8649(new class_1542(
				horse.method_37908(),
				horse.method_23317(),
				horse.method_23318() + 0.5D,
				horse.method_23321(),
				new class_1799(class_1802.field_8719)
			));
		}
	}

	/**
	 * Called every tick. It drops the previously registered UUID when the tracked value changed or
	 * cleared, then registers the current one. The static set thereby follows the tracked data,
	 * including UUIDs loaded from NBT, within one tick.
	 */
	private void syncAttachedHorseRegistry() {
		UUID currentUuid = this.field_6011.method_12789(ATTACHED_HORSE_UUID).orElse(null);
		if (this.registeredAttachedHorseUuid != null && !this.registeredAttachedHorseUuid.equals(currentUuid)) {
			ATTACHED_CART_HORSE_UUIDS.remove(this.registeredAttachedHorseUuid);
			this.registeredAttachedHorseUuid = null;
		}
		if (currentUuid != null && !currentUuid.equals(this.registeredAttachedHorseUuid)) {
			ATTACHED_CART_HORSE_UUIDS.add(currentUuid);
			this.registeredAttachedHorseUuid = currentUuid;
		}
	}

	public static boolean isAttachedCartHorse(class_1297 entity) {
		// Only horse-type entities can match, and the check is a set lookup rather than a world
		// scan.
		return entity instanceof class_1496 && ATTACHED_CART_HORSE_UUIDS.contains(entity.method_5667());
	}

	public static boolean detachCartForHorse(class_1496 horse) {
		// Unhitches the horse from whichever cart holds it, which then drops a lead; returns
		// whether any cart held it.
		CartEntity cart = findCartAttachedToHorse(horse.method_5667(), horse.method_37908(), null);
		if (cart == null) {
			return false;
		}
		cart.detachHorseAndDropLead();
		return true;
	}

	private static CartEntity findCartAttachedToHorse(
		UUID horseUuid,
		class_1937 world,
		CartEntity excludedCart
	) {
		// For a non-null UUID the box spans 30,000,000 blocks each way horizontally and the
		// world's full height, so every loaded cart is checked. excludedCart lets attachHorse skip
		// itself, and the first match wins.
		class_238 searchBox = new class_238(
			horseUuid == null ? 0.0D : -3.0E7D,
			world.method_31607(),
			-3.0E7D,
			3.0E7D,
			world.method_31600(),
			3.0E7D
		);
		return world.method_8390(
			CartEntity.class,
			searchBox,
			cart -> cart != excludedCart
				&& cart.field_6011.method_12789(ATTACHED_HORSE_UUID).filter(horseUuid::equals).isPresent()
		).stream().findFirst().orElse(null);
	}

	private class_1496 getAttachedHorse() {
		Optional<UUID> horseUuid = this.field_6011.method_12789(ATTACHED_HORSE_UUID);
		if (horseUuid.isEmpty()) {
			return null;
		}
		// Resolves the UUID only on a server world. On the client, or when no horse with that UUID
		// is loaded, it returns null, which tickServerMovement treats as unhitched.
		if (this.method_37908() instanceof class_3218 serverWorld) {
			class_1297 entity = serverWorld.method_14190(horseUuid.get());
			return entity instanceof class_1496 horse ? horse : null;
		}
		return null;
	}

	public class_1496 getAttachedHorseForRendering() {
		Optional<UUID> horseUuid = this.field_6011.method_12789(ATTACHED_HORSE_UUID);
		if (horseUuid.isEmpty()) {
			return null;
		}
		// Client-usable variant: it looks for the horse by UUID within 16 blocks of the cart's box
		// instead of asking a server world.
		return this.method_37908().method_8390(
			class_1496.class,
			this.method_5829().method_1014(16.0D),
			horse -> horse.method_5667().equals(horseUuid.get())
		).stream().findFirst().orElse(null);
	}

	/**
	 * Interpolates position and yaw for the frame, then steps 2.15 blocks against the cart's back
	 * direction and 0.72 up. That undoes the offset tickServerMovement used, so the point lands
	 * over the hitch behind the horse.
	 */
	public class_243 getDrawbarHitchPos(float tickDelta) {
		double x = class_3532.method_16436(tickDelta, this.field_6014, this.method_23317());
		double y = class_3532.method_16436(tickDelta, this.field_6036, this.method_23318());
		double z = class_3532.method_16436(tickDelta, this.field_5969, this.method_23321());
		float yaw = class_3532.method_17821(tickDelta, this.field_5982, this.method_36454());
		class_243 cartBack = horizontalForward(yaw);
		return new class_243(x, y, z).method_1020(cartBack.method_1021(DRAWBAR_HITCH_OFFSET)).method_1031(0.0D, DRAWBAR_HITCH_HEIGHT, 0.0D);
	}

	private class_243 getSeatWorldPos() {
		class_243 center = this.method_19538();
		float yaw = this.method_36454();
		class_243 forward = horizontalForward(yaw);
		class_243 right = horizontalRight(yaw);
		// The seat offset (0, 1, 0.1) is applied as right, up and along the yaw direction: 1 block
		// above the center and 0.1 toward the back.
		return center
			.method_1019(right.method_1021(PASSENGER_SEAT_OFFSET.field_1352))
			.method_1031(0.0D, PASSENGER_SEAT_OFFSET.field_1351, 0.0D)
			.method_1019(forward.method_1021(PASSENGER_SEAT_OFFSET.field_1350));
	}

	private boolean isDismountSpaceClear(class_1309 passenger, class_243 pos) {
		// Moves the passenger's pose-sized box to the candidate point and asks the world whether
		// that space is empty.
		class_238 box = passenger.method_18377(passenger.method_18376()).method_30757(pos);
		return this.method_37908().method_8587(this, box);
	}

	private double sampleGroundHeight(class_243 samplePos) {
		return CartGroundSupport.sampleGroundHeight(this.method_37908(), this.method_23318(), samplePos);
	}

	/**
	 * Rebuilt each tick from the final position and yaw.
	 */
	private PlatformTransform createPlatformTransform() {
		return new PlatformTransform(
			this.method_19538(),
			class_243.field_1353,
			1.0D,
			0.0D,
			this.method_36454(),
			this.method_36454()
		);
	}

	/**
	 * Yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0). yawFromBackVector inverts this, so
	 * horizontalForward of the cart yaw is the cart's back direction.
	 */
	private static class_243 horizontalForward(float yawDegrees) {
		float yawRadians = yawDegrees * ((float) Math.PI / 180.0F);
		return new class_243(-class_3532.method_15374(yawRadians), 0.0D, class_3532.method_15362(yawRadians));
	}

	/**
	 * Perpendicular to horizontalForward: yaw 0 gives (1, 0, 0).
	 */
	private static class_243 horizontalRight(float yawDegrees) {
		float yawRadians = yawDegrees * ((float) Math.PI / 180.0F);
		return new class_243(class_3532.method_15362(yawRadians), 0.0D, class_3532.method_15374(yawRadians));
	}

	private static float yawFromBackVector(class_243 back) {
		return (float) Math.toDegrees(Math.atan2(-back.field_1352, back.field_1350));
	}

	/**
	 * Maps any angle into [0, 2π); for example, -1 becomes about 5.28.
	 */
	private static float wrapAngle(float angle) {
		float tau = (float) (Math.PI * 2.0D);
		float wrapped = angle % tau;
		return wrapped < 0.0F ? wrapped + tau : wrapped;
	}

	@Override
	protected void method_5749(class_2487 nbt) {
		// A missing AttachedHorse clears the link, and a missing Health restores 30.
		if (nbt.method_25928("AttachedHorse")) {
			this.field_6011.method_12778(ATTACHED_HORSE_UUID, Optional.of(nbt.method_25926("AttachedHorse")));
		} else {
			this.field_6011.method_12778(ATTACHED_HORSE_UUID, Optional.empty());
		}
		this.wheelRotation = nbt.method_10583("WheelRotation");
		// prevWheelRotation is set to the loaded angle so the first frame doesn't interpolate from
		// a stale value.
		this.prevWheelRotation = this.wheelRotation;
		this.setHealth(nbt.method_10545("Health") ? nbt.method_10583("Health") : MAX_HEALTH);
	}

	@Override
	protected void method_5652(class_2487 nbt) {
		// The horse UUID is written only when present.
		this.field_6011.method_12789(ATTACHED_HORSE_UUID).ifPresent(uuid -> nbt.method_25927("AttachedHorse", uuid));
		nbt.method_10548("WheelRotation", this.wheelRotation);
		nbt.method_10548("Health", this.getHealth());
	}

	private float getHealth() {
		return this.field_6011.method_12789(HEALTH);
	}

	private void setHealth(float health) {
		// Keeps health between 0 and 30.
		this.field_6011.method_12778(HEALTH, class_3532.method_15363(health, 0.0F, MAX_HEALTH));
	}

	@Override
	public void method_5650(class_1297.class_5529 reason) {
		// Unregisters the horse UUID so the shared set doesn't keep an entry for a cart that no
		// longer exists.
		if (this.registeredAttachedHorseUuid != null) {
			ATTACHED_CART_HORSE_UUIDS.remove(this.registeredAttachedHorseUuid);
			this.registeredAttachedHorseUuid = null;
		}
		super.method_5650(reason);
	}

	@Override
	public class_4048 method_18377(class_4050 pose) {
		// Uses the entity type's size for every pose.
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

	@Override
	public boolean method_5643(class_1282 source, float amount) {
		// Ignored when already removed or immune to the source; the client just reports a hit. On
		// the server, a player with creative abilities breaks the cart at once. Otherwise damage
		// comes off health: 12 per hit takes 30 to 18, then 6, then 0, breaking the cart on the
		// third hit.
		if (this.method_31481() || this.method_5679(source)) {
			return false;
		}
		if (this.method_37908().field_9236) {
			return true;
		}
		if (source.method_5529() instanceof class_1657 player && player.method_31549().field_7477) {
			this.breakCart(source);
			return true;
		}
		this.setHealth(this.getHealth() - amount);
		if (this.getHealth() > 0.0F) {
			return true;
		}
		breakCart(source);
		return true;
	}

	private void breakCart(class_1282 source) {
		// Voyage carts never drop their item; other carts follow the entity drop gamerule.
		this.method_5772();
		this.detachHorse();
		if (!isVoyageCart() && this.method_37908().method_8450().method_8355(class_1928.field_19393)) {
			this.method_5775(new class_1799(this.asItem()));
		}
		this.method_31472();
	}

	private boolean isVoyageCart() {
		// A voyage cart is one with any command tag starting with agob_voyage_.
		return this.method_5752().stream().anyMatch(tag -> tag.startsWith("agob_voyage_"));
	}

	public class_1792 asItem() {
		return GotItems.CART;
	}

	@Override
	public PlatformHull agob$getPlatformHull() {
		// The same hull instance serves every cart.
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
