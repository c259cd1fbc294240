/*
 * Tests what the server sends to the client. A player joining receives the fast travel cooldown
 * and the known player houses, and a non-creative player's map teleport request is refused. The
 * join test creates a house for a second player, clears the client house cache, and leaves a
 * one-minute cooldown unsynced, so only the join event can deliver both. Finally it zeroes and
 * re-syncs the cooldown and removes the house, and the check after finally shows the zero sync
 * clears the client cooldown.
 */
package trep.got.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.impl.networking.LocalNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import trep.got.castle.PlayerCastleFastTravelCooldownHolder;
import trep.got.character.PlayerSkinBuilderProfile;
import trep.got.client.house.PlayerHouseClientState;
import trep.got.client.map.CastleFastTravelClientState;
import trep.got.house.PlayerHouseDefinition;
import trep.got.house.PlayerHouseService;
import trep.got.house.PlayerHouseWorldState;
import trep.got.kingdom.KingdomsPlay;
import trep.got.registry.GotCharacters;
import trep.got.registry.GotNetworking;
import trep.got.registry.GotQuests;

class GotNetworkingTest {
    @AfterAll
    static void othersLeave() {
        KingdomsPlay.othersLeave();
    }

    @Test
    void joiningSendsTheFastTravelCooldownAndTheHouses() {
        class_3222 player = KingdomsPlay.chosenPlayer();
        PlayerCastleFastTravelCooldownHolder cooldown = (PlayerCastleFastTravelCooldownHolder) player;
        class_3222 tywin = KingdomsPlay.other("Tywin");
        GotCharacters.assignKingdom(tywin, "faith_of_the_seven", "agob:the_riverlands", "blackwood", "", new String[0], PlayerSkinBuilderProfile.DEFAULT);
        // Makes Tywin own a house so there is one for the join to send; the house is looked up by
        // owner on the next line and removed in finally.
        GotQuests.handleCreatePlayerHouseRequest(tywin, -1, "Rock", new int[]{7}, false);
        PlayerHouseDefinition house = PlayerHouseService.getForOwner(KingdomsPlay.world(), tywin.method_5667());
        try {
            // Emptied so the later non-null lookup proves the house arrived through the join.
            PlayerHouseClientState.clear();
            // Zeroed and synced first so the client starts with no cooldown; the one-minute
            // cooldown set next is deliberately not synced.
            cooldown.got$setFastTravelCooldownEndsAtMs(0L);
            GotNetworking.syncFastTravelCooldown(player);
            cooldown.got$setFastTravelCooldownEndsAtMs(System.currentTimeMillis() + 60_000L);
            // Fires the JOIN event directly with a new connection handler for the player and a
            // local sender, in place of a real network connection.
            ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), LocalNetworking.senderTo(player), KingdomsPlay.server());
            // One tick lets the packets sent on join reach the client state.
            KingdomsPlay.host().tick();
            assertTrue(CastleFastTravelClientState.hasCooldown());
            assertNotNull(PlayerHouseClientState.getByHouseId(house.houseId()));
        } finally {
            // Zeroing and syncing again clears the client cooldown, which the assertion after
            // finally checks.
            cooldown.got$setFastTravelCooldownEndsAtMs(0L);
            PlayerHouseWorldState.get(KingdomsPlay.world()).remove(house.houseId());
            GotNetworking.syncFastTravelCooldown(player);
        }
        assertFalse(CastleFastTravelClientState.hasCooldown());
    }

    /** The map's teleport (see ItemScreensTest) is for creative players: the server refuses it to others. */
    @Test
    void onlyACreativePlayerTeleportsFromTheMap() {
        class_3222 player = KingdomsPlay.chosenPlayer();
        // x 31000.5 is the baseline: a teleport to map x 31500 would change it. The assertion
        // holds only while the player is not in creative mode, which this test does not set
        // itself.
        player.method_5814(31000.5, 90, 600.5);
        KingdomsPlay.send(new TeleportMapPayload(31500, 640));
        assertEquals(31000.5, player.method_23317());
    }
}
