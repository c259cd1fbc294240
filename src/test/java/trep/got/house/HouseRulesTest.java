/*
 * Tests the rules the house commands enforce, driving each through KingdomsPlay.run and matching
 * the reply text. A player without a house can neither invite nor kick. An owner can't invite or
 * kick themself, or re-invite a member. Leadership passes on when the owner leaves. An invite to a
 * house removed afterward fails once and is then gone.
 */
package trep.got.house;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import trep.got.character.PlayerSkinBuilderProfile;
import trep.got.kingdom.KingdomsPlay;
import trep.got.registry.GotCharacters;

class HouseRulesTest {
    @AfterAll
    static void othersLeave() {
        KingdomsPlay.othersLeave();
    }

    /**
     * Every player here picks the same character, karstark, so only their house membership
     * differs.
     */
    private static class_3222 chosen(String name) {
        class_3222 player = KingdomsPlay.other(name);
        assertTrue(GotCharacters.assignKingdom(player, "the_old_gods", "agob:the_north", "karstark", "", new String[0], PlayerSkinBuilderProfile.DEFAULT));
        return player;
    }

    @Test
    void invitesNeedAHouseAndAnOutsiderAndALeavingLeaderHandsOver() {
        class_3222 lyanna = chosen("Lyanna");
        class_3222 benjen = chosen("Benjen");
        class_3222 aemon = chosen("Aemon");
        assertTrue(KingdomsPlay.run(lyanna, "house invite Benjen").contains("You must found your own house before inviting players."));
        assertTrue(KingdomsPlay.run(lyanna, "house kick Benjen").contains("You must lead your own house to kick members."));

        // KingdomsPlay.other returns the already joined Lyanna by name, so founder founds Mormont
        // for her rather than for a new player.
        HouseCommandsTest.founder("Lyanna", "Mormont");
        PlayerHouseDefinition house = PlayerHouseService.getForOwner(KingdomsPlay.world(), lyanna.method_5667());
        assertTrue(KingdomsPlay.run(lyanna, "house invite Lyanna").contains("You cannot invite yourself to your own house."));
        assertTrue(KingdomsPlay.run(lyanna, "house kick Lyanna").contains("Use another house invite to leave your own house."));
        KingdomsPlay.run(lyanna, "house invite Benjen");
        KingdomsPlay.run(lyanna, "house invite Aemon");
        KingdomsPlay.run(benjen, "house accept Mormont");
        // Aemon accepts by house id instead of name, so either one identifies the invite.
        KingdomsPlay.run(aemon, "house accept " + house.houseId());
        assertEquals(Set.of(benjen.method_5845(), aemon.method_5845()), PlayerHouseService.get(KingdomsPlay.world(), house.houseId()).memberUuids());
        assertTrue(KingdomsPlay.run(lyanna, "house invite Benjen").contains("Benjen is already in your house."));

        // The leader leaves: the member whose name sorts first leads now.
        String out = KingdomsPlay.run(lyanna, "house leave");
        assertTrue(out.contains("You left House Mormont.") && out.contains("You are now the leader of House Mormont."), out);
        PlayerHouseDefinition handedOver = PlayerHouseService.get(KingdomsPlay.world(), house.houseId());
        // Of Benjen and Aemon, Aemon's name sorts first, so he becomes owner and is taken out of
        // the members, leaving only Benjen.
        assertEquals(aemon.method_5845(), handedOver.ownerUuid());
        assertEquals(Set.of(benjen.method_5845()), handedOver.memberUuids());

        // An invite outlives its house only until it is used.
        KingdomsPlay.run(aemon, "house invite Lyanna");
        // The house is removed straight from the world state, not by a command, so Lyanna's
        // pending invite stays. The first accept meets the missing house and uses up the invite,
        // and the second finds no invite at all.
        PlayerHouseWorldState.get(KingdomsPlay.world()).remove(house.houseId());
        assertTrue(KingdomsPlay.run(lyanna, "house accept Mormont").contains("That house no longer exists."));
        assertTrue(KingdomsPlay.run(lyanna, "house accept Mormont").contains("No active invite found for that house."));
        assertNull(PlayerHouseService.getForParticipant(KingdomsPlay.world(), lyanna.method_5667()));
    }
}
