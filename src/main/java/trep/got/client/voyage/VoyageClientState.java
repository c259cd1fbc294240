/*
 * Runs the client side of ship and cart travel by mirroring the server's voyage state and turning
 * a double sneak press into a cancel request. tick must be called once per client tick. It counts
 * ticks and detects a fresh press by comparing with the previous tick. The first press arms a
 * 40-tick window, and a second press inside that window sends RequestCancelVoyagePayload. All
 * fields are static and shared by apply, tick, clear and shouldSuppressSneak. While in a voyage, a
 * summary of the ship's riders is logged about every 100 ticks.
 */
package trep.got.client.voyage;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import trep.got.GotMod;
import trep.got.entity.CartEntity;
import trep.got.entity.ShipEntity;
import trep.got.entity.TwoHorseCartEntity;
import trep.got.network.RequestCancelVoyagePayload;
import trep.got.network.VoyageStatePayload;

@Environment(EnvType.CLIENT)
public final class VoyageClientState {
	private static final int CONTROL_LOG_WINDOW_TICKS = 100;
	private static boolean active;
	private static String voyageId = "";
	private static boolean cancelArmed;
	private static int cancelArmExpiresAtTick;
	/**
	 * Sneak state from the previous tick, so holding the key counts as one press rather than one
	 * per tick.
	 */
	private static boolean lastSneakPressed;
	private static int clientTicks;
	private static int nextControlLogTick = CONTROL_LOG_WINDOW_TICKS;

	private VoyageClientState() {
	}

	public static void apply(VoyageStatePayload payload, class_310 client) {
		client.execute(() -> {
			active = payload.active();
			voyageId = payload.active() ? payload.voyageId() : "";
			// A new server state drops any half-finished double press, so an arm from the old
			// voyage cannot trigger a cancel in the new one.
			cancelArmed = false;
			cancelArmExpiresAtTick = 0;
			lastSneakPressed = false;
		});
	}

	public static void tick(class_310 client) {
		clientTicks++;
		// With no player there is nothing to ride, so the press state is reset and the next
		// summary is pushed a full window ahead.
		if (client.field_1724 == null) {
			cancelArmed = false;
			lastSneakPressed = false;
			nextControlLogTick = clientTicks + CONTROL_LOG_WINDOW_TICKS;
			return;
		}

		boolean pressed = client.field_1690.field_1832.method_1434();
		class_1297 vehicle = client.field_1724.method_5854();
		boolean ridingShip = vehicle instanceof ShipEntity;
		boolean ridingLandTravelCart = isLandTravelVehicle(vehicle);
		boolean activeVoyageContext = isActiveVoyageContext(client);
		if (!activeVoyageContext) {
			// Presses on a ship or cart that the client does not count as in a voyage are only
			// logged, never armed.
			if ((ridingShip || ridingLandTravelCart) && pressed && !lastSneakPressed) {
				logVoyageShiftPress(client, vehicle, "inactive_voyage_state");
			}
			if (!pressed) {
				lastSneakPressed = false;
			}
			cancelArmed = false;
			nextControlLogTick = clientTicks + CONTROL_LOG_WINDOW_TICKS;
			return;
		}

		logClientVoyageControl(client);
		if (!pressed) {
			lastSneakPressed = false;
			// An expired window is dropped here only while the key is up; the press branch checks
			// the deadline itself.
			if (cancelArmed && clientTicks > cancelArmExpiresAtTick) {
				cancelArmed = false;
			}
			return;
		}

		// The key is still held from an earlier tick, so this is not a new press.
		if (lastSneakPressed) {
			return;
		}

		lastSneakPressed = true;
		if (ridingShip || ridingLandTravelCart) {
			logVoyageShiftPress(client, vehicle, "shift_pressed");
		}
		// A second shift press within the armed window cancels the voyage.
		if (cancelArmed && clientTicks <= cancelArmExpiresAtTick) {
			cancelArmed = false;
			cancelArmExpiresAtTick = 0;
			GotMod.LOGGER.info(
				"Voyage shift cancel trigger clientTick={} voyageId={} vehicle={} vehicleUuid={} active={} sendingCancelPacket=true",
				clientTicks,
				voyageId,
				vehicle == null ? "null" : vehicle.method_5864(),
				vehicle == null ? "n/a" : vehicle.method_5845(),
				activeVoyageContext
			);
			// Example: armed at tick 500 with expiry 540, a press at tick 540 sends the cancel,
			// while a press at 541 falls through and re-arms until 581.
			ClientPlayNetworking.send(new RequestCancelVoyagePayload());
			return;
		}

		cancelArmed = true;
		cancelArmExpiresAtTick = clientTicks + 40;
		GotMod.LOGGER.info(
			"Voyage shift cancel arm clientTick={} voyageId={} vehicle={} vehicleUuid={} active={} cancelArmed={} expiresAt={}",
			clientTicks,
			voyageId,
			vehicle == null ? "null" : vehicle.method_5864(),
			vehicle == null ? "n/a" : vehicle.method_5845(),
			activeVoyageContext,
			cancelArmed,
			cancelArmExpiresAtTick
		);
		// Sends the player a prompt worded as a ride for carts and a voyage for ships.
		client.field_1724.method_7353(
			class_2561.method_43470(ridingLandTravelCart ? "Shift again to Cancel Ride" : "Shift again to Cancel Voyage").method_27692(class_124.field_1061),
			true
		);
	}

