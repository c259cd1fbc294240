/*
 * Decides whether an NPC with a castle offers the bandit-camp quest to a player and, if so, builds
 * the quest instance. It returns null when the player, NPC, castle or world is missing, when the
 * castle lookup fails or yields a blank name, or when the seeded roll misses. Otherwise the quest
 * lasts three days and records the giver castle's id and name in its metadata.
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

public final class BanditCampQuestLogic {
    public static final String TEMPLATE_ID = "nearby_bandit_camp_destroy";
    public static final String METADATA_GIVER_CASTLE_ID = "giver_castle_id";
    public static final String METADATA_GIVER_CASTLE_NAME = "giver_castle_name";
    public static final String METADATA_CAMP_CHUNK_X = "camp_chunk_x";
    public static final String METADATA_CAMP_CHUNK_Z = "camp_chunk_z";
    public static final String METADATA_CAMP_ORIGIN_X = "camp_origin_x";
    public static final String METADATA_CAMP_ORIGIN_Y = "camp_origin_y";
    public static final String METADATA_CAMP_ORIGIN_Z = "camp_origin_z";
    public static final String METADATA_CAMP_WORLD = "camp_world";

    private static final int AVAILABILITY_CHANCE_PERCENT = 9;

    private BanditCampQuestLogic() {
    }

    public static QuestInstance createQuest(UUID playerUuid, AbstractKingdomNpcEntity npc, long worldTime, long offerCycle, ReputationTitle reputationTitle) {
        if (playerUuid == null || npc == null || npc.got$getCastle().isBlank() || npc.method_37908() == null) {
            return null;
        }
        String castleId = npc.got$getCastle();
        String castleName = castleId;
        // The castle is looked up in CastleWorldState only when method_8608 returns false.
        // Otherwise the castle id itself is used as the display name.
        if (!npc.method_37908().method_8608()) {
            CastleInstance castle = CastleWorldState.get((class_3218) npc.method_37908()).get(castleId);
            if (castle == null) {
                return null;
            }
            castleName = castle.getTitle().displayName();
        }
        if (castleName.isBlank()) {
            return null;
        }
        // Deterministic roll per player, NPC and offer cycle.
        long seed = QuestTemplateRegistry.computeOfferSeed(playerUuid, npc.method_5667(), offerCycle, TEMPLATE_ID);
        // floorMod keeps the roll in 0 to 99 even for a negative int, so -7 becomes 93. Only rolls
        // 0 to 8 pass, which is 9 of 100 values.
        int availabilityRoll = Math.floorMod((int) ((seed * 43L) ^ (seed >>> 9)), 100);
        if (availabilityRoll >= AVAILABILITY_CHANCE_PERCENT) {
            return null;
        }

        long durationDays = 3L;
        // Three days of 24000 ticks each add 72000 ticks to worldTime.
        long dueAtTick = worldTime + (durationDays * 24000L);
        // The id hashes player, NPC, world time and template together, so the same player and NPC
        // get different ids at different times.
        String questId = "quest_" + Math.abs((playerUuid.toString() + npc.method_5845() + worldTime + TEMPLATE_ID).hashCode());
        // The PEASANT title earns 24 reputation, every other title 22.
        int reputation = reputationTitle == ReputationTitle.PEASANT ? 24 : 22;

        class_2487 metadata = new class_2487();
        metadata.method_10582(METADATA_GIVER_CASTLE_ID, castleId);
        metadata.method_10582(METADATA_GIVER_CASTLE_NAME, castleName);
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
            reputation,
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
