/*
 * Checks lockpicking inside a village. Each scenario registers a village at the target's position,
 * places a door or chest, picks it with a lockpick plus a success result payload, and then shows
 * that the block opens without a lockpick. The playing wrapper runs each scenario with a character
 * chosen and the game mode switched, and puts the old mode back afterwards.
 */
package trep.got.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1707;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_2281;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2745;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;
import trep.got.kingdom.KingdomsPlay;
import trep.got.network.RequestLockpickingResultPayload;
import trep.got.registry.GotItems;
import trep.got.village.VillageInstance;
import trep.got.village.VillageWorldState;

class LockpickingTest extends SharedPlayer {
    /** A player who has not made a character yet is a spectator; lockpicking is for those playing. */
    private static void playing(Runnable test) {
        // A character is chosen first, because a player without one is a spectator.
        KingdomsPlay.chosenPlayer();
        class_1934 mode = Play.player().getGameMode();
        Play.player().method_7336(class_1934.field_9215);
        try {
            test.run();
        } finally {
            // Restoring the mode in finally keeps the shared player consistent for later tests
            // even when a check fails.
            Play.player().method_7336(mode);
        }
    }

    @Test
    void lockedDoorInAVillageOpensOnlyAfterItIsPicked() {
        playing(LockpickingTest::pickTheLock);
    }

    @Test
    void lockedChestInAVillageOpensItsScreenOnceItIsPicked() {
        playing(LockpickingTest::pickTheChest);
    }

    private static void pickTheChest() {
        class_2338 chest = Play.pos(110, 80);
        // A village is registered at the chest's own position, which puts the chest under the
        // lock.
        VillageWorldState.get(Play.world()).put(new VillageInstance("blocks_test_lockpicking_chest", "Chestwick", "", "", "", chest, 1));
        Play.world().method_8652(chest, class_7923.field_41175.method_10223(class_2960.method_60656("chest")).method_9564(), 3);

        Play.hold(GotItems.LOCKPICK, 1);
        Play.use(chest);
        // The success payload for this position completes the pick, and the chest screen is then
        // open.
        ClientPlayNetworking.send(new RequestLockpickingResultPayload(chest, true));
        class_1707 screen = assertInstanceOf(class_1707.class, Play.player().field_7512);
        // Three tomatoes go into the first slot to show, on reopening, that the contents
        // persisted.
        screen.method_7611(0).method_7673(new class_1799(GotItems.TOMATO, 3));
        Play.player().method_7346();

        // Once picked, the chest opens again without a lockpick, holding what was put in.
        Play.hold(GotItems.TOMATO, 0);
        Play.use(chest);
        assertEquals(3, Play.player().field_7512.method_7611(0).method_7677().method_7947());
    }

    @Test
    void aPickedHalfOfADoubleChestOpensItsOwnPairNotTheNextOne() {
        playing(LockpickingTest::pickOneOfTwoDoubleChests);
    }

    /** Two double chests stand side by side facing north: left, right, left, right from west to east. */
    private static void pickOneOfTwoDoubleChests() {
        class_2338 west = Play.pos(120, 120);
        VillageWorldState.get(Play.world()).put(new VillageInstance("blocks_test_lockpicking_double_chests", "Pairwick", "", "", "", west, 1));
        class_2680 chest = class_7923.field_41175.method_10223(class_2960.method_60656("chest")).method_9564().method_11657(class_2741.field_12481, class_2350.field_11043);
        for (int x = 0; x < 4; x++) {
            // Every chest faces north; even x gets one chest type value and odd x the other, which
            // forms the pairs at x 0-1 and 2-3.
            Play.world().method_8652(west.method_10069(x, 0, 0), chest.method_11657(class_2281.field_10770, x % 2 == 0 ? class_2745.field_12574 : class_2745.field_12571), 3);
        }

        Play.hold(GotItems.LOCKPICK, 1);
        // The pick targets x+1, the right half of the west pair.
        Play.use(west.method_10069(1, 0, 0));
        ClientPlayNetworking.send(new RequestLockpickingResultPayload(west.method_10069(1, 0, 0), true));
        Play.player().method_7346();

        // The picked right half opens with its left half; the next pair stays locked.
        Play.hold(GotItems.TOMATO, 0);
        // The unpicked left half opens, because its partner was picked.
        Play.use(west);
        assertInstanceOf(class_1707.class, Play.player().field_7512);
        Play.player().method_7346();
        // x+2 is the left half of the second pair, which was never picked.
        assertTrue(Play.use(west.method_10069(2, 0, 0)).contains("Locked"));
    }

    private static void pickTheLock() {
        class_2338 door = Play.pos(110, 0);
        VillageWorldState.get(Play.world()).put(new VillageInstance("blocks_test_lockpicking", "Lockton", "", "", "", door, 1));
        Play.world().method_8652(door, class_7923.field_41175.method_10223(class_2960.method_60656("oak_door")).method_9564(), 3);

        Play.hold(GotItems.TOMATO, 0);
        // Play.use gives back a string, which must report Locked while the door stays shut.
        assertTrue(Play.use(door).contains("Locked"));
        assertFalse(Play.world().method_8320(door).method_11654(class_2323.field_10945));

        Play.hold(GotItems.LOCKPICK, 1);
        Play.use(door);
        // The success payload opens the door.
        ClientPlayNetworking.send(new RequestLockpickingResultPayload(door, true));
        assertTrue(Play.world().method_8320(door).method_11654(class_2323.field_10945));

        // Once picked, the door opens (and shuts) for the player without a lockpick.
        Play.hold(GotItems.TOMATO, 0);
        // A further use without a lockpick shuts it again, so the player may now work the door
        // freely.
        Play.use(door);
        assertFalse(Play.world().method_8320(door).method_11654(class_2323.field_10945));
    }
}
