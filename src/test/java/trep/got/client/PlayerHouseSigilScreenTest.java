package trep.got.client;

import agob.host.Host;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import trep.got.client.screen.PlayerHouseSigilScreen;
import trep.got.house.PlayerHouseDefinition;
import trep.got.house.PlayerHouseService;
import trep.got.house.PlayerHouseWorldState;

import static org.junit.jupiter.api.Assertions.*;
import static trep.got.client.ClientPlay.*;

class PlayerHouseSigilScreenTest {
    @AfterEach
    void close() {
        closeScreen();
        PlayerHouseDefinition house = houses().getByOwnerUuid(serverPlayer().method_5667().toString());
        if (house != null) {
            Host.get().runLine("house disband " + house.houseId());
        }
    }

    private static PlayerHouseWorldState houses() {
        return PlayerHouseWorldState.get(PlayerHouseService.resolveHouseStateWorld(Host.get().server(), serverPlayer().method_51469()));
    }

    /** /house create opens the sigil screen; confirming a name sends the house to the server. */
    @Test
    void createCommandOpensScreenAndConfirmCreatesHouse() {
        Host.get().runLine("house create");
        assertInstanceOf(PlayerHouseSigilScreen.class, screen());
        render();
        "Tester".chars().forEach(chr -> screen().method_25400((char) chr, 0));
        String answer = Host.get().run(() -> screen().method_25404(257, 0, 0));
        assertNull(screen());
        assertTrue(answer.contains("House Tester has been founded."), answer);
        assertNotNull(houses().getByOwnerUuid(serverPlayer().method_5667().toString()));
    }
}
