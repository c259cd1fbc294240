/*
 * Tests the lockpicking screen inside a castle claim. Each test readies the winterfell castle,
 * puts an oak door above its banner, places the player in front of it with two lockpicks and uses
 * the pick on the door. One test gives up with Escape and checks that a pick snapped. The other
 * holds the down key and follows the drawn pick from frame to frame. close() undoes the position,
 * screen, hand and door after every test.
 */
package trep.got.client;

import agob.host.Host;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_309;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_7923;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import trep.got.client.screen.LockpickingScreen;
import trep.got.registry.GotItems;

import static org.junit.jupiter.api.Assertions.*;
import static trep.got.client.ClientPlay.*;

class LockpickingScreenTest {
    /**
     * Set only once a test has placed its door, so close() clears it to air only when there is a
     * door to clear; it stays null if a test fails before that.
     */
    private class_2338 door;

    /**
     * Read when the instance is built, and JUnit builds one instance per test method by default,
     * so close() puts the player back where that test started.
     */
    private final class_243 start = serverPlayer().method_19538();

    @AfterEach
    void close() {
        serverPlayer().method_5814(start.field_1352, start.field_1351, start.field_1350);
        closeScreen();
        serverPlayer().setStackInHand(class_1268.field_5808, class_1799.field_8037);
        if (door != null) {
            // Swaps the door for the block that EntityJobs.floor uses to fill the space above its
            // stone, so no door is left behind after the test.
            serverPlayer().method_51469().method_8652(door, class_2246.field_10124.method_9564(), 3);
        }
    }

    /** Using a lockpick on a locked door in a castle's claim opens the lockpicking screen; giving up snaps the pick. */
    @Test
    void lockpickOnAClaimedDoorOpensTheScreenAndEscapeSnapsThePick() {
        ensureCharacter();
        class_2338 banner = CastleAndVillageScreensTest.readyCastle("winterfell").getBannerPos();
        class_3222 player = serverPlayer();
        class_3218 world = player.method_51469();
        // The door goes 4 blocks east, 40 blocks up and 4 blocks south of the banner, which still
        // counts as the castle's claim.
        door = banner.method_10069(4, 40, 4);
        world.method_8652(door, class_7923.field_41175.method_10223(class_2960.method_60656("oak_door")).method_9564(), 3);
        // The player is centred on the door's x and stands 1.5 blocks towards negative z, right in
        // front of it, so the use reaches the door.
        player.method_5814(door.method_10263() + 0.5, door.method_10264(), door.method_10260() - 1.5);
        // Two picks, so the snap that comes from giving up leaves a count of exactly 1 to check.
        player.setStackInHand(class_1268.field_5808, new class_1799(GotItems.LOCKPICK, 2));

        Host.get().useOnBlock(door, class_1268.field_5808);
        assertInstanceOf(LockpickingScreen.class, screen());
        render();

        // Host.run gives back the text produced while the lambda runs, which is where the snap
        // message is found; 256 is GLFW's Escape key code.
        String answer = Host.get().run(() -> screen().method_25404(256, 0, 0));
        assertNull(screen());
        assertTrue(answer.contains("The lockpick snapped."), answer);
        assertEquals(1, player.method_6047().method_7947());
    }

    /** With the mouse at rest, holding the down key steers the pick further down frame after frame. */
    @Test
    void holdingTheDownKeySteersThePick() {
        ensureCharacter();
        class_2338 banner = CastleAndVillageScreensTest.readyCastle("winterfell").getBannerPos();
        door = banner.method_10069(4, 40, 4);
        serverPlayer().method_51469().method_8652(door, class_7923.field_41175.method_10223(class_2960.method_60656("oak_door")).method_9564(), 3);
        serverPlayer().method_5814(door.method_10263() + 0.5, door.method_10264(), door.method_10260() - 1.5);
        serverPlayer().setStackInHand(class_1268.field_5808, new class_1799(GotItems.LOCKPICK, 2));
        Host.get().useOnBlock(door, class_1268.field_5808);
        assertInstanceOf(LockpickingScreen.class, screen());

        class_309 keyboard = new class_309(client());
        // The arguments are window, key, scancode, action and modifiers: 264 is GLFW's Down key
        // and action 1 presses it, so it stays held through the ticks below.
        Host.get().run(() -> keyboard.method_1466(0L, 264, 0, 1, 0));
        // Thirteen samples are taken, one before each tick. The check compares sample 12 with
        // sample 6, six ticks apart, so the first frames, while the pick may still be settling,
        // have no bearing on the result.
        int[] pickY = new int[13];
        for (int tick = 0; tick < pickY.length; tick++) {
            pickY[tick] = drawnPickY();
            Host.get().tick();
        }
        // Action 0 lets go of the key, so it is not still held when the next test or close() runs.
        Host.get().run(() -> keyboard.method_1466(0L, 264, 0, 0, 0));
        assertTrue(pickY[12] > pickY[6], pickY[6] + " then " + pickY[12]);
    }

    /** Draws a frame with the mouse at rest in the corner; gives back the y the pick (its 32 by 6 sprite at 144,30) is drawn at. */
    private static int drawnPickY() {
        int[] pickY = {Integer.MIN_VALUE};
        // Overrides the sprite draw to record the call's y instead of drawing. Only the call with
        // source u 144, v 30 and region width 32 counts; if that call never comes, the result
        // stays Integer.MIN_VALUE.
        class_332 context = new class_332(client(), client().method_22940().method_23000()) {
            @Override
            public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
                if (u == 144F && v == 30F && regionWidth == 32) {
                    pickY[0] = y;
                }
            }
        };
        // Mouse at 0,0 and partial tick 0, so only the held key can be what moves the pick between
        // frames.
        screen().method_25394(context, 0, 0, 0F);
        return pickY[0];
    }
}
