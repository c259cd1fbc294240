/*
 * Forwards a mounted player's dragon controls to the dragon and to the server on every client
 * tick. While the player's method_5854 result is a DragonEntity, each tick reads jump, the
 * fire-breath key and movement input, passes them to the dragon locally and sends one
 * RequestDragonFlightPayload. A quick double jump sends an extra payload with its first flag set.
 * The tick counter and jump-edge state are static and are cleared on disconnect.
 */
package trep.got.client.dragon;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

import trep.got.client.registry.GotKeyBindings;
import trep.got.entity.DragonEntity;
import trep.got.mixin.client.KeyBindingAccessor;
import trep.got.network.RequestDragonFlightPayload;

@Environment(EnvType.CLIENT)
public final class DragonMountClientController {
    /**
     * Counts every client tick, mounted or not, and serves as the clock for the double-jump
     * window; it restarts at 0 on disconnect.
     */
    private static int clientTicks;
    private static boolean previousJumpPressed;
    private static int lastJumpPressTick = Integer.MIN_VALUE;

    private DragonMountClientController() {
    }

    public static void initialize() {
        ClientTickEvents.END_CLIENT_TICK.register(DragonMountClientController::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
    }

    private static void tick(class_310 client) {
        clientTicks++;
        class_746 player = client.field_1724;
        // Clearing the previous state while not mounted means a jump held at the moment of
        // mounting counts as a fresh press on the first mounted tick.
        if (player == null || !(player.method_5854() instanceof DragonEntity dragon)) {
            previousJumpPressed = false;
            return;
        }
        if (player.method_31549().field_7479) {
            player.method_31549().field_7479 = false;
        }

        boolean jumpPressed = client.field_1690.field_1903.method_1434();
        boolean fireBreathPressed = isHeld(client, GotKeyBindings.DRAGON_DRACARYS);
        float forwardInput = player.field_3913.field_3905;
        float sidewaysInput = player.field_3913.field_3907;

        dragon.setClientMountedFlightInput(jumpPressed, forwardInput, sidewaysInput);
        dragon.setClientLocalFireBreathHeld(fireBreathPressed);

        // A second jump press within 7 ticks sends a flight request.
        if (jumpPressed && !previousJumpPressed) {
            // Integer.MIN_VALUE makes the difference, taken in long, a large positive value, so no
            // earlier press counts; resetting it after a request makes a third press start a new
            // pair.
            if ((long) clientTicks - lastJumpPressTick <= 7) {
                // This payload is sent in addition to the ordinary one below, so a double-jump
                // tick sends two. Presses at ticks 100 and 106 differ by 6 and send it; at ticks
                // 100 and 108, the gap of 8 makes 108 the new first press.
                ClientPlayNetworking.send(new RequestDragonFlightPayload(
                        true,
                        jumpPressed,
                        fireBreathPressed,
                        forwardInput,
                        sidewaysInput
                ));
                lastJumpPressTick = Integer.MIN_VALUE;
            } else {
                lastJumpPressTick = clientTicks;
            }
        }

        // Sent on every mounted tick, whether or not the input changed.
        ClientPlayNetworking.send(new RequestDragonFlightPayload(
                false,
                jumpPressed,
                fireBreathPressed,
                forwardInput,
                sidewaysInput
        ));
        // Updated last, so that the edge test above compares against the previous tick.
        previousJumpPressed = jumpPressed;
    }

    private static void reset() {
        clientTicks = 0;
        previousJumpPressed = false;
        lastJumpPressTick = Integer.MIN_VALUE;
    }

    private static boolean isHeld(class_310 client, class_304 binding) {
        if (binding.method_1415()) {
            return false;
        }

        // The bound key is read through the KeyBindingAccessor mixin and polled directly on the
        // window; GLFW reports 1 for GLFW_PRESS, for keys and for mouse buttons alike.
        class_3675.class_306 boundKey = ((KeyBindingAccessor) binding).agob$getBoundKey();
        long windowHandle = client.method_22683().method_4490();
        return switch (boundKey.method_1442()) {
            case field_1668 -> class_3675.method_15987(windowHandle, boundKey.method_1444());
            case field_1671 -> GLFW.glfwGetKey(windowHandle, boundKey.method_1444()) == 1;
            case field_1672 -> GLFW.glfwGetMouseButton(windowHandle, boundKey.method_1444()) == 1;
        };
    }
}
