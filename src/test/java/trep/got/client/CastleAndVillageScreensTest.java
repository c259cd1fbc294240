/*
 * Checks that screens opened by the server appear on the client, and that claim outlines synced by
 * the server can be looked up there. readyCastle is shared with ClientRulesTest and
 * HudOverlaysTest. It asks for priority generation of a castle, then ticks the host until the
 * castle is ready for travel and returns its instance. Each test ends with the screen closed.
 */
package trep.got.client;

import agob.host.Host;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3218;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import trep.got.castle.CastleInstance;
import trep.got.client.claim.ClaimOutlineClientState;
import trep.got.client.screen.CastleScreen;
import trep.got.client.screen.VillageScreen;
import trep.got.network.RequestCastleScreenPayload;
import trep.got.registry.GotCastles;
import trep.got.registry.GotVillages;
import trep.got.village.VillageInstance;
import trep.got.village.VillageWorldState;

import static org.junit.jupiter.api.Assertions.*;
import static trep.got.client.ClientPlay.*;

class CastleAndVillageScreensTest {
    @AfterEach
    void close() {
        closeScreen();
    }

    /** Asking for a castle's screen (as the world map does) shows it; a village of the castle shows its screen too. */
    @Test
    void castleAndVillageScreensOpenFromTheServer() {
        ensureCharacter();
        CastleInstance castle = readyCastle("winterfell");
        // The request is sent inside Host.get().run, like the server-side call below, and the
        // screen is checked as soon as run returns.
        Host.get().run(() -> ClientPlayNetworking.send(new RequestCastleScreenPayload(castle.getId())));
        assertInstanceOf(CastleScreen.class, screen());
        render();
        // Key 256, the Escape key pressed across these tests, must close the castle screen.
        pressKey(256);
        assertNull(screen());

        class_3218 world = serverPlayer().method_51469();
        // This takes the first village in the world state, so at least one must exist once the
        // castle is ready; an empty set throws from next().
        VillageInstance village = VillageWorldState.get(world).getAll().iterator().next();
        Host.get().run(() -> GotVillages.openVillageScreen(serverPlayer(), village.getId()));
        assertInstanceOf(VillageScreen.class, screen());
        render();
    }

    /** The server's claim outlines reach the client, which finds the claim at the castle. */
    @Test
    void claimOutlinesReachTheClient() {
        CastleInstance castle = readyCastle("winterfell");
        class_3218 world = serverPlayer().method_51469();
        Host.get().run(() -> GotCastles.syncExternalClaimOutlines(world));
        assertNotNull(ClaimOutlineClientState.getClaimById(castle.getId()));
        // The castle's banner position must fall inside its own claim, so the lookup there returns
        // the castle's id.
        assertEquals(castle.getId(), ClaimOutlineClientState.getClaimAt(castle.getBannerPos()).id());
    }

    static CastleInstance readyCastle(String castleId) {
        class_3218 world = serverPlayer().method_51469();
        // A refused generation request fails at once, with the castle id as the message.
        assertTrue(GotCastles.requestPriorityCastleGeneration(world, castleId), castleId);
        // The host is ticked at most 40 times, stopping early once the castle is travel ready. If
        // it is still not ready, the next assertion fails with "winterfell ready".
        for (int i = 0; i < 40 && !GotCastles.isCastleTravelReady(world, castleId); i++) {
            Host.get().tick();
        }
        assertTrue(GotCastles.isCastleTravelReady(world, castleId), castleId + " ready");
        return GotCastles.getWorldState(world).get(castleId);
    }
}
