/*
 * Tests kingdom diplomacy requests from the player. Only a ruling king may act. A player-founded
 * kingdom wages war as the kingdom it grew from. Declaring war twice and making peace without a
 * war are refused. Peace proposals succeed by chance, with a cooldown after each refusal. The test
 * defines a kingdom ruled by the player and removes it in finally. Each step checks both the
 * server war state and KingdomRelationsClientState.
 */
package trep.got.relations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.client.relations.KingdomRelationsClientState;
import trep.got.relations.KingdomRelationsWorldState;
import trep.got.kingdom.KingdomsPlay;
import trep.got.kingdom.PlayerKingdomDefinition;
import trep.got.kingdom.PlayerKingdomWorldState;
import trep.got.network.RequestKingdomDiplomacyPayload;
import trep.got.registry.GotCastles;

class KingdomDiplomacyTest {
    /**
     * Returns the text produced by sending a diplomacy payload as the player; peace true proposes
     * peace, false declares war.
     */
    private static String send(String kingdomId, boolean peace) {
        return KingdomsPlay.host().run(() -> KingdomsPlay.send(new RequestKingdomDiplomacyPayload(kingdomId, peace)));
    }

    @Test
    void aKingDeclaresWarAndMakesPeace() {
        class_3222 player = KingdomsPlay.chosenPlayer();
        PlayerKingdomWorldState kingdoms = PlayerKingdomWorldState.get(KingdomsPlay.world());
        // Before the player rules any kingdom, the request is refused.
        assertTrue(send("agob:the_reach", false).contains("Only a ruling king can direct kingdom diplomacy."));

        // Defines The Trident, ruled by the player and grown from the riverlands, which makes the
        // player a ruling king.
        kingdoms.put(new PlayerKingdomDefinition(player.method_5845(), "agob:the_trident", "The Trident", "agob:the_riverlands", "", "tully"));
        try {
            // A founded kingdom wages its wars as the kingdom it grew from.
            String crown = GotCastles.playerRuledKingdomId(KingdomsPlay.world(), player);
            assertEquals("agob:the_riverlands", crown);
            // Peace cannot be proposed while no war exists.
            assertTrue(send("agob:the_reach", true).contains("Your kingdom is not at war with that kingdom."));
            String war = send("agob:the_reach", false);
            assertTrue(war.contains("War has been declared on "), war);
            assertTrue(KingdomWarService.isAtWar(KingdomsPlay.world(), crown, "agob:the_reach"));
            assertTrue(KingdomRelationsClientState.isAtWar(crown, "agob:the_reach"));
            // A second declaration against the same kingdom is refused.
            assertTrue(send("agob:the_reach", false).contains("Your kingdom is already at war with that kingdom."));

            // Each proposal is a coin toss; a refusal makes the pair wait before the next one.
            // 20 tosses all fail less than once in a million runs.
            KingdomRelationsWorldState relations = KingdomRelationsWorldState.get(KingdomsPlay.world());
            // Stops as soon as peace is made; twenty refusals in a row have a chance of (1/2)^20,
            // about 1 in 1,048,576.
            for (int i = 0; i < 20 && KingdomWarService.isAtWar(KingdomsPlay.world(), crown, "agob:the_reach"); i++) {
                String out = send("agob:the_reach", true);
                if (out.contains("Peace was rejected. Try again in 5 minutes.")) {
                    // Right after a refusal, a new proposal is blocked by the cooldown.
                    assertTrue(send("agob:the_reach", true).contains("Peace negotiations are still cooling down."));
                    // Zeroing the pair's cooldown end lets the next loop pass propose again at
                    // once instead of waiting five minutes.
                    relations.setDiplomacyCooldownEndsAtTick(crown, "agob:the_reach", 0L);
                } else {
                    assertTrue(out.contains("Peace was accepted by "), out);
                }
            }
            assertFalse(KingdomWarService.isAtWar(KingdomsPlay.world(), crown, "agob:the_reach"));
            assertFalse(KingdomRelationsClientState.isAtWar(crown, "agob:the_reach"));
        } finally {
            // Removing the definition ends the player's rule for later tests.
            kingdoms.remove("agob:the_trident");
        }
    }
}
