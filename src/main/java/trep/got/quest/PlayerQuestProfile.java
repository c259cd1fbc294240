/*
 * Holds one player's quest state: active quests, completed offer keys, quest ids that already
 * triggered a robber ambush, per-NPC cooldowns, per-template NPC cooldowns and negotiation
 * outcomes per offer. Bounded collections keep insertion order and evict their oldest entries past
 * a cap when a mark or set call adds one. cleanup drops expired quests, cooldowns and outdated
 * negotiations and reports whether anything changed. toNbt and fromNbt write and read all six
 * collections under fixed keys. The public getters return copies, so callers change state only
 * through the mutators.
 */
package trep.got.quest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;

import trep.got.entity.AbstractKingdomNpcEntity;

public final class PlayerQuestProfile {
    /**
     * The caps bound the saved data. Re-adding an existing entry keeps its original position, so
     * eviction follows first insertion, not last use.
     */
    private static final int MAX_COMPLETED_OFFER_KEYS = 128;
    private static final int MAX_NPC_COOLDOWNS = 128;
    private static final int MAX_NEGOTIATED_OFFERS = 256;
    private static final int MAX_TEMPLATE_NPC_COOLDOWNS = 256;
    private static final int MAX_ROBBER_AMBUSHED_QUESTS = 256;

    private final List<QuestInstance> activeQuests = new ArrayList<>();
    private final LinkedHashSet<String> completedOfferKeys = new LinkedHashSet<>();
    private final LinkedHashSet<String> robberAmbushedQuestIds = new LinkedHashSet<>();
    /**
     * The values are offer-window numbers (a time divided by offerWindowTicks), not ticks.
     */
    private final LinkedHashMap<UUID, Long> npcCooldownEndWindows = new LinkedHashMap<>();
    /**
     * The keys have the form "npcUuid|templateId" and the values are absolute tick times.
     */
    private final LinkedHashMap<String, Long> templateNpcCooldownEndTicks = new LinkedHashMap<>();
    /**
     * The keys are offer keys whose text after the last ':' is read as the offer cycle during
     * cleanup.
     */
    private final LinkedHashMap<String, QuestNegotiationOutcome> negotiationOutcomes = new LinkedHashMap<>();

    public List<QuestInstance> getActiveQuests() {
        return List.copyOf(this.activeQuests);
    }

    public int activeQuestCount() {
        return this.activeQuests.size();
    }

    public QuestInstance findByNpc(UUID npcUuid) {
        if (npcUuid == null) {
            return null;
        }
        for (QuestInstance quest : this.activeQuests) {
            if (npcUuid.equals(quest.giverNpcUuid())) {
                return quest;
            }
        }
        return null;
    }

    public QuestInstance findById(String questId) {
        if (questId == null || questId.isBlank()) {
            return null;
        }
        for (QuestInstance quest : this.activeQuests) {
            if (quest.id().equals(questId)) {
                return quest;
            }
        }
        return null;
    }

    public QuestInstance findForNpc(AbstractKingdomNpcEntity npc) {
        if (npc == null) {
            return null;
        }
        for (QuestInstance quest : this.activeQuests) {
            if (quest.matchesNpc(npc)) {
                return quest;
            }
        }
        return null;
    }

    /**
     * Prefers a quest for this NPC that the player can complete now. Otherwise it returns the
     * first matching quest, so a caller can still show progress. It returns null only when no
     * quest matches.
     */
    public QuestInstance findCompletableForNpc(AbstractKingdomNpcEntity npc, class_1657 player) {
        if (npc == null || player == null) {
            return null;
        }

        QuestInstance fallback = null;
        for (QuestInstance quest : this.activeQuests) {
            if (!quest.matchesNpc(npc)) {
                continue;
            }
            if (quest.canComplete(player)) {
                return quest;
            }
            if (fallback == null) {
                fallback = quest;
            }
        }

        return fallback;
    }

