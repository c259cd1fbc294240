/*
 * Tests a castle's gate watcher against a player whose relation with the castle's kingdom is at
 * its lowest. Each test saves the player's relation and game mode, then places a castle owned by
 * that kingdom and spawns watcher guards tied to it. It ticks the world until a watcher locks the
 * player into a warning, and answers with a "leave" action payload. Afterwards it checks that the
 * warning ends and the guard leaves the player be. The finally blocks discard the guards, remove
 * the castle, tick the world and restore the saved relation and mode.
 */
package trep.got.entity;

import agob.host.Host;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.castle.CastleInstance;
import trep.got.castle.CastleTier;
import trep.got.castle.CastleTitle;
import trep.got.castle.CastleWorldState;
import trep.got.guard.GateWatcherGuardService;
import trep.got.kingdom.KingdomsPlay;
import trep.got.network.RequestGateWarningActionPayload;
import trep.got.registry.GotEntities;
import trep.got.relations.PlayerKingdomRelationsHolder;
import trep.got.relations.PlayerKingdomRelationsProfile;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Both tests use one castle id, so each removes that castle in its finally block before the next
 * test puts it back.
 */
class GateWatcherJobsTest {
    /**
     * Used as the castle's id, in its title and as the castle each watcher is bound to.
     */
    private static final String CASTLE_ID = "entities_test_gate_castle";
    /**
     * The castle's owner kingdom, and the kingdom whose relation with the player is forced down.
     */
    private static final String KINGDOM_ID = "agob:the_north";

    @Test
    void gateWatcherWarnsAnUnwelcomePlayerWhoThenWalksAway() {
        // Until a character is chosen the selection screen is open and closes any dialogue.
        KingdomsPlay.chosenPlayer();
        // The player stands at z 6, and the watcher spawned below stands at z 2, four blocks away.
        // The castle's banner stands at z -20.
        class_3222 player = EntityJobs.playerAt(37000, 64, 6);
        putCastleAt(37000);
        PlayerKingdomRelationsProfile relations = ((PlayerKingdomRelationsHolder) player).got$getKingdomRelationsProfile();
        // The old relation is kept so the finally block can put it back after the test has set it
        // to -100.
        int relation = relations.getRelation(KINGDOM_ID);
        relations.setRelation(KINGDOM_ID, -100);
        // The game mode read here is handed back to method_7336 in the finally block.
        class_1934 mode = player.getGameMode();
        player.method_7336(class_1934.field_9215);
        NorthGuardNpcEntity guard = watcherAt(37000, 2);
        try {
            // Waits at most 60 ticks for the watcher to lock the player into its warning.
            assertTrue(EntityJobs.tickUntil(60, () -> GateWatcherGuardService.isInteractionLocked(player, guard)));
            assertTrue(guard.isInDialogueScene());

            // The string returned by the run is checked for the guard's reply to the "leave"
            // answer.
            String said = Host.get().run(() -> EntityJobs.send(new RequestGateWarningActionPayload(guard.method_5628(), "leave")));
            assertTrue(said.contains("Walk away from the gate."), said);
            // Answering ends both the lock and the guard's dialogue scene right away, with no
            // ticks in between.
            assertFalse(GateWatcherGuardService.isInteractionLocked(player, guard));
            assertFalse(guard.isInDialogueScene());

            // At z 40 the player is 38 blocks from the watcher at z 2.
            player.method_5814(37000, 64, 40);
            EntityJobs.tick(60);
            assertTrue(guard.method_5968() == null);
        } finally {
            guard.method_31472();
            CastleWorldState.get(EntityJobs.world()).remove(CASTLE_ID);
            EntityJobs.tick(40);
            relations.setRelation(KINGDOM_ID, relation);
            player.method_7336(mode);
        }
    }

    @Test
    void aWarningLapsesWithItsGuardAndAPlayerWhoDropsOffTheWallIsLeftAlone() {
        KingdomsPlay.chosenPlayer();
        class_3222 player = EntityJobs.playerAt(37100, 64, 6);
        putCastleAt(37100);
        PlayerKingdomRelationsProfile relations = ((PlayerKingdomRelationsHolder) player).got$getKingdomRelationsProfile();
        int relation = relations.getRelation(KINGDOM_ID);
        relations.setRelation(KINGDOM_ID, -100);
        class_1934 mode = player.getGameMode();
        player.method_7336(class_1934.field_9215);
        // From the player at (37100, 6), the first watcher is 4 blocks away and the second is 5
        // blocks away.
        NorthGuardNpcEntity first = watcherAt(37100, 2);
        NorthGuardNpcEntity next = watcherAt(37103, 2);
        try {
            assertTrue(EntityJobs.tickUntil(60, () -> GateWatcherGuardService.isInteractionLocked(player, first)));
            // The nearer guard is unloaded before the player answers; the other watcher warns in its stead.
            first.method_31472();
            // The second watcher gets up to 80 ticks to take over the warning.
            assertTrue(EntityJobs.tickUntil(80, () -> GateWatcherGuardService.isInteractionLocked(player, next)));

            String said = Host.get().run(() -> EntityJobs.send(new RequestGateWarningActionPayload(next.method_5628(), "leave")));
            assertTrue(said.contains("Walk away from the gate."), said);
            // The player obeys by dropping off the wall, out of the guards' reach above.
            player.method_5814(37100, 46, 6);
            EntityJobs.tick(40);
            assertFalse(GateWatcherGuardService.isInteractionLocked(player, next));
            assertTrue(next.method_5968() == null);
        } finally {
            // The first guard is discarded again in case an assertion failed before the earlier
            // discard ran.
            first.method_31472();
            next.method_31472();
            CastleWorldState.get(EntityJobs.world()).remove(CASTLE_ID);
            EntityJobs.tick(40);
            relations.setRelation(KINGDOM_ID, relation);
            player.method_7336(mode);
        }
    }

    /**
     * Builds a lordship castle with its banner at (x, 64, -20) and KINGDOM_ID as its owner, then
     * stores it in the world's castle state under CASTLE_ID.
     */
    private static void putCastleAt(int x) {
        class_2338 banner = new class_2338(x, 64, -20);
        CastleInstance castle = new CastleInstance(CASTLE_ID, "test", CastleTier.LORDSHIP, class_2960.method_60655("agob", "test"),
                banner, banner, 1, 1, 32, false, new CastleTitle("test", CASTLE_ID, "Test", CastleTier.LORDSHIP), class_2960.method_60655("agob", "test"));
        castle.setOwnerKingdomId(KINGDOM_ID);
        CastleWorldState.get(EntityJobs.world()).put(castle);
    }

    /**
     * Spawns a north guard at (x, 64, z), gives it the GATE_WATCHER role and binds it to
     * CASTLE_ID.
     */
    private static NorthGuardNpcEntity watcherAt(int x, int z) {
        NorthGuardNpcEntity guard = EntityJobs.spawn(GotEntities.NORTH_GUARD_NPC, x, 64, z);
        guard.setGuardRole(KingdomNpcRole.GATE_WATCHER);
        guard.got$setCastle(CASTLE_ID);
        return guard;
    }
}