	private static boolean isActiveVoyageContext(class_310 client) {
		if (client == null || client.field_1724 == null) {
			return false;
		}
		class_1297 vehicle = client.field_1724.method_5854();
		if (vehicle instanceof ShipEntity ship) {
			// A ship in voyage mode counts even when no active state has been received, while
			// carts rely only on that state.
			return active || ship.isVoyageMode();
		}
		if (isLandTravelVehicle(vehicle)) {
			return active;
		}
		return false;
	}

	private static boolean isLandTravelVehicle(class_1297 vehicle) {
		return vehicle instanceof CartEntity
			|| vehicle instanceof TwoHorseCartEntity;
	}

	private static void logVoyageShiftPress(class_310 client, class_1297 vehicle, String reason) {
		GotMod.LOGGER.info(
			"Voyage shift press clientTick={} reason={} voyageId={} vehicle={} vehicleUuid={} shipVoyageMode={} cancelArmed={} cancelExpiresAt={} playerVehicle={} playerPos={}",
			clientTicks,
			reason,
			voyageId,
			vehicle == null ? "null" : vehicle.method_5864(),
			vehicle == null ? "n/a" : vehicle.method_5845(),
			vehicle instanceof ShipEntity ship && ship.isVoyageMode(),
			cancelArmed,
			cancelArmExpiresAtTick,
			client.field_1724 == null || client.field_1724.method_5854() == null ? "null" : client.field_1724.method_5854().method_5864(),
			client.field_1724 == null ? "n/a" : client.field_1724.method_19538()
		);
	}

	private static void logClientVoyageControl(class_310 client) {
		if (clientTicks < nextControlLogTick || client.field_1724 == null) {
			return;
		}
		// The next summary is scheduled before logging, so the branch without a ship also waits a
		// full window.
		nextControlLogTick = clientTicks + CONTROL_LOG_WINDOW_TICKS;
		class_1297 vehicle = client.field_1724.method_5854();
		if (!(vehicle instanceof ShipEntity ship)) {
			GotMod.LOGGER.info(
				"Voyage client summary windowTicks={} reason=no_ship_vehicle voyageId={} playerVehicle={}",
				CONTROL_LOG_WINDOW_TICKS,
				voyageId,
				vehicle == null ? "n/a" : vehicle.method_5864()
			);
			return;
		}
		class_1297 firstPassenger = ship.method_31483();
		class_1297 controller = ship.method_5642();
		List<String> passengers = new ArrayList<>();
		for (class_1297 passenger : ship.method_5685()) {
			passengers.add(String.valueOf(passenger.method_5864()) + ":" + passenger.method_5845());
		}
		GotMod.LOGGER.info(
			"Voyage client summary windowTicks={} voyageId={} firstPassenger={} firstPassengerUuid={} controller={} controllerUuid={} passengers={} playerPos={}",
			CONTROL_LOG_WINDOW_TICKS,
			voyageId,
			firstPassenger == null ? "null" : firstPassenger.method_5864(),
			firstPassenger == null ? "n/a" : firstPassenger.method_5845(),
			controller == null ? "null" : controller.method_5864(),
			controller == null ? "n/a" : controller.method_5845(),
			passengers,
			client.field_1724.method_19538()
		);
	}

	public static void clear() {
		active = false;
		voyageId = "";
		cancelArmed = false;
		cancelArmExpiresAtTick = 0;
		lastSneakPressed = false;
		// Pushes the next summary a full window ahead instead of zeroing it, because clientTicks
		// keeps counting across clears.
		nextControlLogTick = clientTicks + CONTROL_LOG_WINDOW_TICKS;
	}

	/**
	 * Uses the same vehicle test as tick, so sneak is suppressed exactly when a press would arm or
	 * cancel.
	 */
	public static boolean shouldSuppressSneak() {
		return isActiveVoyageContext(class_310.method_1551());
	}

	public static boolean isActive() {
		return active;
	}

	public static String getVoyageId() {
		return voyageId;
	}
}
