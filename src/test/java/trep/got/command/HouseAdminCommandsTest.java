/*
 * Checks the disband command for player houses. Arya cannot found a house by command. She is given
 * a kingdom and origin option, then creates House Needle through the quest request, which selects
 * the house as her option. The host disbands the house, after which it is gone and her character
 * is back on her origin kingdom and option. An unknown id gets its own message. Other players are
 * removed after all tests.
 */
package trep.got.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.character.PlayerSkinBuilderProfile;
import trep.got.house.PlayerHouseDefinition;
import trep.got.house.PlayerHouseService;
import trep.got.kingdom.KingdomsPlay;
import trep.got.registry.GotCharacters;
import trep.got.registry.GotQuests;

class HouseAdminCommandsTest {
    @AfterAll
    static void othersLeave() {
        KingdomsPlay.othersLeave();
    }

    @Test
    void disbandResetsItsPlayersAndRemovesTheHouse() {
        class_3222 arya = KingdomsPlay.other("Arya");
        // Only an operator may found a house by command.
        assertTrue(KingdomsPlay.run(arya, "house create").startsWith("error: "));
        // Joining the north as Stark must succeed, because it sets the origin that disbanding
        // later returns her to.
        assertTrue(GotCharacters.assignKingdom(arya, "the_old_gods", "agob:the_north", "stark", "", new String[0], PlayerSkinBuilderProfile.DEFAULT));
        // Creates the house for Arya, with one colour, through the same request the client would
        // send.
        GotQuests.handleCreatePlayerHouseRequest(arya, -1, "Needle", new int[]{0x00FF00}, false);
        PlayerHouseDefinition house = PlayerHouseService.getForOwner(KingdomsPlay.world(), arya.method_5667());
        PlayerCharacterProfile character = ((PlayerCharacterHolder) arya).got$getCharacterProfile();
        assertEquals(house.houseId(), character.getSelectedOptionId());

        // Run by the host, which is allowed the command that Arya was refused above.
        String out = KingdomsPlay.host().runLine("house disband " + house.houseId());
        // The counts in the message: 0 NPCs removed, and exactly 1 player reset, Arya.
        assertTrue(out.contains("Disbanded House Needle. Removed 0 NPC(s), reset 1 player(s)"), out);
        assertNull(PlayerHouseService.get(KingdomsPlay.world(), house.houseId()));
        // Its players go back to their origin, House Stark, which outlives the disbanded house.
        assertEquals("agob:the_north", character.getSelectedKingdomId());
        assertEquals("stark", character.getSelectedOptionId());
        assertTrue(KingdomsPlay.host().runLine("house disband nowhere").contains("Unknown house id."));
    }
}
