/*
 * Tests side quests offered by NPCs. It covers accepting and delivering a quest, the quest remove
 * command with its one-based index and error messages, the cap of three active quests, and a
 * Castle Black brother offering a wildling camp placed in the Gift. Quests are driven through
 * RequestQuestActionPayload with "accept" or "deliver", and each test checks both the server
 * profile and QuestJournalClientState, which must stay in step. Tests clear the player's quest
 * profile first and remove their NPCs at the end.
 */
package trep.got.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.client.quest.QuestJournalClientState;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.TentEntity;
import trep.got.entity.WildlingRaiderNpcEntity;
import trep.got.kingdom.KingdomsPlay;
import trep.got.kingdom.PlayerReputationHolder;
import trep.got.network.RequestQuestActionPayload;
import trep.got.network.TeleportMapPayload;
import trep.got.registry.GotQuests;
import trep.got.world.biome.GotBiomeKeys;

class SideQuestsTest {
    /**
     * Shared cast from the player to its quest profile, used by each test here.
     */
    static PlayerQuestProfile quests(class_3222 player) {
        return ((PlayerQuestHolder) player).got$getQuestProfile();
    }

    @Test
    void acceptShowsInTheJournalAndDeliverCompletes() {
        class_3222 player = KingdomsPlay.chosenPlayer();
        PlayerQuestProfile profile = quests(player);
        // Cleared so active counts start at zero, whatever earlier tests left.
        profile.clear();
        AbstractKingdomNpcEntity npc = KingdomsPlay.npcBesidePlayer(100);

        // An accepted quest is stored under the giving NPC's UUID, which is how both the profile
        // and the journal are searched below.
        KingdomsPlay.send(new RequestQuestActionPayload(npc.method_5628(), "accept"));
        QuestInstance quest = profile.findByNpc(npc.method_5667());
        assertNotNull(quest);
        assertEquals(1, profile.activeQuestCount());
        assertNotNull(QuestJournalClientState.findByNpc(npc.method_5667()));

        int experience = ((PlayerReputationHolder) player).got$getReputationProfile().getExperience();
        // Inserts exactly the required count of the required item, so a successful delivery uses
        // the least goods that can pass.
        player.method_31548().method_7394(new class_1799(quest.requiredItem(), quest.requiredCount()));
        // Delivering removes the quest from both the profile and the journal and adds the quest's
        // reputation experience.
        KingdomsPlay.send(new RequestQuestActionPayload(npc.method_5628(), "deliver"));
        assertNull(profile.findByNpc(npc.method_5667()));
        assertNull(QuestJournalClientState.findByNpc(npc.method_5667()));
        assertEquals(experience + quest.reputationExperience(), ((PlayerReputationHolder) player).got$getReputationProfile().getExperience());
        // The NPC waits a window before offering again.
        KingdomsPlay.send(new RequestQuestActionPayload(npc.method_5628(), "accept"));
        // Zero: the delivered quest is gone and the same NPC has not offered a new one.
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
        // Active quests are listed in acceptance order, so index 0 belongs to first and index 1 to
        // second.
        QuestInstance kept = profile.getActiveQuests().get(0);
        QuestInstance removed = profile.getActiveQuests().get(1);

        String name = player.method_5820();
        // The index in the command is one-based: 2 picks the second quest in the list, removed.
        String out = KingdomsPlay.host().runLine("quest remove " + name + " 2");
        assertTrue(out.contains("Removed side quest 2 (" + removed.templateId() + ") from " + name + "."), out);
        assertEquals(1, profile.activeQuestCount());
        assertEquals(kept.id(), profile.getActiveQuests().getFirst().id());
        assertEquals(1, QuestJournalClientState.getActiveQuests().size());
        // With one quest left, index 3 gets a message naming the active count rather than an
        // error.
        assertTrue(KingdomsPlay.host().runLine("quest remove " + name + " 3").contains(name + " only has 1 active side quest(s)."));
        // Index 4 fails with an "error: " result instead of the count message.
        assertTrue(KingdomsPlay.host().runLine("quest remove " + name + " 4").startsWith("error: "));

        // Three quests at most; delivering without the goods completes nothing.
        AbstractKingdomNpcEntity third = KingdomsPlay.npcBesidePlayer(220);
        KingdomsPlay.send(new RequestQuestActionPayload(third.method_5628(), "accept"));
        AbstractKingdomNpcEntity fourth = KingdomsPlay.npcBesidePlayer(230);
        // The removed quest's giver offers again.
        KingdomsPlay.send(new RequestQuestActionPayload(second.method_5628(), "accept"));
        // Three active: first's quest, third's quest and the new quest from second.
        assertEquals(3, profile.activeQuestCount());
        // The fourth accept is refused at the cap and adds nothing, as the next assertion
        // confirms.
        assertTrue(KingdomsPlay.host().run(() -> KingdomsPlay.send(new RequestQuestActionPayload(fourth.method_5628(), "accept"))).contains("Cannot take on more quests!"));
        assertEquals(3, profile.activeQuestCount());
        QuestInstance thirds = profile.findByNpc(third.method_5667());
        // Replaces every stack of the required item with the empty stack, so the delivery below
        // has none of the goods.
        player.method_31548().main.replaceAll(stack -> stack.method_7909() == thirds.requiredItem() ? class_1799.field_8037 : stack);
        KingdomsPlay.send(new RequestQuestActionPayload(third.method_5628(), "deliver"));
        assertEquals(3, profile.activeQuestCount());
        third.method_31472();
        fourth.method_31472();
        // The profile is cleared before the remaining NPCs are discarded, so no quest is left
        // pointing at a removed NPC.
        profile.clear();
        first.method_31472();
        second.method_31472();
    }

