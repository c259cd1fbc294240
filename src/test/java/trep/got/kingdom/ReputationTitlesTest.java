/*
 * Checks reputation titles through the game's own command and request: experience added by command
 * raises a peasant to soldier, a full soldier bar waits for the knighthood ceremony, and removing
 * experience leaves the title in place. A second test checks that the biome path lookup maps two
 * biome names to their kingdoms.
 */
package trep.got.kingdom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.client.character.CharacterSelectionClientState;
import trep.got.network.RequestKnighthoodPayload;
import trep.got.registry.GotKingdoms;

class ReputationTitlesTest {
    @Test
    void experienceRaisesThePeasantToSoldierAndTheCeremonyKnightsHim() {
        class_3222 player = KingdomsPlay.chosenPlayer();
        ReputationProfile profile = ((PlayerReputationHolder) player).got$getReputationProfile();
        // Copies the profile through an NBT round trip, so the finally block can restore the
        // player's title and experience whatever the test changes.
        ReputationProfile before = ReputationProfile.fromNbt(profile.toNbt());
        try {
            profile.setExactTitle(ReputationTitle.PEASANT);
            profile.setExperience(0);
            String name = player.method_5820();
            // Adds exactly the soldier title's total requirement, so the profile lands on SOLDIER,
            // and the client state must show it too.
            int toSoldier = ReputationTitle.SOLDIER.totalExperienceRequired();
            String out = KingdomsPlay.host().runLine("reputation exp add " + name + " " + toSoldier);
            assertEquals(ReputationTitle.SOLDIER, profile.getTitle());
            assertEquals(ReputationTitle.SOLDIER, CharacterSelectionClientState.getReputationTitle());
            assertTrue(out.contains("Added " + toSoldier + " reputation exp to " + name), out);

            String kingdom = ((trep.got.character.PlayerCharacterHolder) player).got$getCharacterProfile().getSelectedKingdomId();
            assertFalse(ReputationExperienceService.isKnighthoodAvailable(profile, kingdom));
            // Fills the soldier's bar to the next title; the title stays SOLDIER and knighthood
            // only becomes available.
            KingdomsPlay.host().runLine("reputation exp add " + name + " " + ReputationTitle.SOLDIER.getExperienceToNextTitle());
            // A soldier with a full bar waits for the ceremony instead of moving on.
            assertEquals(ReputationTitle.SOLDIER, profile.getTitle());
            assertTrue(ReputationExperienceService.isKnighthoodAvailable(profile, kingdom));

            // After the ceremony request, the server profile and the client copy both record it,
            // and knighthood is no longer on offer.
            KingdomsPlay.send(new RequestKnighthoodPayload(-1));
            assertTrue(profile.hasKnighthoodCeremonyCompleted());
            assertTrue(CharacterSelectionClientState.getReputationProfile().hasKnighthoodCeremonyCompleted());
            assertFalse(ReputationExperienceService.isKnighthoodAvailable(profile, kingdom));

            // Removes far more than the profile holds; experience must end at 0, not below it, and
            // the title must stay SOLDIER.
            KingdomsPlay.host().runLine("reputation exp remove " + name + " 100000");
            // Losing experience never takes a title away.
            assertEquals(0, profile.getExperience());
            assertEquals(ReputationTitle.SOLDIER, profile.getTitle());
        } finally {
            profile.copyFrom(before);
        }
    }

    /** The always-winter biomes are the wildlings' land, not the North's. */
    @Test
    void theAlwaysWinterBiomesBelongToTheWildlings() {
        assertEquals(GotKingdoms.WILDLING, GotKingdoms.byBiomePath("always_winter_forest"));
        assertEquals(GotKingdoms.THE_NORTH, GotKingdoms.byBiomePath("the_north_wolfswood"));
    }
}
