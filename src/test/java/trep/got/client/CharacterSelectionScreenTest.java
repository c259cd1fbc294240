/*
 * Checks that a client whose player has no character is held on the selection screen. Clearing the
 * three ids on the server profile and resending the selection state sets the client's
 * requiresSelection flag. Each tick then reopens the screen after it is closed, until
 * ensureCharacter's choice is accepted and echoed back. close runs ensureCharacter so that later
 * tests do not start on this screen.
 */
package trep.got.client;

import agob.host.Host;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.client.character.CharacterSelectionClientState;
import trep.got.client.screen.CharacterSelectionScreen;
import trep.got.registry.GotCharacterOptions;
import trep.got.registry.GotCharacters;

import static org.junit.jupiter.api.Assertions.*;
import static trep.got.client.ClientPlay.*;

class CharacterSelectionScreenTest {
    @AfterEach
    void close() {
        ensureCharacter();
    }

    /** A player without a character is held on the selection screen until the server accepts one. */
    @Test
    void selectionScreenIsForcedUntilTheServerAcceptsACharacter() {
        PlayerCharacterProfile profile = ((PlayerCharacterHolder) serverPlayer()).got$getCharacterProfile();
        profile.setSelectedReligionId("");
        profile.setSelectedKingdomId("");
        profile.setSelectedOptionId("");
        Host.get().run(() -> GotCharacters.sendCharacterSelectionState(serverPlayer()));
        assertTrue(CharacterSelectionClientState.requiresSelection());

        Host.get().tick();
        assertInstanceOf(CharacterSelectionScreen.class, screen());
        render();
        closeScreen();
        Host.get().tick();
        // Closing the screen by hand does not release the player: one tick puts the selection
        // screen back.
        assertInstanceOf(CharacterSelectionScreen.class, screen());

        // The choice reaches the server, and the server's state comes back to the client.
        ensureCharacter();
        assertFalse(CharacterSelectionClientState.requiresSelection());
        assertTrue(profile.hasSelection());
        // ensureCharacter always chooses the first primary option, so that is the id the client
        // must hold once the server answers.
        assertEquals(GotCharacterOptions.getPrimaryOptions().get(0).id(), CharacterSelectionClientState.getSelectedOptionId());
        Host.get().tick();
        assertNull(screen());
    }
}
