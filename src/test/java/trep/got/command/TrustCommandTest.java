package trep.got.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;
import trep.got.castle.CastleInstance;
import trep.got.kingdom.KingdomsPlay;
import trep.got.kingdom.KingdomsPlay.OtherPlayer;
import trep.got.registry.GotCastles;

class TrustCommandTest {
    @Test
    void aFounderTrustsAndUntrustsAPlayer() {
        OtherPlayer davos = KingdomsPlay.other("Davos");
        OtherPlayer stannis = KingdomsPlay.other("Stannis");
        assertTrue(davos.run("trust Stannis").contains("You do not own a player settlement."));

        class_2338 tent = new class_2338(33000, 70, -33000);
        davos.method_5814(33000.5, 71, -32999.5);
        assertTrue(GotCastles.canCreatePlayerSettlementClaim(KingdomsPlay.world(), davos, tent));
        GotCastles.createPlayerSettlementClaim(KingdomsPlay.world(), davos, tent);
        CastleInstance settlement = GotCastles.getWorldState(KingdomsPlay.world()).findClaimAt(tent);
        try {
            assertTrue(davos.run("trust Davos").contains("You already own this settlement."));
            assertTrue(davos.run("trust Stannis").contains("Trusted Stannis in this settlement."));
            assertTrue(stannis.messages.toString().contains("Davos trusted you to build in their settlement."));
            assertTrue(settlement.getMemberUuids().contains(stannis.method_5667()));
            assertTrue(davos.run("trust Stannis").contains("Stannis is already trusted here."));

            assertTrue(davos.run("trust remove Stannis").contains("Removed Stannis from this settlement's trust list."));
            assertFalse(settlement.getMemberUuids().contains(stannis.method_5667()));
            assertTrue(davos.run("trust remove Stannis").contains("Stannis is not trusted here."));
        } finally {
            GotCastles.getWorldState(KingdomsPlay.world()).remove(settlement.getId());
        }
    }
}
