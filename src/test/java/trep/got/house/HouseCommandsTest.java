/*
 * Tests the house chat commands end to end. Other players join the same server and pick a northern
 * character, and one of them founds a house through the server's create handler. Each command is
 * then typed through KingdomsPlay.run, which returns what the server printed, so every step checks
 * both the reply text and the house record kept in the mod's world. The joined players stay on the
 * server between tests in this class and leave once all have run.
 */
package trep.got.house;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.character.PlayerSkinBuilderProfile;
import trep.got.kingdom.KingdomsPlay;
import trep.got.registry.GotCharacters;
import trep.got.registry.GotQuests;

class HouseCommandsTest {
    @AfterAll
    static void othersLeave() {
        KingdomsPlay.othersLeave();
    }

    /** A player picks a character and founds a house (the server's handlers of those screens). */
    static class_3222 founder(String name, String houseName) {
        // The house is created by calling the GotQuests handler directly instead of sending a
        // payload, so getForOwner finds it as soon as this returns. The sigil gets a single
        // colour.
        class_3222 player = KingdomsPlay.other(name);
        assertTrue(GotCharacters.assignKingdom(player, "the_old_gods", "agob:the_north", "stark", "", new String[0], PlayerSkinBuilderProfile.DEFAULT));
        GotQuests.handleCreatePlayerHouseRequest(player, -1, houseName, new int[]{0xFF0000}, false);
        return player;
    }

    @Test
    void inviteDenyAcceptKickAndLeave() {
        class_3222 ned = founder("Ned", "Winterfell");
        class_3222 bran = KingdomsPlay.other("Bran");
        // Bran picks karstark while Ned's house was founded under stark. Later, a kick leaves Bran
        // on stark, the house's lord house, while leaving puts him back on karstark, his own
        // choice.
        assertTrue(GotCharacters.assignKingdom(bran, "the_old_gods", "agob:the_north", "karstark", "", new String[0], PlayerSkinBuilderProfile.DEFAULT));
        PlayerHouseDefinition house = PlayerHouseService.getForOwner(KingdomsPlay.world(), ned.method_5667());
        PlayerCharacterProfile branCharacter = ((PlayerCharacterHolder) bran).got$getCharacterProfile();

        String out = KingdomsPlay.run(ned, "house invite Bran");
        assertTrue(out.contains("Invited Bran to House Winterfell.") && out.contains("You have been invited by Ned to join the house of Winterfell"), out);
        assertTrue(KingdomsPlay.run(bran, "house deny winterfell").contains("Denied the invite to House Winterfell."));
        // The deny used up the invite, so accepting straight after finds none.
        assertTrue(KingdomsPlay.run(bran, "house accept Winterfell").contains("No active invite found for that house."));

        KingdomsPlay.run(ned, "house invite Bran");
        // House names are matched regardless of case and surrounding spaces: winterfell,
        // Winterfell and " WINTERFELL " all find House Winterfell.
        assertTrue(KingdomsPlay.run(bran, "house accept  WINTERFELL ").contains("You joined House Winterfell."));
        assertTrue(PlayerHouseService.get(KingdomsPlay.world(), house.houseId()).memberUuids().contains(bran.method_5845()));
        // Joining sets Bran's selected option to the house's own id.
        assertEquals(house.houseId(), branCharacter.getSelectedOptionId());

        out = KingdomsPlay.run(ned, "house kick Bran");
        assertTrue(out.contains("Kicked Bran from House Winterfell.") && out.contains("You were removed from House Winterfell."), out);
        assertNull(PlayerHouseService.getForParticipant(KingdomsPlay.world(), bran.method_5667()));
        assertEquals("stark", branCharacter.getSelectedOptionId());
        // A second kick of a player who is no longer a member gets a reply instead of a parse
        // error.
        assertTrue(KingdomsPlay.run(ned, "house kick Bran").contains("Bran is not a member of your house."));

        KingdomsPlay.run(ned, "house invite Bran");
        KingdomsPlay.run(bran, "house accept Winterfell");
        assertTrue(KingdomsPlay.run(bran, "house leave").contains("You left House Winterfell."));
        assertEquals("karstark", branCharacter.getSelectedOptionId());
        assertFalse(PlayerHouseService.get(KingdomsPlay.world(), house.houseId()).memberUuids().contains(bran.method_5845()));
        assertTrue(KingdomsPlay.run(bran, "house leave").contains("You are not part of a custom house."));

        // The owner leaving with no members left ends the house.
        assertTrue(KingdomsPlay.run(ned, "house leave").contains("You left House Winterfell."));
        assertNull(PlayerHouseService.get(KingdomsPlay.world(), house.houseId()));
    }
}
