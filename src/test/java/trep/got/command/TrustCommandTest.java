/*
 * Checks the trust command of a player settlement. Davos is refused while he owns none. Then a
 * claim is checked and created at a tent spot under him. Trusting himself, trusting Stannis,
 * trusting Stannis again, removing him and removing him again each give their own message. The
 * claim's member list is checked after the add and after the removal, and the claim is removed in
 * finally.
 */
package trep.got.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_2338;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import trep.got.castle.CastleInstance;
import trep.got.kingdom.KingdomsPlay;
import trep.got.registry.GotCastles;

class TrustCommandTest {
    @AfterAll
    static void othersLeave() {
        KingdomsPlay.othersLeave();
    }

    @Test
    void aFounderTrustsAndUntrustsAPlayer() {
        class_3222 davos = KingdomsPlay.other("Davos");
        class_3222 stannis = KingdomsPlay.other("Stannis");
        assertTrue(KingdomsPlay.run(davos, "trust Stannis").contains("You do not own a player settlement."));

        // Far from the 39000 band the entity tests use, so this claim does not overlap their
        // entities or castles.
        class_2338 tent = new class_2338(33000, 70, -33000);
        // Davos stands centred one block above the tent and half a block off it, where the claim
        // check can pass.
        davos.method_5814(33000.5, 71, -32999.5);
        // The check must pass first, or the creation below would leave findClaimAt with nothing to
        // return.
        assertTrue(GotCastles.canCreatePlayerSettlementClaim(KingdomsPlay.world(), davos, tent));
        GotCastles.createPlayerSettlementClaim(KingdomsPlay.world(), davos, tent);
        CastleInstance settlement = GotCastles.getWorldState(KingdomsPlay.world()).findClaimAt(tent);
        try {
            assertTrue(KingdomsPlay.run(davos, "trust Davos").contains("You already own this settlement."));
            String out = KingdomsPlay.run(davos, "trust Stannis");
            // Both messages come back from one run: the founder's confirmation and the note
            // Stannis receives.
            assertTrue(out.contains("Trusted Stannis in this settlement.") && out.contains("Davos trusted you to build in their settlement."), out);
            assertTrue(settlement.getMemberUuids().contains(stannis.method_5667()));
            assertTrue(KingdomsPlay.run(davos, "trust Stannis").contains("Stannis is already trusted here."));

            assertTrue(KingdomsPlay.run(davos, "trust remove Stannis").contains("Removed Stannis from this settlement's trust list."));
            assertFalse(settlement.getMemberUuids().contains(stannis.method_5667()));
            assertTrue(KingdomsPlay.run(davos, "trust remove Stannis").contains("Stannis is not trusted here."));
        } finally {
            // Removed by id in finally, so a failed assertion does not leave the claim in the
            // world.
            GotCastles.getWorldState(KingdomsPlay.world()).remove(settlement.getId());
        }
    }
}