    public boolean hasActiveQuest(String questId) {
        if (questId == null || questId.isBlank()) {
            return false;
        }
        for (QuestInstance quest : this.activeQuests) {
            if (quest.id().equals(questId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Duplicate ids are not checked here, and the find methods return the first match.
     */
    public void addQuest(QuestInstance quest) {
        if (quest != null) {
            this.activeQuests.add(quest);
        }
    }

    /**
     * Removes every quest whose id matches.
     */
    public void removeQuest(String questId) {
        this.activeQuests.removeIf(quest -> quest.id().equals(questId));
    }

    /**
     * Replaces only the first quest with the same id. An id that is not active is ignored rather
     * than added.
     */
    public void updateQuest(QuestInstance updatedQuest) {
        if (updatedQuest == null || updatedQuest.id() == null || updatedQuest.id().isBlank()) {
            return;
        }
        for (int index = 0; index < this.activeQuests.size(); index++) {
            if (this.activeQuests.get(index).id().equals(updatedQuest.id())) {
                this.activeQuests.set(index, updatedQuest);
                return;
            }
        }
    }

    /**
     * For example, adding a 129th distinct key evicts the oldest key.
     */
    public void markOfferCompleted(String offerKey) {
        if (offerKey == null || offerKey.isBlank()) {
            return;
        }
        this.completedOfferKeys.add(offerKey);
        while (this.completedOfferKeys.size() > MAX_COMPLETED_OFFER_KEYS) {
            this.completedOfferKeys.removeFirst();
        }
    }

    public boolean hasCompletedOffer(String offerKey) {
        return offerKey != null && this.completedOfferKeys.contains(offerKey);
    }

    public void markRobberAmbushTriggered(String questId) {
        if (questId == null || questId.isBlank()) {
            return;
        }
        this.robberAmbushedQuestIds.add(questId);
        while (this.robberAmbushedQuestIds.size() > MAX_ROBBER_AMBUSHED_QUESTS) {
            this.robberAmbushedQuestIds.removeFirst();
        }
    }

    public boolean hasRobberAmbushTriggered(String questId) {
        return questId != null && this.robberAmbushedQuestIds.contains(questId);
    }

    public Set<String> getCompletedOfferKeys() {
        return Set.copyOf(this.completedOfferKeys);
    }

    public void setNpcCooldown(UUID npcUuid, long cooldownEndWindow) {
        if (npcUuid == null) {
            return;
        }
        this.npcCooldownEndWindows.put(npcUuid, cooldownEndWindow);
        while (this.npcCooldownEndWindows.size() > MAX_NPC_COOLDOWNS) {
            this.npcCooldownEndWindows.remove(this.npcCooldownEndWindows.firstEntry().getKey());
        }
    }

    /**
     * The cooldown lasts until the world reaches the stored window. For example, with a current
     * window of 5, an end window of 6 is still active and 5 has ended, which matches the <= test
     * in cleanup.
     */
    public boolean isNpcOnCooldown(UUID npcUuid, long worldTime) {
        if (npcUuid == null) {
            return false;
        }
        Long endWindow = this.npcCooldownEndWindows.get(npcUuid);
        return endWindow != null && endWindow > (worldTime / QuestTemplateRegistry.offerWindowTicks());
    }

    public Map<UUID, Long> getNpcCooldownEndWindows() {
        return Map.copyOf(this.npcCooldownEndWindows);
    }

    public void setTemplateNpcCooldown(UUID npcUuid, String templateId, long cooldownEndTick) {
        String key = templateNpcCooldownKey(npcUuid, templateId);
        if (key == null) {
            return;
        }
        this.templateNpcCooldownEndTicks.put(key, cooldownEndTick);
        while (this.templateNpcCooldownEndTicks.size() > MAX_TEMPLATE_NPC_COOLDOWNS) {
            this.templateNpcCooldownEndTicks.remove(this.templateNpcCooldownEndTicks.firstEntry().getKey());
        }
    }

    /**
     * Unlike NPC cooldowns, this one compares raw ticks, and a null NPC or blank template id never
     * counts as being on cooldown.
     */
    public boolean isTemplateNpcOnCooldown(UUID npcUuid, String templateId, long worldTime) {
        String key = templateNpcCooldownKey(npcUuid, templateId);
        if (key == null) {
            return false;
        }
        Long endTick = this.templateNpcCooldownEndTicks.get(key);
        return endTick != null && endTick > worldTime;
    }

    public Map<String, Long> getTemplateNpcCooldownEndTicks() {
        return Map.copyOf(this.templateNpcCooldownEndTicks);
    }

    public QuestNegotiationOutcome getNegotiationOutcome(String offerKey) {
        return offerKey == null ? null : this.negotiationOutcomes.get(offerKey);
    }

    public boolean hasNegotiatedOffer(String offerKey) {
        return getNegotiationOutcome(offerKey) != null;
    }

    public void setNegotiationOutcome(String offerKey, QuestNegotiationOutcome outcome) {
        if (offerKey == null || offerKey.isBlank() || outcome == null) {
            return;
        }
        this.negotiationOutcomes.put(offerKey, outcome);
        while (this.negotiationOutcomes.size() > MAX_NEGOTIATED_OFFERS) {
            this.negotiationOutcomes.remove(this.negotiationOutcomes.firstEntry().getKey());
        }
    }

    public Map<String, QuestNegotiationOutcome> getNegotiationOutcomes() {
        return Map.copyOf(this.negotiationOutcomes);
    }

    /**
     * questTime drives quest expiry, NPC cooldown windows and negotiation pruning, while worldTime
     * drives template cooldowns. Completed offer keys and ambush ids are never pruned here and
     * rely only on their caps.
     */
    public boolean cleanup(long questTime, long worldTime) {
        boolean changed = this.activeQuests.removeIf(quest -> quest.isExpired(questTime));
        long currentOfferWindow = questTime / QuestTemplateRegistry.offerWindowTicks();
        if (this.npcCooldownEndWindows.entrySet().removeIf(entry -> entry.getValue() <= currentOfferWindow)) {
            changed = true;
        }
        if (this.templateNpcCooldownEndTicks.entrySet().removeIf(entry -> entry.getValue() <= worldTime)) {
            changed = true;
        }
        // Drops outcomes from earlier offer cycles. A key whose cycle can't be parsed yields
        // Long.MIN_VALUE and is always dropped.
        if (this.negotiationOutcomes.entrySet().removeIf(entry -> offerCycleOf(entry.getKey()) < currentOfferWindow)) {
            changed = true;
        }
        return changed;
    }

    /**
     * Copies the entries of other into this profile. The QuestInstance objects are shared, not
     * duplicated, and other must not be null.
     */
    public void copyFrom(PlayerQuestProfile other) {
        this.activeQuests.clear();
        this.activeQuests.addAll(other.activeQuests);
        this.completedOfferKeys.clear();
        this.completedOfferKeys.addAll(other.completedOfferKeys);
        this.robberAmbushedQuestIds.clear();
        this.robberAmbushedQuestIds.addAll(other.robberAmbushedQuestIds);
        this.npcCooldownEndWindows.clear();
        this.npcCooldownEndWindows.putAll(other.npcCooldownEndWindows);
        this.templateNpcCooldownEndTicks.clear();
        this.templateNpcCooldownEndTicks.putAll(other.templateNpcCooldownEndTicks);
        this.negotiationOutcomes.clear();
        this.negotiationOutcomes.putAll(other.negotiationOutcomes);
    }

    public void clear() {
        this.activeQuests.clear();
        this.completedOfferKeys.clear();
        this.robberAmbushedQuestIds.clear();
        this.npcCooldownEndWindows.clear();
        this.templateNpcCooldownEndTicks.clear();
        this.negotiationOutcomes.clear();
    }

    /**
     * Writes every collection in insertion order, so a saved and reloaded profile keeps the same
     * eviction order.
     */
    public class_2487 toNbt() {
        class_2487 root = new class_2487();
        class_2499 questList = new class_2499();
        for (QuestInstance quest : this.activeQuests) {
            questList.add(quest.toNbt());
        }
        root.method_10566("active_quests", questList);
        class_2499 completedList = new class_2499();
        for (String offerKey : this.completedOfferKeys) {
            completedList.add(class_2519.method_23256(offerKey));
        }
        root.method_10566("completed_offer_keys", completedList);
        class_2499 robberAmbushList = new class_2499();
        for (String questId : this.robberAmbushedQuestIds) {
            robberAmbushList.add(class_2519.method_23256(questId));
        }
        root.method_10566("robber_ambushed_quests", robberAmbushList);
        class_2499 cooldownList = new class_2499();
        for (Map.Entry<UUID, Long> entry : this.npcCooldownEndWindows.entrySet()) {
            class_2487 cooldownTag = new class_2487();
            cooldownTag.method_25927("npc_uuid", entry.getKey());
            cooldownTag.method_10544("end_window", entry.getValue());
            cooldownList.add(cooldownTag);
        }
        root.method_10566("npc_cooldowns", cooldownList);
        class_2499 templateCooldownList = new class_2499();
        for (Map.Entry<String, Long> entry : this.templateNpcCooldownEndTicks.entrySet()) {
            // The split is limited to two parts at the first '|'. Since a UUID contains no '|',
            // any '|' in the template id survives. A key that does not split into two parts is
            // left out.
            String[] split = entry.getKey().split("\\|", 2);
            if (split.length != 2) {
                continue;
            }
            class_2487 cooldownTag = new class_2487();
            cooldownTag.method_10582("npc_uuid", split[0]);
            cooldownTag.method_10582("template_id", split[1]);
            cooldownTag.method_10544("end_tick", entry.getValue());
            templateCooldownList.add(cooldownTag);
        }
        root.method_10566("template_npc_cooldowns", templateCooldownList);
        class_2499 negotiationList = new class_2499();
        for (Map.Entry<String, QuestNegotiationOutcome> entry : this.negotiationOutcomes.entrySet()) {
            class_2487 negotiationTag = new class_2487();
            negotiationTag.method_10582("offer_key", entry.getKey());
            negotiationTag.method_10582("outcome", entry.getValue().getId());
            negotiationList.add(negotiationTag);
        }
        root.method_10566("negotiation_outcomes", negotiationList);
        return root;
    }

    /**
     * Reads into the fields directly, so the size caps are not enforced until the next mark or set
     * call on that collection.
     */
    public static PlayerQuestProfile fromNbt(class_2487 root) {
        PlayerQuestProfile profile = new PlayerQuestProfile();
        class_2499 questList = root.method_10554("active_quests", 10);
        for (int index = 0; index < questList.size(); index++) {
            profile.activeQuests.add(QuestInstance.fromNbt(questList.method_10602(index)));
        }
        class_2499 completedList = root.method_10554("completed_offer_keys", 8);
        for (int index = 0; index < completedList.size(); index++) {
            profile.completedOfferKeys.add(completedList.method_10608(index));
        }
        class_2499 robberAmbushList = root.method_10554("robber_ambushed_quests", 8);
        for (int index = 0; index < robberAmbushList.size(); index++) {
            String questId = robberAmbushList.method_10608(index);
            // Blank ambush ids are skipped, but completed offer keys are loaded as they stand.
            if (!questId.isBlank()) {
                profile.robberAmbushedQuestIds.add(questId);
            }
        }
        class_2499 cooldownList = root.method_10554("npc_cooldowns", 10);
        for (int index = 0; index < cooldownList.size(); index++) {
            class_2487 cooldownTag = cooldownList.method_10602(index);
            // An NPC cooldown entry that has no stored UUID is dropped.
            if (cooldownTag.method_25928("npc_uuid")) {
                profile.npcCooldownEndWindows.put(cooldownTag.method_25926("npc_uuid"), cooldownTag.method_10537("end_window"));
            }
        }
        class_2499 templateCooldownList = root.method_10554("template_npc_cooldowns", 10);
        for (int index = 0; index < templateCooldownList.size(); index++) {
            class_2487 cooldownTag = templateCooldownList.method_10602(index);
            // A missing npc_uuid or a blank template id makes the key null, so the entry is
            // skipped.
            String key = templateNpcCooldownKey(
                    cooldownTag.method_10545("npc_uuid") ? UUID.fromString(cooldownTag.method_10558("npc_uuid")) : null,
                    cooldownTag.method_10558("template_id")
            );
            if (key != null) {
                profile.templateNpcCooldownEndTicks.put(key, cooldownTag.method_10537("end_tick"));
            }
        }
        class_2499 negotiationList = root.method_10554("negotiation_outcomes", 10);
        for (int index = 0; index < negotiationList.size(); index++) {
            class_2487 negotiationTag = negotiationList.method_10602(index);
            QuestNegotiationOutcome outcome = QuestNegotiationOutcome.byId(negotiationTag.method_10558("outcome"));
            String offerKey = negotiationTag.method_10558("offer_key");
            // An entry is dropped when its outcome id does not resolve through byId or its offer
            // key is blank.
            if (outcome != null && !offerKey.isBlank()) {
                profile.negotiationOutcomes.put(offerKey, outcome);
            }
        }
        return profile;
    }

    /**
     * Reads the number after the last ':'. For example, "x:42" gives 42, while "x:", "x:a" and
     * text with no ':' give Long.MIN_VALUE.
     */
    private static long offerCycleOf(String offerKey) {
        if (offerKey == null) {
            return Long.MIN_VALUE;
        }
        int separator = offerKey.lastIndexOf(':');
        if (separator < 0 || separator >= offerKey.length() - 1) {
            return Long.MIN_VALUE;
        }
        try {
            return Long.parseLong(offerKey.substring(separator + 1));
        } catch (NumberFormatException ignored) {
            return Long.MIN_VALUE;
        }
    }

    /**
     * Builds the "npcUuid|templateId" key shared by the setter, the lookup and fromNbt. It returns
     * null when either part is missing.
     */
    private static String templateNpcCooldownKey(UUID npcUuid, String templateId) {
        if (npcUuid == null || templateId == null || templateId.isBlank()) {
            return null;
        }
        return npcUuid + "|" + templateId;
    }
}
