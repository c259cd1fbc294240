package trep.got.house;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.character.PlayerSkinBuilderProfile;
import trep.got.kingdom.KingdomsPlay;
import trep.got.kingdom.KingdomsPlay.OtherPlayer;
import trep.got.registry.GotCharacters;
import trep.got.registry.GotQuests;

class HouseCommandsTest {
    /** A player picks a character and founds a house (the server's handlers of those screens). */
    static OtherPlayer founder(String name, String houseName) {
        OtherPlayer player = KingdomsPlay.other(name);
        assertTrue(GotCharacters.assignKingdom(player, "the_old_gods", "agob:the_north", "stark", "", new String[0], PlayerSkinBuilderProfile.DEFAULT));
        GotQuests.handleCreatePlayerHouseRequest(player, -1, houseName, new int[]{0xFF0000}, false);
        return player;
    }

    @Test
    void inviteDenyAcceptKickAndLeave() {
        OtherPlayer ned = founder("Ned", "Winterfell");
        OtherPlayer bran = KingdomsPlay.other("Bran");
        assertTrue(GotCharacters.assignKingdom(bran, "the_old_gods", "agob:the_north", "karstark", "", new String[0], PlayerSkinBuilderProfile.DEFAULT));
        PlayerHouseDefinition house = PlayerHouseService.getForOwner(KingdomsPlay.world(), ned.method_5667());
        PlayerCharacterProfile branCharacter = ((PlayerCharacterHolder) bran).got$getCharacterProfile();

        assertTrue(ned.run("house invite Bran").contains("Invited Bran to House Winterfell."));
        assertTrue(bran.messages.toString().contains("You have been invited by Ned to join the house of Winterfell"));
        assertTrue(bran.run("house deny winterfell").contains("Denied the invite to House Winterfell."));
        assertTrue(bran.run("house accept Winterfell").contains("No active invite found for that house."));

        ned.run("house invite Bran");
        assertTrue(bran.run("house accept  WINTERFELL ").contains("You joined House Winterfell."));
        assertTrue(PlayerHouseService.get(KingdomsPlay.world(), house.houseId()).memberUuids().contains(bran.method_5845()));
        assertEquals(house.houseId(), branCharacter.getSelectedOptionId());

        assertTrue(ned.run("house kick Bran").contains("Kicked Bran from House Winterfell."));
        assertTrue(bran.messages.toString().contains("You were removed from House Winterfell."));
        assertNull(PlayerHouseService.getForParticipant(KingdomsPlay.world(), bran.method_5667()));
        assertEquals("stark", branCharacter.getSelectedOptionId());
        assertTrue(ned.run("house kick Bran").contains("Bran is not a member of your house."));

        ned.run("house invite Bran");
        bran.run("house accept Winterfell");
        assertTrue(bran.run("house leave").contains("You left House Winterfell."));
        assertEquals("karstark", branCharacter.getSelectedOptionId());
        assertFalse(PlayerHouseService.get(KingdomsPlay.world(), house.houseId()).memberUuids().contains(bran.method_5845()));
        assertTrue(bran.run("house leave").contains("You are not part of a custom house."));

        // The owner leaving with no members left ends the house.
        assertTrue(ned.run("house leave").contains("You left House Winterfell."));
        assertNull(PlayerHouseService.get(KingdomsPlay.world(), house.houseId()));
    }
}
