/*
 * Builds and advances a staged Night's Watch quest whose progress lives in the quest's metadata
 * tag. createQuest may offer it from a Night's Watch lord. tickPlayer, called per player, moves
 * travel-stage quests to the kill stage once the player stands in an AlwaysWinter biome.
 * onKilledEntity counts raider kills until the quest reaches the return stage, which is what
 * canComplete checks. Every transition edits a copy of the metadata, replaces the quest in the
 * player's profile and sends the quest state to the client.
 */
package trep.got.quest;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1959;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5321;

import trep.got.entity.AbstractKingdomLordNpcEntity;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.WildlingRaiderNpcEntity;
import trep.got.kingdom.ReputationTitle;
import trep.got.registry.GotQuests;
import trep.got.world.biome.GotBiomeKeys;

/**
 * Ranger quest offered by a lord of the Nights Watch: travel beyond the Wall and kill wildling raiders.
 *
 * <p>Stages:
 * <ol>
 *   <li>{@link #STAGE_TRAVEL}: player must enter AlwaysWinter biome.</li>
 *   <li>{@link #STAGE_KILL_RAIDERS}: player must kill {@value #REQUIRED_RAIDER_KILLS} wildling raiders.</li>
 *   <li>{@link #STAGE_RETURN}: player returns to the Lord Commander to claim the reward.</li>
 * </ol>
 */
public final class RangerExploreQuestLogic {
    public static final String TEMPLATE_ID = "nights_watch_ranger_explore";

    public static final String STAGE_TRAVEL = "travel";
    public static final String STAGE_KILL_RAIDERS = "kill_raiders";
    public static final String STAGE_RETURN = "return";

    /**
     * These are keys in the quest's metadata tag. stage holds one of the STAGE_ constants, and
     * raider_kills holds the kill count, clamped to REQUIRED_RAIDER_KILLS.
     */
    public static final String METADATA_STAGE = "stage";
    public static final String METADATA_RAIDER_KILLS = "raider_kills";

    public static final int REQUIRED_RAIDER_KILLS = 10;
    /**
     * A roll below this value, on a scale of 0 to 99, offers the quest.
     */
    private static final int AVAILABILITY_CHANCE_PERCENT = 35;

    private RangerExploreQuestLogic() {
    }

