/*
 * Tracks on the client whether a village raid is active and which village it targets, and outlines
 * the raided village's NPCs in the world. Server payloads update the state through apply, which
 * defers the write to the client thread, and a disconnect clears it. render runs after translucent
 * world rendering and reads the same fields. initialize must be called once to register both
 * hooks.
 */
package trep.got.client.village;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_238;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_761;

import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.network.VillageRaidStatePayload;

@Environment(EnvType.CLIENT)
public final class VillageRaidClientState {
	private static boolean active;
	private static String villageId = "";

	private VillageRaidClientState() {
	}

	public static void initialize() {
		WorldRenderEvents.AFTER_TRANSLUCENT.register(VillageRaidClientState::render);
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clear());
	}

	public static void apply(VillageRaidStatePayload payload, class_310 client) {
		client.execute(() -> {
			active = payload.active();
			// The id is blanked whenever the raid is inactive, so render's blank check alone stops
			// drawing after a raid ends.
			villageId = payload.active() ? payload.villageId() : "";
		});
	}

	public static void clear() {
		active = false;
		villageId = "";
	}

	public static boolean isActive() {
		return active;
	}

	public static String getVillageId() {
		return villageId;
	}

	// Outlines living NPCs of the raided village.
	private static void render(WorldRenderContext context) {
		class_310 client = class_310.method_1551();
		if (!active || villageId.isBlank() || client.field_1687 == null) {
			return;
		}

		class_4587 matrices = context.matrixStack();
		if (matrices == null) {
			return;
		}

		class_4597.class_4598 consumers = client.method_22940().method_23000();
		class_4588 lines = consumers.getBuffer(class_1921.method_23594());

		matrices.method_22903();
		// Offsets by the negated camera position, so boxes given in world coordinates are drawn
		// relative to the camera.
		matrices.method_22904(
			-context.camera().method_19326().field_1352,
			-context.camera().method_19326().field_1351,
			-context.camera().method_19326().field_1350
		);

		for (class_1297 entity : client.field_1687.method_18112()) {
			// An NPC is outlined only when its castle id equals the raided village id.
			// String.equals returns false for a null castle, so NPCs without one are skipped.
			if (!(entity instanceof AbstractKingdomNpcEntity npc) || !npc.method_5805() || !villageId.equals(npc.got$getCastle())) {
				continue;
			}

			class_238 box = npc.method_5829().method_1009(0.08, 0.10, 0.08);
			class_761.method_22982(matrices, lines, box, 0.95f, 0.15f, 0.15f, 0.95f);
		}

		matrices.method_22909();
		consumers.method_22993();
	}
}
