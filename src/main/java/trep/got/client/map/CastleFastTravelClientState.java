/*
 * Runs the client side of castle fast travel. start records the player's position and arms a
 * 100-tick warmup; tick counts it down once per call and sends a RequestCastleFastTravelPayload
 * when it reaches zero. Moving away from the recorded spot cancels with a "Cancelled" title, while
 * losing the player or field_1687 clears without a message. A cooldown end time sent by the server
 * blocks start until it passes, and cooldownLabel formats the time left. tick has to be called
 * every client tick for the shown seconds to match real time.
 */
package trep.got.client.map;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

import trep.got.network.FastTravelCooldownPayload;
import trep.got.network.RequestCastleFastTravelPayload;

@Environment(EnvType.CLIENT)
public final class CastleFastTravelClientState {
    /**
     * At 20 ticks per second the title shows 5 at start, then 4 at 80 ticks left, down to 1 at 20;
     * the request goes out on the tick that reaches 0.
     */
    private static final int WARMUP_TICKS = 100;

    private static boolean active;
    private static int ticksRemaining;
    private static String targetCastleId = "";
    private static double startX;
    private static double startY;
    private static double startZ;
    /**
     * Wall-clock end of the cooldown in epoch milliseconds; 0 or any past time means no cooldown.
     */
    private static long cooldownEndsAtEpochMs;

    private CastleFastTravelClientState() {
    }

    public static void start(String castleId) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        // There is no check for an active warmup, so calling start again restarts the warmup for
        // the new castle from the current position.
        if (player == null || castleId == null || castleId.isBlank() || hasCooldown()) {
            return;
        }

        active = true;
        ticksRemaining = WARMUP_TICKS;
        targetCastleId = castleId;
        startX = player.method_23317();
        startY = player.method_23318();
        startZ = player.method_23321();
        client.method_1507(null);
        showCountdownTitle(client, 5);
    }

    public static void applyCooldown(FastTravelCooldownPayload payload, class_310 client) {
        // Negative end times are clamped to 0, which reads as no cooldown.
        client.execute(() -> cooldownEndsAtEpochMs = Math.max(0L, payload.endsAtEpochMs()));
    }

    public static void tick(class_310 client) {
        if (!active) {
            return;
        }
        class_746 player = client.field_1724;
        if (player == null || client.field_1687 == null) {
            clear(client);
            return;
        }
        // Movement is checked before the decrement, so moving on the last tick still cancels
        // instead of sending.
        if (hasMoved(player)) {
            cancel(client);
            return;
        }
        ticksRemaining--;
        if (ticksRemaining <= 0) {
            // clear runs right after sending, so each started warmup sends at most one request.
            ClientPlayNetworking.send(new RequestCastleFastTravelPayload(targetCastleId));
            clear(client);
            return;
        }
        if (ticksRemaining % 20 == 0) {
            showCountdownTitle(client, ticksRemaining / 20);
        }
    }

    /**
     * Unlike cancel, clear shows no message and only calls method_34003 on field_1705 when it is
     * present.
     */
    public static void clear(class_310 client) {
        active = false;
        ticksRemaining = 0;
        targetCastleId = "";
        if (client.field_1705 != null) {
            client.field_1705.method_34003();
        }
    }

    private static boolean hasMoved(class_746 player) {
        // startY is included, so vertical displacement past the 0.003 threshold also counts as
        // moving.
        return player.method_5649(startX, startY, startZ) > 0.003D;
    }

    private static void cancel(class_310 client) {
        active = false;
        ticksRemaining = 0;
        targetCastleId = "";
        if (client.field_1705 != null) {
            client.field_1705.method_34004(class_2561.method_43470("Cancelled").method_27692(class_124.field_1061));
            client.field_1705.method_34002(class_2561.method_43473());
            client.field_1705.method_34001(0, 30, 10);
        }
    }

    private static void showCountdownTitle(class_310 client, int secondsRemaining) {
        if (client.field_1705 == null) {
            return;
        }
        client.field_1705.method_34004(class_2561.method_43470(Integer.toString(secondsRemaining)));
        client.field_1705.method_34002(class_2561.method_43470("Do not move"));
        client.field_1705.method_34001(0, 25, 0);
    }

    public static boolean hasCooldown() {
        return getCooldownRemainingMs() > 0L;
    }

    public static long getCooldownRemainingMs() {
        return Math.max(0L, cooldownEndsAtEpochMs - System.currentTimeMillis());
    }

    public static String cooldownLabel() {
        // Integer division drops partial seconds: with 125,900 ms left this gives 125 s, shown as
        // "2:05". Minutes are neither padded nor capped, so 3,600 s shows "60:00".
        long totalSeconds = getCooldownRemainingMs() / 1000L;
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return minutes + ":" + String.format(Locale.ROOT, "%02d", seconds);
    }
}
