package trep.got.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.castle.CastleInstance;
import trep.got.castle.CastleTier;
import trep.got.castle.CastleTitle;
import trep.got.castle.CastleWorldState;
import trep.got.client.quest.QuestJournalClientState;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.TentEntity;
import trep.got.entity.WildlingRaiderNpcEntity;
import trep.got.kingdom.KingdomsPlay;
import trep.got.kingdom.PlayerReputationHolder;
import trep.got.network.RequestQuestActionPayload;
import trep.got.registry.GotEntities;
import trep.got.registry.GotQuests;
import trep.got.world.biome.GotBiomeKeys;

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

    /** A brother of a castle on the Wall, met in the Gift below it, sends the player to a wildling camp pitched in the Gift. */
    @Test
    void aWildlingRaiderCampIsPitchedInTheGift() {
        class_3222 player = KingdomsPlay.chosenPlayer();
        PlayerQuestProfile profile = quests(player);
        profile.clear();
        class_3218 world = KingdomsPlay.world();
        class_3218 homeWorld = player.method_51469();
        class_243 home = player.method_19538();
        class_2338 banner = new class_2338(-432, 120, -656);
        // Met where the camp's ring (from four chunks out of the castle) lies in ground loaded around the player.
        class_2338 patrol = banner.method_10069(0, 0, 90);
        CastleWorldState castles = CastleWorldState.get(world);
        castles.put(new CastleInstance("quest_test_watch", "test", CastleTier.LORDSHIP, class_2960.method_60655("agob", "test"), banner, banner, 1, 1, 32, false,
                new CastleTitle("test", "quest_test_watch", "Test", CastleTier.LORDSHIP), class_2960.method_60655("agob", "test")));
        player.method_48105(world, patrol.method_10263() + 0.5, patrol.method_10264(), patrol.method_10260() + 2.5, Set.of(), 0.0F, 0.0F);
        KingdomsPlay.host().tick();
        AbstractKingdomNpcEntity brother = null;
        QuestInstance quest = null;
        try {
            // A brother offers the camp now and then: the player asks one after another.
            for (int i = 0; i < 100 && brother == null; i++) {
                AbstractKingdomNpcEntity npc = GotEntities.NIGHTS_WATCH_NPC.method_5883(world);
                npc.got$setCastle("quest_test_watch");
                npc.method_5814(patrol.method_10263() + 1.5, patrol.method_10264(), patrol.method_10260() + 2.5);
                world.method_8649(npc);
                QuestInstance offer = GotQuests.previewQuest(player.method_5667(), ((PlayerReputationHolder) player).got$getReputationProfile().getTitle(), npc, world.method_8510(), profile);
                if (offer != null && "destroy_wildling_raider_camp".equals(offer.templateId())) {
                    brother = npc;
                } else {
                    npc.method_31472();
                }
            }
            assertNotNull(brother);
            KingdomsPlay.send(new RequestQuestActionPayload(brother.method_5628(), "accept"));
            quest = profile.findByNpc(brother.method_5667());
            assertNotNull(quest);
            class_2338 camp = new class_2338(quest.metadata().method_10550("camp_origin_x"), quest.metadata().method_10550("camp_origin_y"), quest.metadata().method_10550("camp_origin_z"));
            assertTrue(world.method_23753(camp).method_40225(GotBiomeKeys.THE_GIFT), camp.toString());
        } finally {
            for (class_1297 entity : world.iterateEntities()) {
                if (quest != null && (entity instanceof TentEntity tent && quest.id().equals(tent.getQuestId())
                        || entity instanceof WildlingRaiderNpcEntity raider && quest.id().equals(raider.getQuestCampQuestId()))) {
                    entity.method_31472();
                }
            }
            if (brother != null) {
                brother.method_31472();
            }
            profile.clear();
            castles.remove("quest_test_watch");
            player.method_48105(homeWorld, home.field_1352, home.field_1351, home.field_1350, Set.of(), 0.0F, 0.0F);
        }
    }
}
