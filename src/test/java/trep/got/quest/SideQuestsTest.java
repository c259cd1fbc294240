package trep.got.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1799;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.client.quest.QuestJournalClientState;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.kingdom.KingdomsPlay;
import trep.got.kingdom.PlayerReputationHolder;
import trep.got.network.RequestQuestActionPayload;

class SideQuestsTest {
    static PlayerQuestProfile quests(class_3222 player) {
        return ((PlayerQuestHolder) player).got$getQuestProfile();
    }

    @Test
    void acceptShowsInTheJournalAndDeliverCompletes() {
        class_3222 player = KingdomsPlay.chosenPlayer();
        PlayerQuestProfile profile = quests(player);
        profile.clear();
        AbstractKingdomNpcEntity npc = KingdomsPlay.npcBesidePlayer(100);

        KingdomsPlay.send(new RequestQuestActionPayload(npc.method_5628(), "accept"));
        QuestInstance quest = profile.findByNpc(npc.method_5667());
        assertNotNull(quest);
        assertEquals(1, profile.activeQuestCount());
        assertNotNull(QuestJournalClientState.findByNpc(npc.method_5667()));

        int experience = ((PlayerReputationHolder) player).got$getReputationProfile().getExperience();
        player.method_31548().method_7394(new class_1799(quest.requiredItem(), quest.requiredCount()));
        KingdomsPlay.send(new RequestQuestActionPayload(npc.method_5628(), "deliver"));
        assertNull(profile.findByNpc(npc.method_5667()));
        assertNull(QuestJournalClientState.findByNpc(npc.method_5667()));
        assertEquals(experience + quest.reputationExperience(), ((PlayerReputationHolder) player).got$getReputationProfile().getExperience());
        // The NPC waits a window before offering again.
        KingdomsPlay.send(new RequestQuestActionPayload(npc.method_5628(), "accept"));
        assertEquals(0, profile.activeQuestCount());
        npc.method_31472();
    }

    @Test
    void questRemoveDropsTheChosenQuest() {
        class_3222 player = KingdomsPlay.chosenPlayer();
        PlayerQuestProfile profile = quests(player);
        profile.clear();
        AbstractKingdomNpcEntity first = KingdomsPlay.npcBesidePlayer(200);
        KingdomsPlay.send(new RequestQuestActionPayload(first.method_5628(), "accept"));
        AbstractKingdomNpcEntity second = KingdomsPlay.npcBesidePlayer(210);
        KingdomsPlay.send(new RequestQuestActionPayload(second.method_5628(), "accept"));
        assertEquals(2, profile.activeQuestCount());
        QuestInstance kept = profile.getActiveQuests().get(0);
        QuestInstance removed = profile.getActiveQuests().get(1);

        String name = player.method_5820();
        String out = KingdomsPlay.host().runLine("quest remove " + name + " 2");
        assertTrue(out.contains("Removed side quest 2 (" + removed.templateId() + ") from " + name + "."), out);
        assertEquals(1, profile.activeQuestCount());
        assertEquals(kept.id(), profile.getActiveQuests().getFirst().id());
        assertEquals(1, QuestJournalClientState.getActiveQuests().size());
        assertTrue(KingdomsPlay.host().runLine("quest remove " + name + " 3").contains(name + " only has 1 active side quest(s)."));
        assertTrue(KingdomsPlay.host().runLine("quest remove " + name + " 4").startsWith("error: "));

        // Three quests at most; delivering without the goods completes nothing.
        AbstractKingdomNpcEntity third = KingdomsPlay.npcBesidePlayer(220);
        KingdomsPlay.send(new RequestQuestActionPayload(third.method_5628(), "accept"));
        AbstractKingdomNpcEntity fourth = KingdomsPlay.npcBesidePlayer(230);
        // The removed quest's giver offers again.
        KingdomsPlay.send(new RequestQuestActionPayload(second.method_5628(), "accept"));
        assertEquals(3, profile.activeQuestCount());
        assertTrue(KingdomsPlay.host().run(() -> KingdomsPlay.send(new RequestQuestActionPayload(fourth.method_5628(), "accept"))).contains("Cannot take on more quests!"));
        assertEquals(3, profile.activeQuestCount());
        QuestInstance thirds = profile.findByNpc(third.method_5667());
        player.method_31548().main.replaceAll(stack -> stack.method_7909() == thirds.requiredItem() ? class_1799.field_8037 : stack);
        KingdomsPlay.send(new RequestQuestActionPayload(third.method_5628(), "deliver"));
        assertEquals(3, profile.activeQuestCount());
        third.method_31472();
        fourth.method_31472();
        profile.clear();
        first.method_31472();
        second.method_31472();
    }
}
