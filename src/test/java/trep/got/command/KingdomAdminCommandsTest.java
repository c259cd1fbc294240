package trep.got.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_310;
import org.junit.jupiter.api.Test;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.character.PlayerSkinBuilderProfile;
import trep.got.client.screen.KingdomCreationScreen;
import trep.got.kingdom.KingdomsPlay;
import trep.got.kingdom.KingdomsPlay.OtherPlayer;
import trep.got.kingdom.PlayerKingdomDefinition;
import trep.got.kingdom.PlayerKingdomWorldState;
import trep.got.registry.GotCharacters;

class KingdomAdminCommandsTest {
    @Test
    void createOpensTheKingdomScreen() {
        class_310 client = class_310.method_1551();
        client.method_1507(null);
        assertEquals("", KingdomsPlay.host().runLine("kingdom create"));
        assertInstanceOf(KingdomCreationScreen.class, client.field_1755);
        client.method_1507(null);
    }

    @Test
    void disbandResetsPlayersAndRemovesTheKingdom() {
        OtherPlayer robb = KingdomsPlay.other("Robb");
        assertTrue(GotCharacters.assignKingdom(robb, "the_old_gods", "agob:the_north", "stark", "", new String[0], PlayerSkinBuilderProfile.DEFAULT));
        PlayerKingdomWorldState kingdoms = PlayerKingdomWorldState.get(KingdomsPlay.world());
        // A kingdom of a saved world made with /kingdom create (no castle), Robb sworn to it.
        kingdoms.put(new PlayerKingdomDefinition(robb.method_5845(), "agob:king_in_the_north", "King in the North", "agob:the_north", "", "stark"));
        PlayerCharacterProfile character = ((PlayerCharacterHolder) robb).got$getCharacterProfile();
        character.setSelectedKingdomId("agob:king_in_the_north");

        String out = KingdomsPlay.host().runLine("kingdom disband agob:king_in_the_north");
        assertTrue(out.contains("Disbanded King in the North. Reset 1 player(s)"), out);
        assertNull(kingdoms.getByKingdomId("agob:king_in_the_north"));
        assertEquals("agob:the_north", character.getSelectedKingdomId());
        assertTrue(KingdomsPlay.host().runLine("kingdom disband agob:king_in_the_north").contains("Unknown player-created kingdom."));

        kingdoms.put(new PlayerKingdomDefinition(robb.method_5845(), "agob:castle_kingdom", "Castle Kingdom", "agob:the_north", "winterfell", "stark"));
        assertTrue(KingdomsPlay.host().runLine("kingdom disband agob:castle_kingdom").contains("Only kingdoms created through /kingdom create"));
        assertNotNull(kingdoms.getByKingdomId("agob:castle_kingdom"));
        kingdoms.remove("agob:castle_kingdom");
    }
}
