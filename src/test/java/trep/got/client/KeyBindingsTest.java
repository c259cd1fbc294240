/*
 * Checks key bindings on the client. Key 75 opens the kingdom screen, and key 74 opens nothing
 * while the default main mod menu setting is off. Key 82 toggles commander mode, and key 256 also
 * leaves it. close restores the menu setting to on and leaves commander mode.
 */
package trep.got.client;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import trep.got.client.commander.CommanderClientState;
import trep.got.client.screen.KingdomScreen;
import trep.got.client.ui.GotClientUiSettings;

import static org.junit.jupiter.api.Assertions.*;
import static trep.got.client.ClientPlay.*;

class KeyBindingsTest {
    @AfterEach
    void close() {
        closeScreen();
        GotClientUiSettings.setDefaultMainModMenu(client(), true);
        if (CommanderClientState.isActive()) {
            pressKey(256);
        }
    }

    /** K opens the kingdom screen; the hub key does nothing while the default menu is switched off. */
    @Test
    void kingdomKeyOpensKingdomScreenAndHubKeyFollowsTheMenuSetting() {
        ensureCharacter();
        pressKey(75);
        assertInstanceOf(KingdomScreen.class, screen());
        render();
        pressKey(256);
        assertNull(screen());

        GotClientUiSettings.setDefaultMainModMenu(client(), false);
        pressKey(74);
        // With the setting off, the key leaves no screen open.
        assertNull(screen());
    }

    /** R toggles commander mode, whose HUD then draws; Escape leaves it. */
    @Test
    void commanderKeyTogglesCommanderModeAndItsHud() {
        ensureCharacter();
        pressKey(82);
        assertTrue(CommanderClientState.isActive());
        assertNull(screen());
        HudRenderCallback.EVENT.invoker().onHudRender(drawContext(), ignoreFreeze -> 0F);
        // A second press of the same key switches commander mode off, and a third turns it back
        // on.
        pressKey(82);
        assertFalse(CommanderClientState.isActive());
        pressKey(82);
        assertTrue(CommanderClientState.isActive());
        pressKey(256);
        assertFalse(CommanderClientState.isActive());
    }
}
