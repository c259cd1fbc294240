package trep.got.house;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;
import trep.got.character.PlayerSkinBuilderProfile;
import trep.got.kingdom.KingdomsPlay;
import trep.got.kingdom.KingdomsPlay.OtherPlayer;
import trep.got.registry.GotCharacters;

class HouseRulesTest {
    private static OtherPlayer chosen(String name) {
        OtherPlayer player = KingdomsPlay.other(name);
        assertTrue(GotCharacters.assignKingdom(player, "the_old_gods", "agob:the_north", "karstark", "", new String[0], PlayerSkinBuilderProfile.DEFAULT));
        return player;
    }

    @Test
    void invitesNeedAHouseAndAnOutsiderAndALeavingLeaderHandsOver() {
        OtherPlayer lyanna = chosen("Lyanna");
        OtherPlayer benjen = chosen("Benjen");
        OtherPlayer aemon = chosen("Aemon");
        assertTrue(lyanna.run("house invite Benjen").contains("You must found your own house before inviting players."));
        assertTrue(lyanna.run("house kick Benjen").contains("You must lead your own house to kick members."));

        HouseCommandsTest.founder("Lyanna", "Mormont");
        PlayerHouseDefinition house = PlayerHouseService.getForOwner(KingdomsPlay.world(), lyanna.method_5667());
        assertTrue(lyanna.run("house invite Lyanna").contains("You cannot invite yourself to your own house."));
        assertTrue(lyanna.run("house kick Lyanna").contains("Use another house invite to leave your own house."));
        lyanna.run("house invite Benjen");
        lyanna.run("house invite Aemon");
        benjen.run("house accept Mormont");
        aemon.run("house accept " + house.houseId());
        assertEquals(Set.of(benjen.method_5845(), aemon.method_5845()), PlayerHouseService.get(KingdomsPlay.world(), house.houseId()).memberUuids());
        assertTrue(lyanna.run("house invite Benjen").contains("Benjen is already in your house."));

        // The leader leaves: the member whose name sorts first leads now.
        assertTrue(lyanna.run("house leave").contains("You left House Mormont."));
        PlayerHouseDefinition handedOver = PlayerHouseService.get(KingdomsPlay.world(), house.houseId());
        assertEquals(aemon.method_5845(), handedOver.ownerUuid());
        assertEquals(Set.of(benjen.method_5845()), handedOver.memberUuids());
        assertTrue(aemon.messages.toString().contains("You are now the leader of House Mormont."));

        // An invite outlives its house only until it is used.
        aemon.run("house invite Lyanna");
        PlayerHouseWorldState.get(KingdomsPlay.world()).remove(house.houseId());
        assertTrue(lyanna.run("house accept Mormont").contains("That house no longer exists."));
        assertTrue(lyanna.run("house accept Mormont").contains("No active invite found for that house."));
        assertNull(PlayerHouseService.getForParticipant(KingdomsPlay.world(), lyanna.method_5667()));
    }
}
