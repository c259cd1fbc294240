package trep.got.client;

import agob.host.Host;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.client.relations.KingdomRelationsClientState;
import trep.got.client.screen.KingdomCreationScreen;
import trep.got.client.screen.MainHubScreen;

import static org.junit.jupiter.api.Assertions.*;
import static trep.got.client.ClientPlay.*;

class KingdomCreationScreenTest {
    @AfterEach
    void close() {
        closeScreen();
    }

    /**
     * /kingdom create opens the screen, whose name takes letters only, up to 15, and is not sent
     * empty; Enter founds the operator's kingdom, which /kingdom disband removes, resetting its
     * players; the client is told each time whether its player is king. Escape goes back to the
     * screen it came from.
     */
    @Test
    void createCommandOpensScreenAndConfirmReachesServer() {
        ensureCharacter();
        // The returned action restores the character and runs in finally.
        Runnable restore = keepCharacter();
        PlayerCharacterProfile character = ((PlayerCharacterHolder) serverPlayer()).got$getCharacterProfile();
        String origin = character.getOriginalSelectedKingdomId();
        try {
            Host.get().runLine("kingdom create");
            assertInstanceOf(KingdomCreationScreen.class, screen());
            render();
            // A digit is refused.
            assertFalse(screen().method_25400('7', 0));
            // Enter on an empty name sends nothing, so the host gets no answer and the screen
            // stays.
            assertEquals("", Host.get().run(() -> assertFalse(screen().method_25404(257, 0, 0))));
            assertInstanceOf(KingdomCreationScreen.class, screen());

            "Abcdefghijklmnopqrstu".chars().forEach(chr -> screen().method_25400((char) chr, 0));
            screen().method_25404(259, 0, 0);
            String answer = Host.get().run(() -> screen().method_25404(257, 0, 0));
            assertNull(screen());
            assertTrue(answer.contains("You founded the kingdom of Abcdefghijklmn."), answer);
            // The new king's client learns at once that it rules, and after the disband, which sends
            // its players back to their origin, that it no longer does.
            assertTrue(KingdomRelationsClientState.isPlayerKing());
            // The kingdom's id is the lower-cased name under the agob namespace.
            answer = Host.get().runLine("kingdom disband agob:abcdefghijklmn");
            assertTrue(answer.contains("Disbanded Abcdefghijklmn. Reset 1 player(s)"), answer);
            assertEquals(origin, character.getSelectedKingdomId());
            assertFalse(KingdomRelationsClientState.isPlayerKing());
            // A second disband finds no such kingdom.
            assertTrue(Host.get().runLine("kingdom disband agob:abcdefghijklmn").contains("Unknown player-created kingdom."));
        } finally {
            restore.run();
        }

        // Opened from the hub, the creation screen returns there on Escape.
        pressKey(74);
        Host.get().runLine("kingdom create");
        pressKey(256);
        assertInstanceOf(MainHubScreen.class, screen());
    }
}
