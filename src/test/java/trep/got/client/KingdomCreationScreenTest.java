package trep.got.client;

import agob.host.Host;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import trep.got.client.relations.KingdomRelationsClientState;
import trep.got.client.screen.KingdomCreationScreen;

import static org.junit.jupiter.api.Assertions.*;
import static trep.got.client.ClientPlay.*;

class KingdomCreationScreenTest {
    @AfterEach
    void close() {
        closeScreen();
    }

    /**
     * /kingdom create opens the screen; Enter founds the operator's kingdom, which /kingdom disband
     * removes; the client is told each time whether its player is king.
     */
    @Test
    void createCommandOpensScreenAndConfirmReachesServer() {
        Runnable restore = keepCharacter();
        Host.get().runLine("kingdom create");
        assertInstanceOf(KingdomCreationScreen.class, screen());
        render();
        "Testmark".chars().forEach(chr -> screen().method_25400((char) chr, 0));
        String answer = Host.get().run(() -> screen().method_25404(257, 0, 0));
        assertNull(screen());
        assertTrue(answer.contains("You founded the kingdom of Testmark."), answer);
        // The new king's client learns at once that it rules, and after the disband that it no longer does.
        assertTrue(KingdomRelationsClientState.isPlayerKing());
        assertTrue(Host.get().runLine("kingdom disband agob:testmark").contains("Disbanded Testmark."));
        assertFalse(KingdomRelationsClientState.isPlayerKing());
        restore.run();
    }
}
