/*
 * Tests main quest progress. Talking with three different NPCs completes "Making Friends", pays
 * two iron and starts the smithing quest. Standing at the world spawn completes the starter quest,
 * which asks the player to enter a castle claim. Each test snapshots the player's main quest
 * profile through an NBT round trip and copies the snapshot back in finally, so quest state does
 * not leak between tests.
 */
package trep.got.mainquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.kingdom.KingdomsPlay;
import trep.got.network.SetNpcDialogueStatePayload;
import trep.got.registry.GotMainQuests;

class MainQuestsTest {
    /**
     * Sums the stack sizes of every main inventory stack whose item is the given one (compared by
     * identity); for example, stacks of 3 and 5 iron give 8.
     */
    private static int count(class_3222 player, Object item) {
        return player.method_31548().main.stream().filter(stack -> stack.method_7909() == item).mapToInt(stack -> stack.method_7947()).sum();
    }

    @Test
    void talkingToThreePeopleCompletesMakingFriendsAndStartsTheNext() {
        class_3222 player = KingdomsPlay.chosenPlayer();
        PlayerMainQuestProfile profile = ((PlayerMainQuestHolder) player).got$getMainQuestProfile();
        // Rebuilt from NBT so the snapshot is a separate object that the edits below cannot
        // change; copyFrom restores it in finally.
        PlayerMainQuestProfile before = PlayerMainQuestProfile.fromNbt(profile.toNbt());
        List<AbstractKingdomNpcEntity> npcs = new ArrayList<>();
        try {
            // Both quests are dropped so giveQuest can start Making Friends fresh and its
            // completion can start the smithing quest again.
            profile.removeActive(GotMainQuests.SOCIALIZE_QUEST_ID);
            profile.removeActive(GotMainQuests.SMITHING_QUEST_ID);
            String out = KingdomsPlay.host().run(() -> GotMainQuests.giveQuest(player, GotMainQuests.SOCIALIZE_QUEST_ID));
            assertTrue(out.contains("Main quest started: Making Friends"), out);
            int iron = count(player, class_1802.field_8620);

            // Each NPC gets a different argument, so three distinct NPCs are spoken to.
            for (int i = 0; i < 3; i++) {
                AbstractKingdomNpcEntity npc = KingdomsPlay.npcBesidePlayer(300 + i * 10);
                npcs.add(npc);
                // The dialogue is opened twice before closing. If a repeated open counted the same
                // NPC again, the quest would finish at the second NPC and the check below would
                // fail at i == 1.
                KingdomsPlay.send(new SetNpcDialogueStatePayload(npc.method_5628(), true));
                KingdomsPlay.send(new SetNpcDialogueStatePayload(npc.method_5628(), true));
                KingdomsPlay.send(new SetNpcDialogueStatePayload(npc.method_5628(), false));
                // The quest stays active after the first and second NPC (i = 0, 1) and ends with
                // the third (i = 2).
                assertEquals(i < 2, profile.hasActive(GotMainQuests.SOCIALIZE_QUEST_ID));
            }
            assertTrue(profile.hasCompleted(GotMainQuests.SOCIALIZE_QUEST_ID));
            assertTrue(profile.hasActive(GotMainQuests.SMITHING_QUEST_ID));
            // The completion reward is two iron on top of whatever the player already held.
            assertEquals(iron + 2, count(player, class_1802.field_8620));
            // A completed main quest cannot be given a second time.
            assertFalse(GotMainQuests.giveQuest(player, GotMainQuests.SOCIALIZE_QUEST_ID));
        } finally {
            profile.copyFrom(before);
            npcs.forEach(npc -> npc.method_31472());
        }
    }

    @Test
    void standingAtTheMapSpawnEntersTheCastleClaimThere() {
        class_3222 player = KingdomsPlay.chosenPlayer();
        PlayerMainQuestProfile profile = ((PlayerMainQuestHolder) player).got$getMainQuestProfile();
        PlayerMainQuestProfile before = PlayerMainQuestProfile.fromNbt(profile.toNbt());
        try {
            // A fresh profile means the starter quest is neither active nor completed when the
            // ticks begin.
            profile.copyFrom(new PlayerMainQuestProfile());
            class_2338 spawn = KingdomsPlay.world().method_43126();
            player.method_5814(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5);
            // Ticks until the quest completes, giving up after 400 ticks.
            for (int i = 0; i < 400 && !profile.hasCompleted(GotMainQuests.STARTER_QUEST_ID); i++) {
                KingdomsPlay.host().tick();
            }
            assertTrue(profile.hasCompleted(GotMainQuests.STARTER_QUEST_ID), "Enter a castle claim");
        } finally {
            profile.copyFrom(before);
        }
    }
}
