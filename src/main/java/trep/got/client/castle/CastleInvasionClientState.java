/*
 * Keeps the client's view of a castle invasion in static fields: an active flag, a castle id and
 * an objective line, all filled from a CastleInvasionStatePayload. initialize hooks three things:
 * a world-render pass that outlines matching kingdom NPCs, a HUD pass that draws the objective,
 * and a disconnect handler that resets the fields. Both passes reread the fields every frame and
 * draw nothing while the invasion is inactive.
 */
package trep.got.client.castle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_238;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_761;
import net.minecraft.class_9779;

import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.network.CastleInvasionStatePayload;

@Environment(EnvType.CLIENT)
public final class CastleInvasionClientState {
    /**
     * Kept squared (65536) because it is compared directly with method_5858 against the local
     * player, with no square root taken.
     */
    private static final double RENDER_TRACKING_RANGE_SQ = 256.0 * 256.0;

    private static boolean active;
    private static String castleId = "";
    private static String objectiveText = "";

    private CastleInvasionClientState() {
    }

    public static void initialize() {
        WorldRenderEvents.AFTER_TRANSLUCENT.register(CastleInvasionClientState::render);
        HudRenderCallback.EVENT.register(CastleInvasionClientState::renderHud);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clear());
    }

    public static void apply(CastleInvasionStatePayload payload, class_310 client) {
        // The fields are written inside client.execute, so the update runs as a task of that
        // client rather than on the caller's thread. An inactive payload blanks the id and the
        // text, which makes both render passes return early.
        client.execute(() -> {
            active = payload.active();
            castleId = payload.active() ? payload.castleId() : "";
            objectiveText = payload.active() ? payload.objectiveText() : "";
        });
    }

    public static void clear() {
        active = false;
        castleId = "";
        objectiveText = "";
    }

    public static boolean isActive() {
        return active;
    }

    public static String getCastleId() {
        return castleId;
    }

    private static void render(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        // The loop below dereferences field_1724 and field_1687, so both must be present before
        // anything is drawn.
        if (!active || castleId.isBlank() || client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        class_4587 matrices = context.matrixStack();
        if (matrices == null) {
            return;
        }
        class_4597.class_4598 consumers = client.method_22940().method_23000();
        class_4588 lines = consumers.getBuffer(class_1921.method_23594());

        matrices.method_22903();
        // Offsets by the negated camera position, so the world-space boxes from method_5829 land
        // relative to the camera.
        matrices.method_22904(
                -context.camera().method_19326().field_1352,
                -context.camera().method_19326().field_1351,
                -context.camera().method_19326().field_1350
        );

        for (class_1297 entity : client.field_1687.method_18112()) {
            if (entity.method_5858(client.field_1724) > RENDER_TRACKING_RANGE_SQ) {
                continue;
            }
            // Runs after the range test: only living AbstractKingdomNpcEntity instances whose
            // got$getCastle equals castleId get an outline.
            if (!(entity instanceof AbstractKingdomNpcEntity npc) || !npc.method_5805() || !castleId.equals(npc.got$getCastle())) {
                continue;
            }

            class_238 box = npc.method_5829().method_1009(0.08, 0.1, 0.08);
            class_761.method_22982(matrices, lines, box, 0.95f, 0.15f, 0.15f, 0.95f);
        }

        matrices.method_22909();
        consumers.method_22993();
    }

    private static void renderHud(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        // The objective is hidden while field_1755 is non-null, as well as when there is no text
        // or no world.
        if (!active || objectiveText.isBlank() || client.field_1724 == null || client.field_1687 == null || client.field_1755 != null) {
            return;
        }

        int x = context.method_51421() / 2;
        context.method_25300(client.field_1772, "Objective: " + objectiveText, x, 22, -1);
    }
}
