/*
 * Drives the main hub screen through its key and its icons. The hub key toggles the screen. The
 * test then reopens the hub once for each of the four icon screens, works out where each icon sits
 * from the screen size, clicks it and checks which screen opened. Last, it clicks the tailor icon
 * below the row. close() shuts any screen left open.
 */
package trep.got.client;

import agob.host.Host;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import trep.got.client.screen.HouseScreen;
import trep.got.client.screen.JournalScreen;
import trep.got.client.screen.KingdomScreen;
import trep.got.client.screen.MainHubScreen;
import trep.got.client.screen.TailorScreen;
import trep.got.client.screen.WorldMapScreen;

import static org.junit.jupiter.api.Assertions.*;
import static trep.got.client.ClientPlay.*;

class MainHubScreenTest {
    @AfterEach
    void close() {
        closeScreen();
    }

    /** The hub key opens the hub and closes it; each icon opens its screen, the tailor icon asks the server. */
    @Test
    void hubKeyOpensAndClosesHubAndItsIconsOpenTheirScreens() {
        ensureCharacter();
        pressKey(74);
        assertInstanceOf(MainHubScreen.class, screen());
        render();
        pressKey(74);
        assertNull(screen());

        int size = 32;
        Class<?>[] opened = {WorldMapScreen.class, KingdomScreen.class, JournalScreen.class, HouseScreen.class};
        for (int index = 0; index < opened.length; index++) {
            pressKey(74);
            // The row is four 32-pixel icons with three 54-pixel gaps, 4*32+3*54 = 290 wide,
            // centred. On a 400-wide screen it starts at (400-290)/2 = 55, and icon i begins at 55
            // + i*86.
            int startX = (screen().field_22789 - (4 * size + 3 * 54)) / 2;
            int iconY = screen().field_22790 / 2 - size / 2;
            // The +1 puts the click just inside the icon's top-left corner. method_25402 must
            // return true, or the click was not taken.
            assertTrue(screen().method_25402(startX + index * (size + 54) + 1, iconY + 1, 0));
            assertInstanceOf(opened[index], screen());
            render();
            closeScreen();
        }

        pressKey(74);
        int tailorX = (screen().field_22789 - size) / 2 + 1;
        // The tailor icon is centred alone, 48 pixels below the top of the row (size + size/2).
        // With a height of 240 the row's top is 104, so the click lands at y 153.
        int tailorY = screen().field_22790 / 2 - size / 2 + size + size / 2 + 1;
        // Unlike the icon clicks above, this click runs through Host.get().run, because the tailor
        // icon asks the server and the screen is checked only after that.
        Host.get().run(() -> screen().method_25402(tailorX, tailorY, 0));
        assertInstanceOf(TailorScreen.class, screen());
        render();
    }
}