    /** Straight from the map's teleport, a brother of Castle Black, on the Wall above the Gift, sends the player to a wildling camp pitched in the Gift. */
    @Test
    void aBrotherOfCastleBlackSendsThePlayerToAWildlingCampInTheGift() {
        class_3222 player = KingdomsPlay.chosenPlayer();
        PlayerQuestProfile profile = quests(player);
        profile.clear();
        class_3218 world = KingdomsPlay.world();
        // The starting world and position are kept so finally can teleport the player back.
        class_3218 homeWorld = player.method_51469();
        class_243 home = player.method_19538();
        // The player takes the map's teleport (a creative player's) to Castle Black (x -432, z -560 on the map) and waits
        // there while it is built and peopled and the land in view (12 chunks around) loads: some 15 seconds.
        class_1934 mode = player.getGameMode();
        // The game mode is changed only for the teleport and restored right after, since the
        // server refuses the map teleport to players who are not in creative mode.
        player.method_7336(class_1934.CREATIVE);
        KingdomsPlay.send(new TeleportMapPayload(-432, -560));
        player.method_7336(mode);
        AbstractKingdomNpcEntity brother = null;
        QuestInstance quest = null;
        try {
            for (int i = 0; i < 300; i++) {
                KingdomsPlay.host().tick();
            }
            // The player asks the brothers one after another; on a day none offers the camp, the player waits for the next.
            for (int day = 0; day < 20 && brother == null; day++) {
                for (class_1297 entity : world.iterateEntities()) {
                    if (brother == null && entity instanceof AbstractKingdomNpcEntity npc && "castle_black".equals(npc.got$getCastle())) {
                        // Preview reports what this NPC would offer the player now without
                        // accepting it, so asking many NPCs changes no quest state.
                        QuestInstance offer = GotQuests.previewQuest(player.method_5667(), ((PlayerReputationHolder) player).got$getReputationProfile().getTitle(), npc, world.method_8510(), profile);
                        brother = offer != null && "destroy_wildling_raider_camp".equals(offer.templateId()) ? npc : null;
                    }
                }
                if (brother == null) {
                    // Moves the time of day forward 24000 ticks, one full day, then ticks 30 times
                    // before asking again.
                    world.setTimeOfDayValue(world.method_8532() + 24000L);
                    for (int i = 0; i < 30; i++) {
                        KingdomsPlay.host().tick();
                    }
                }
            }
            assertNotNull(brother);
            KingdomsPlay.send(new RequestQuestActionPayload(brother.method_5628(), "accept"));
            quest = profile.findByNpc(brother.method_5667());
            assertNotNull(quest);
            // The camp's origin is read from three integer entries of the quest metadata.
            class_2338 camp = new class_2338(quest.metadata().method_10550("camp_origin_x"), quest.metadata().method_10550("camp_origin_y"), quest.metadata().method_10550("camp_origin_z"));
            assertTrue(world.method_23753(camp).method_40225(GotBiomeKeys.THE_GIFT), camp.toString());
        } finally {
            // Only tents and raiders tagged with this quest's id are removed; when no quest was
            // accepted, quest is null and nothing is removed.
            for (class_1297 entity : world.iterateEntities()) {
                if (quest != null && (entity instanceof TentEntity tent && quest.id().equals(tent.getQuestId())
                        || entity instanceof WildlingRaiderNpcEntity raider && quest.id().equals(raider.getQuestCampQuestId()))) {
                    entity.method_31472();
                }
            }
            profile.clear();
            // Returns the player to the saved world and position with yaw and pitch 0.
            player.method_48105(homeWorld, home.field_1352, home.field_1351, home.field_1350, Set.of(), 0.0F, 0.0F);
        }
    }
}
