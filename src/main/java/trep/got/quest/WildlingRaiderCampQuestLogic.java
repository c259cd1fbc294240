/*
 * Builds an optional timed quest offered only by Night's Watch NPCs bound to a castle. It names
 * the castle in metadata and pays reputation experience, 6 gold ingots and 1 charisma point. A
 * roll derived only from the offer seed decides whether the quest is offered for a given player,
 * NPC and offer cycle.
 */
package trep.got.quest;

import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3218;

import trep.got.castle.CastleInstance;
import trep.got.castle.CastleWorldState;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.kingdom.ReputationTitle;

public final class WildlingRaiderCampQuestLogic {
    public static final String TEMPLATE_ID = "destroy_wildling_raider_camp";
    private static final int AVAILABILITY_CHANCE_PERCENT = 18;

    private WildlingRaiderCampQuestLogic() {
    }

    public static QuestInstance createQuest(
            UUID playerUuid,
            AbstractKingdomNpcEntity npc,
            long worldTime,
            long offerCycle,
            ReputationTitle reputationTitle
    ) {
        if (playerUuid == null || npc == null || npc.got$getCastle().isBlank() || npc.method_37908() == null) {
            return null;
        }
        if (npc.getKingdomId() == null || !"agob:the_nights_watch".equals(npc.getKingdomId().toString())) {
            return null;
        }

        String castleName = npc.got$getCastle();
        // When method_8608 is false, the world is cast to class_3218 and the castle's display
        // title replaces the raw castle id; a castle missing from world state cancels the offer.
        // Otherwise the raw id stays.
        if (!npc.method_37908().method_8608()) {
            CastleInstance castle = CastleWorldState.get((class_3218) npc.method_37908()).get(npc.got$getCastle());
            if (castle == null) {
                return null;
            }
            castleName = castle.getTitle().displayName();
        }
        if (castleName.isBlank()) {
            return null;
        }

        long seed = QuestTemplateRegistry.computeOfferSeed(playerUuid, npc.method_5667(), offerCycle, TEMPLATE_ID);
        // floorMod keeps the mixed seed in 0 to 99, so rolls 0 to 17, 18 of 100, make the quest
        // available.
        int availabilityRoll = Math.floorMod((int) ((seed * 43L) ^ (seed >>> 9)), 100);
        if (availabilityRoll >= AVAILABILITY_CHANCE_PERCENT) {
            return null;
        }

        // Three days of 24000 ticks: accepted at tick 1000, the quest is due at 73000.
        long deadlineTicks = 3L * 24000L;
        long dueAtTick = worldTime + deadlineTicks;
        String questId = "quest_" + Math.abs((playerUuid.toString() + npc.method_5845() + worldTime + TEMPLATE_ID).hashCode());
        // A PEASANT title gives 24 experience; any other title, null included, gives 22.
        int reputationExperience = reputationTitle == ReputationTitle.PEASANT ? 24 : 22;

        class_2487 metadata = new class_2487();
        metadata.method_10582("giver_castle_id", npc.got$getCastle());
        metadata.method_10582("giver_castle_name", castleName);
        return new QuestInstance(
                questId,
                TEMPLATE_ID,
                npc.method_5667(),
                npc.method_5476().getString(),
                QuestTemplateRegistry.offerKey(npc.method_5667(), offerCycle),
                class_2960.method_60656("iron_sword").toString(),
                0,
                worldTime,
                dueAtTick,
                reputationExperience,
                6,
                0,
                "charisma",
                1,
                "",
                0,
                "",
                "",
                "",
                "",
                class_2960.method_60655("agob", "tent").toString(),
                metadata
        );
    }
}
