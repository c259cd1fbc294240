package trep.got.castle;

import agob.host.Host;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.character.PlayerSkinBuilderProfile;
import trep.got.kingdom.PlayerReputationHolder;
import trep.got.kingdom.ReputationProfile;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.KingdomNpcRole;
import trep.got.network.SelectCharacterPayload;
import trep.got.registry.GotCastles;
import trep.got.world.dimension.GotDimensionKeys;

import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The shared host's player and castle world, as the castle tests drive them. */
final class CastleTestSupport {
    private CastleTestSupport() {
    }

    static Host host() {
        return Host.get();
    }

    static class_3218 world() {
        return host().server().method_3847(GotDimensionKeys.ICEANDFIRE);
    }

    /** The joined player, with a character chosen (a player without one only watches). */
    static class_3222 player() {
        // Only one player is taken to have joined; the first in the list is the one the tests
        // drive.
        class_3222 player = host().server().method_3760().method_14571().getFirst();
        if (!((PlayerCharacterHolder) player).got$getCharacterProfile().hasSelection()) {
            // The Riverlands and Tully are chosen, the same kingdom the castle tests set when they
            // need one without a castle.
            send(new SelectCharacterPayload("faith_of_the_seven", "agob:the_riverlands", "tully", "", new String[0], PlayerSkinBuilderProfile.DEFAULT));
        }
        return player;
    }

    /** The client sends a payload; the server's receiver gets it from the joined player. */
    static void send(class_8710 payload) {
        ClientPlayNetworking.send(payload);
    }

    static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            host().tick();
        }
    }

    /** Claims an overlay castle and ticks until its people are placed. */
    static CastleInstance readyCastle(String castleId) {
        assertTrue(GotCastles.requestPriorityCastleGeneration(world(), castleId), castleId);
        // This waits at most 40 ticks; the assert after the loop fails if the castle still isn't
        // ready.
        for (int i = 0; i < 40 && !GotCastles.isCastleTravelReady(world(), castleId); i++) {
            host().tick();
        }
        assertTrue(GotCastles.isCastleTravelReady(world(), castleId), castleId + " ready");
        return GotCastles.getWorldState(world()).get(castleId);
    }

    /**
     * The shared world may have wars running: the castle is made ready with no war party marching
     * on or from it, its last attack long past and its lord rested.
     */
    static CastleInstance atPeace(String castleId) {
        CastleInstance castle = readyCastle(castleId);
        // Any war party marching on the castle or from it is cancelled, along with the rest of
        // that war between the two kingdoms.
        for (KingdomAiInvasionWorldState.KingdomAiInvasion invasion : KingdomAiInvasionWorldState.get(world()).getAll()) {
            if (invasion.targetCastleId().equals(castleId) || invasion.invadingCastleId().equals(castleId)) {
                GotCastles.cancelKingdomAiWarPartiesBetween(world(), invasion.attackerKingdomId(), invasion.defenderKingdomId());
            }
        }
        castle.setRaidEndsAtTick(0L);
        KingdomAiInvasionWorldState.get(world()).setNextInvasionDayForCastle(castleId, 0L);
        // The lord's key is the kingdom id, "|" and the trimmed, lower-cased lord name, so kingdom
        // "k" with lord " Name " gives "k|name".
        KingdomAiInvasionWorldState.get(world()).setNextInvasionDayForLord(
                castle.getOwnerKingdomId() + "|" + castle.getLordName().trim().toLowerCase(java.util.Locale.ROOT), 0L);
        return castle;
    }

    static AbstractKingdomNpcEntity npc(String castleId, KingdomNpcRole role) {
        // Only living NPCs of the castle and role count; the population is respawned only when
        // none is found, and then searched again.
        for (class_1297 entity : world().iterateEntities()) {
            if (entity instanceof AbstractKingdomNpcEntity npc && npc.method_5805() && castleId.equals(npc.got$getCastle()) && npc.getNpcRole() == role) {
                return npc;
            }
        }
        GotCastles.respawnCastlePopulation(world(), GotCastles.getWorldState(world()).get(castleId));
        for (class_1297 entity : world().iterateEntities()) {
            if (entity instanceof AbstractKingdomNpcEntity npc && npc.method_5805() && castleId.equals(npc.got$getCastle()) && npc.getNpcRole() == role) {
                return npc;
            }
        }
        // This always fails with the message, so the return below is never reached.
        assertNotNull(null, "no " + role + " at " + castleId);
        return null;
    }

    /** What a step of play printed to the player. */
    static String capture(Runnable action) {
        return host().run(action);
    }

    /**
     * Keeps the player's character and reputation as they are now; the test changes them and
     * restores them when done.
     */
    static AutoCloseable keepPlayerProfiles() {
        PlayerCharacterProfile character = ((PlayerCharacterHolder) player()).got$getCharacterProfile();
        ReputationProfile reputation = ((PlayerReputationHolder) player()).got$getReputationProfile();
        // The saved copies are made through NBT, so later changes to the live profiles don't reach
        // them.
        PlayerCharacterProfile savedCharacter = PlayerCharacterProfile.fromNbt(character.toNbt());
        ReputationProfile savedReputation = ReputationProfile.fromNbt(reputation.toNbt());
        // The restore copies into the same profile objects taken here.
        return () -> {
            character.copyFrom(savedCharacter);
            reputation.copyFrom(savedReputation);
        };
    }

    static PlayerCharacterProfile character() {
        return ((PlayerCharacterHolder) player()).got$getCharacterProfile();
    }

    static ReputationProfile reputation() {
        return ((PlayerReputationHolder) player()).got$getReputationProfile();
    }

    static void moveTo(class_2338 pos) {
        // The player is centred on the block.
        player().method_48105(world(), pos.method_10263() + 0.5D, pos.method_10264(), pos.method_10260() + 0.5D, Set.of(), 0.0F, 0.0F);
    }
}
