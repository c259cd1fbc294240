/*
 * Holds one side-quest template and turns it into a concrete QuestInstance for a player and giver.
 * matches decides whether an NPC may offer it by role, kingdom and family stage. createInstance
 * either hands a few named templates to their own quest logic or derives item, count, due tick and
 * rewards from one offer seed, so the same player, NPC, cycle and template give the same offer.
 */
package trep.got.quest;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.KingdomNpcRole;
import trep.got.kingdom.ReputationTitle;
import trep.got.registry.GotDynastyNpcs;
import trep.got.skill.SkillAttributeType;

public record QuestTemplate(
        String id,
        String displayName,
        class_2960 itemId,
        List<class_2960> itemIds,
        int minCount,
        int maxCount,
        int minDurationDays,
        int maxDurationDays,
        Set<KingdomNpcRole> allowedRoles,
        Set<String> allowedKingdomIds,
        Set<GotDynastyNpcs.FamilyStage> allowedFamilyStages,
        List<QuestReward> rewards
) {

    /**
     * Copies make the collections immutable; Set.copyOf and List.copyOf reject null collections or
     * elements, and an absent or empty itemIds becomes a one-element list of itemId.
     */
    public QuestTemplate {
        itemIds = itemIds == null || itemIds.isEmpty() ? List.of(itemId) : List.copyOf(itemIds);
        allowedRoles = Set.copyOf(allowedRoles);
        allowedKingdomIds = Set.copyOf(allowedKingdomIds);
        allowedFamilyStages = Set.copyOf(allowedFamilyStages);
        rewards = List.copyOf(rewards);
    }

    public boolean matches(AbstractKingdomNpcEntity npc) {
        if (npc == null) {
            return false;
        }

        // With no allowed roles, every role except BLACKSMITH and LORD qualifies; a non-empty set
        // acts as a whitelist.
        if (allowedRoles.isEmpty()) {
            if (npc.getNpcRole() == KingdomNpcRole.BLACKSMITH || npc.getNpcRole() == KingdomNpcRole.LORD) {
                return false;
            }
        } else if (!allowedRoles.contains(npc.getNpcRole())) {
            return false;
        }

        // Kingdom ids are compared in string form, so an NPC without a kingdom fails any template
        // that names kingdoms.
        if (!allowedKingdomIds.isEmpty()) {
            if (npc.getKingdomId() == null || !allowedKingdomIds.contains(npc.getKingdomId().toString())) {
                return false;
            }
        }

        GotDynastyNpcs.FamilyStage familyStage = GotDynastyNpcs.familyStage(npc);
        // STANDARD NPCs pass when the template lists no stages or lists STANDARD; any other stage
        // must be listed, so an empty set admits only STANDARD.
        if (familyStage == GotDynastyNpcs.FamilyStage.STANDARD) {
            return allowedFamilyStages.isEmpty() || allowedFamilyStages.contains(GotDynastyNpcs.FamilyStage.STANDARD);
        }
        return allowedFamilyStages.contains(familyStage);
    }

    public QuestInstance createInstance(UUID playerUuid, AbstractKingdomNpcEntity npc, long worldTime, long offerCycle, ReputationTitle reputationTitle) {
        // These template ids bypass the generic roll below, and their result is returned
        // unchanged.
        if ("castle_shipment_delivery".equals(id)) {
            return ShipmentQuestLogic.createQuest(playerUuid, npc, worldTime, offerCycle, reputationTitle);
        }
        if ("lord_letter_delivery".equals(id)) {
            return LordLetterQuestLogic.createQuest(playerUuid, npc, worldTime, offerCycle, reputationTitle);
        }
        if ("nearby_bandit_camp_destroy".equals(id)) {
            return BanditCampQuestLogic.createQuest(playerUuid, npc, worldTime, offerCycle, reputationTitle);
        }
        if ("destroy_wildling_raider_camp".equals(id)) {
            return WildlingRaiderCampQuestLogic.createQuest(playerUuid, npc, worldTime, offerCycle, reputationTitle);
        }
        if ("nights_watch_ranger_explore".equals(id)) {
            return RangerExploreQuestLogic.createQuest(playerUuid, npc, worldTime, offerCycle, reputationTitle);
        }
        if ("valyrian_rumor".equals(id)) {
            return ValyrianRumorQuestLogic.createQuest(playerUuid, npc, worldTime, offerCycle, reputationTitle);
        }
        long seed = QuestTemplateRegistry.computeOfferSeed(playerUuid, npc.method_5667(), offerCycle, id);
        class_2960 requestedItemId = selectItemId(seed);
        // Count, duration and item read different bits of the seed (low bits, shifted by 7,
        // shifted by 11); with min 2 and max 4 the count is 2 plus floorMod(seed, 3).
        int requiredCount = minCount >= maxCount
                ? minCount
                : minCount + Math.floorMod((int) seed, maxCount - minCount + 1);
        long durationDays = minDurationDays >= maxDurationDays
                ? minDurationDays
                : minDurationDays + Math.floorMod((int) (seed >>> 7), maxDurationDays - minDurationDays + 1);
        // A day counts as 24000 ticks, so 3 days from tick 1000 gives a due tick of 73000.
        long dueAtTick = worldTime + durationDays * 24000L;

        int reputationExperience = 0;
        int goldIngots = 0;
        int ironIngots = 0;
        String skillTypeId = "";
        int skillPoints = 0;
        for (int index = 0; index < rewards.size(); index++) {
            QuestReward reward = rewards.get(index);
            // Offsetting by 31 per position gives each reward its own seed, so two identical
            // rewards can roll different amounts.
            long rewardSeed = seed + (31L * (index + 1));
            int amount = rollRewardAmount(reward, rewardSeed, requiredCount, reputationTitle);
            switch (reward.type()) {
                case REPUTATION_EXPERIENCE -> reputationExperience += amount;
                case GOLD_INGOTS -> goldIngots += amount;
                case IRON_INGOTS -> ironIngots += amount;
                // Points add up, but the skill type is overwritten, so with several skill rewards
                // the last one's type applies to the summed points.
                case SKILL_POINTS -> {
                    skillTypeId = reward.skillType() == null ? "" : reward.skillType().getId();
                    skillPoints += amount;
                }
            }
        }

        String questId = "quest_" + Math.abs((playerUuid.toString() + npc.method_5845() + worldTime + id).hashCode());
        return new QuestInstance(
                questId,
                id,
                npc.method_5667(),
                npc.method_5476().getString(),
                QuestTemplateRegistry.offerKey(npc.method_5667(), offerCycle),
                requestedItemId.toString(),
                requiredCount,
                worldTime,
                dueAtTick,
                reputationExperience,
                goldIngots,
                ironIngots,
                skillTypeId,
                skillPoints,
                "",
                0,
                "",
                "",
                "",
                "",
                requestedItemId.toString(),
                new class_2487()
        );
    }

    private static int rollRewardAmount(QuestReward reward, long seed, int requiredCount, ReputationTitle reputationTitle) {
        // Trading skill points are granted as a single point with a one-in-four chance
        if (reward.type() == QuestRewardType.SKILL_POINTS && reward.skillType() == SkillAttributeType.TRADING) {
            // Only this case bypasses QuestReward.roll, so its min, max, chance, per-item and
            // peasant settings are ignored.
            return Math.floorMod((int) ((seed * 17L) ^ (seed >>> 29)), 4) == 0 ? 1 : 0;
        }
        return reward.roll(seed, requiredCount, reputationTitle);
    }

    public String itemName() {
        class_1792 item = class_7923.field_41178.method_10223(itemId);
        // Falls back to a string taken from itemId when the registry lookup gives null or
        // class_1802.field_8162, otherwise uses the item's name text.
        return item == null || item == class_1802.field_8162 ? itemId.method_12832() : item.method_7848().getString();
    }

    public class_2960 selectItemId(long seed) {
        // A template with one item always asks for itemId; otherwise bits shifted by 11 pick the
        // index, e.g. three ids and a shifted value of 7 select index 1.
        if (itemIds.size() <= 1) {
            return itemId;
        }
        return itemIds.get(Math.floorMod((int) (seed >>> 11), itemIds.size()));
    }
}