    /**
     * Returns null when the player is missing, the NPC is not a lord, its kingdom is not the
     * Night's Watch, or the roll fails. Otherwise it returns a quest due five days after
     * worldTime.
     */
    public static QuestInstance createQuest(
        UUID playerUuid, AbstractKingdomNpcEntity npc, long worldTime, long offerCycle,
        ReputationTitle reputationTitle
    ) {
        if (playerUuid == null || !(npc instanceof AbstractKingdomLordNpcEntity) || npc.getKingdomId() == null) {
            return null;
        }
        if (!"agob:the_nights_watch".equals(npc.getKingdomId().toString())) {
            return null;
        }

        long seed = QuestTemplateRegistry.computeOfferSeed(playerUuid, npc.method_5667(), offerCycle, TEMPLATE_ID);
        // Mixes the seed and reduces it to 0 to 99. For seed 100: 3700 xor 0 = 3700, and floorMod
        // 100 gives 0, which is below 35, so the quest is offered.
        int availabilityRoll = Math.floorMod((int) ((seed * 37L) ^ (seed >>> 11)), 100);
        if (availabilityRoll >= AVAILABILITY_CHANCE_PERCENT) {
            return null;
        }

        long durationDays = 5L;
        // Five days of 24000 ticks puts the due time 120000 ticks after worldTime.
        long dueAtTick = worldTime + durationDays * 24000L;
        // The id hashes the player, the NPC's method_5845 string, the time and the template. Two
        // offers made at the same tick by the same NPC to the same player therefore share an id.
        String questId = "quest_" + Math.abs((playerUuid.toString() + npc.method_5845() + worldTime + TEMPLATE_ID).hashCode());
        // A peasant gets 28 reputation; every other title gets 26.
        int reputation = reputationTitle == ReputationTitle.PEASANT ? 28 : 26;

        class_2487 metadata = new class_2487();
        // New quests start in the travel stage with no kills.
        metadata.method_10582(METADATA_STAGE, STAGE_TRAVEL);
        metadata.method_10569(METADATA_RAIDER_KILLS, 0);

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
            class_2960.method_60655("agob", "wildling_chestplate").toString(),
            metadata
        );
    }

    public static void tickPlayer(class_3222 player) {
        // Runs only when the world time is a multiple of 20, so the biome check happens once every
        // 20 ticks.
        if (player == null || player.method_51469().method_8510() % 20L != 0L) {
            return;
        }
        PlayerQuestProfile profile = ((PlayerQuestHolder) player).got$getQuestProfile();
        for (QuestInstance quest : profile.getActiveQuests()) {
            if (!TEMPLATE_ID.equals(quest.templateId())) continue;
            if (!STAGE_TRAVEL.equals(stage(quest))) continue;
            // Only quests still in the travel stage reach this check, and once a quest advances
            // here, later passes skip it.
            if (isAlwaysWinterBiome(player)) {
                // Edits a copy of the metadata and swaps the quest in through withMetadata, rather
                // than changing the stored tag.
                class_2487 metadata = quest.metadata().method_10553();
                metadata.method_10582(METADATA_STAGE, STAGE_KILL_RAIDERS);
                metadata.method_10569(METADATA_RAIDER_KILLS, 0);
                profile.updateQuest(quest.withMetadata(metadata));
                player.method_7353(class_2561.method_43470("You have crossed beyond the Wall. Hunt down 10 wildling raiders."), true);
                GotQuests.sendQuestState(player);
            }
        }
    }

    public static void onKilledEntity(class_3222 player, class_1297 killedEntity) {
        // Only kills of wildling raiders count.
        if (player == null || !(killedEntity instanceof WildlingRaiderNpcEntity)) {
            return;
        }
        PlayerQuestProfile profile = ((PlayerQuestHolder) player).got$getQuestProfile();
        // Every matching quest in the kill stage is credited, so one kill advances all of them at
        // once.
        for (QuestInstance quest : profile.getActiveQuests()) {
            if (!TEMPLATE_ID.equals(quest.templateId())) continue;
            if (!STAGE_KILL_RAIDERS.equals(stage(quest))) continue;

            class_2487 metadata = quest.metadata().method_10553();
            // Clamps at the requirement: from 9 kills this gives 10, which moves the quest to the
            // return stage. The count never goes past 10.
            int kills = Math.min(REQUIRED_RAIDER_KILLS, metadata.method_10550(METADATA_RAIDER_KILLS) + 1);
            metadata.method_10569(METADATA_RAIDER_KILLS, kills);

            if (kills >= REQUIRED_RAIDER_KILLS) {
                metadata.method_10582(METADATA_STAGE, STAGE_RETURN);
                player.method_7353(class_2561.method_43470("The raider party is broken. Return to the Lord Commander with the news."), true);
            }
            // The state is sent on every credited kill, not only on the stage change, so the
            // client sees the running count.
            profile.updateQuest(quest.withMetadata(metadata));
            GotQuests.sendQuestState(player);
        }
    }

    public static boolean canComplete(QuestInstance quest) {
        return quest != null && TEMPLATE_ID.equals(quest.templateId()) && STAGE_RETURN.equals(stage(quest));
    }

    public static String stage(QuestInstance quest) {
        // A null quest reads as the travel stage.
        return quest == null ? STAGE_TRAVEL : quest.metadata().method_10558(METADATA_STAGE);
    }

    public static int raiderKills(QuestInstance quest) {
        return quest == null ? 0 : quest.metadata().method_10550(METADATA_RAIDER_KILLS);
    }

    /**
     * Looks up the biome at the player's block position. A biome without a registry key counts as
     * not AlwaysWinter.
     */
    private static boolean isAlwaysWinterBiome(class_3222 player) {
        return player.method_51469().method_23753(player.method_24515()).method_40230()
            .map(RangerExploreQuestLogic::isAlwaysWinterKey)
            .orElse(false);
    }

    /**
     * Accepts the three AlwaysWinter variants: plain, forest and hills.
     */
    private static boolean isAlwaysWinterKey(class_5321<class_1959> key) {
        return key.equals(GotBiomeKeys.ALWAYS_WINTER)
            || key.equals(GotBiomeKeys.ALWAYS_WINTER_FOREST)
            || key.equals(GotBiomeKeys.ALWAYS_WINTER_HILLS);
    }
}
