package trep.got.client;

import agob.host.Host;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import trep.got.client.screen.LockpickingScreen;
import trep.got.registry.GotItems;

import static org.junit.jupiter.api.Assertions.*;
import static trep.got.client.ClientPlay.*;

class LockpickingScreenTest {
    private class_2338 door;

    private final class_243 start = serverPlayer().method_19538();

    @AfterEach
    void close() {
        serverPlayer().method_5814(start.field_1352, start.field_1351, start.field_1350);
        closeScreen();
        serverPlayer().setStackInHand(class_1268.field_5808, class_1799.field_8037);
        if (door != null) {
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
        door = banner.method_10069(4, 40, 4);
        world.method_8652(door, class_7923.field_41175.method_10223(class_2960.method_60656("oak_door")).method_9564(), 3);
        player.method_5814(door.method_10263() + 0.5, door.method_10264(), door.method_10260() - 1.5);
        player.setStackInHand(class_1268.field_5808, new class_1799(GotItems.LOCKPICK, 2));

        Host.get().useOnBlock(door, class_1268.field_5808);
        assertInstanceOf(LockpickingScreen.class, screen());
        render();

        String answer = Host.get().run(() -> screen().method_25404(256, 0, 0));
        assertNull(screen());
        assertTrue(answer.contains("The lockpick snapped."), answer);
        assertEquals(1, player.method_6047().method_7947());
    }
}
