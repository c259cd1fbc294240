/*
 * Client-side mirror of the quest journal that the server sends, used to answer UI and dialogue
 * questions about active quests, cooldowns, negotiation outcomes and slot colors. apply replaces
 * every snapshot field at once on the client thread, bumps version and then notifies the dialogue
 * scene, so readers can compare version to notice changes. Lookups scan activeQuests in order, so
 * a quest's list position doubles as its slot index for colors, marker items, location markers and
 * castle indicators. currentQuestTime keeps its own day counter across calls, which clear resets
 * so the next call re-seeds it from the world.
 */
package trep.got.client.quest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

import trep.got.client.dialogue.DialogueSceneClientState;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.item.QuestDeliveryItemData;
import trep.got.network.QuestJournalStatePayload;
import trep.got.quest.QuestNegotiationOutcome;
import trep.got.quest.QuestTemplate;
import trep.got.quest.QuestTemplateRegistry;
import trep.got.registry.GotGameRules;
import trep.got.registry.GotItems;

@Environment(EnvType.CLIENT)
public final class QuestJournalClientState {
    /**
     * One color per quest slot; its length (three) caps the slot count used by
     * getNextQuestSlotIndex, and the switch in getQuestMarkerStack covers the same three indices.
     */
    private static final int[] QUEST_SLOT_COLORS = {0xFF7FCBFF, 0xFFF4E58A, 0xFF98E59B};

    private static List<QuestJournalStatePayload.Entry> activeQuests = List.of();
    private static List<String> completedOfferKeys = List.of();
    /**
     * Keyed by the NPC UUID string; values are offer-window numbers, not ticks, compared in
     * isNpcOnCooldown against worldTime divided by the window length.
     */
    private static Map<String, Long> npcCooldownEndWindows = Map.of();
    /**
     * Keyed by "npcUuid|templateId", built the same way in apply and isTemplateNpcOnCooldown so
     * lookups hit; values are absolute tick counts.
     */
    private static Map<String, Long> templateNpcCooldownEndTicks = Map.of();
    private static Map<String, QuestNegotiationOutcome> negotiationOutcomes = Map.of();
    private static long offerCycle;
    private static long trackedDay;
    /**
     * Day-tracking state for currentQuestTime; trackedDay only grows between clears, and
     * questTimeInitialized false makes the next call seed it from the world.
     */
    private static long lastObservedTimeOfDay;
    private static boolean lastObservedAffectedByTimeSkip = true;
    private static boolean questTimeInitialized;
    /**
     * Incremented on every apply and clear so callers can cache derived data and refresh only when
     * this number changes.
     */
    private static int version;

    private QuestJournalClientState() {
    }

    public static void apply(QuestJournalStatePayload payload, class_310 client) {
        // Deferred through execute so all fields are swapped on the client thread; a reader on
        // that thread never sees half of one payload and half of another.
        client.execute(() -> {
            offerCycle = payload.offerCycle();
            activeQuests = payload.activeQuests();
            completedOfferKeys = payload.completedOfferKeys();
            // Duplicate NPC entries keep the larger end window, so a repeated UUID never shortens
            // a cooldown.
            npcCooldownEndWindows = payload.npcCooldowns().stream().collect(java.util.stream.Collectors.toUnmodifiableMap(
                QuestJournalStatePayload.CooldownEntry::npcUuid,
                QuestJournalStatePayload.CooldownEntry::endWindow,
                Math::max));
            templateNpcCooldownEndTicks = payload.templateNpcCooldowns().stream().collect(java.util.stream.Collectors.toUnmodifiableMap(
                    entry -> entry.npcUuid() + "|" + entry.templateId(),
                    QuestJournalStatePayload.TemplateCooldownEntry::endTick,
                    Math::max));
            // Outcome ids that byId cannot resolve are dropped rather than stored as null; for a
            // repeated offer key the later entry wins.
            negotiationOutcomes = payload.negotiations().stream()
                    .map(entry -> java.util.Map.entry(entry.offerKey(), QuestNegotiationOutcome.byId(entry.outcomeId())))
                    .filter(entry -> entry.getValue() != null)
                    .collect(java.util.stream.Collectors.toUnmodifiableMap(java.util.Map.Entry::getKey, java.util.Map.Entry::getValue, (left, right) -> right));
            version++;
            // Called after version++ so the dialogue scene already sees the new version and data
            // when it reacts.
            DialogueSceneClientState.onQuestJournalUpdated(client);
        });
    }

    /**
     * Runs immediately on the calling thread, unlike apply; it also resets quest-time tracking, so
     * the next currentQuestTime call starts counting from the world's current day.
     */
    public static void clear() {
        activeQuests = List.of();
        completedOfferKeys = List.of();
        npcCooldownEndWindows = Map.of();
        templateNpcCooldownEndTicks = Map.of();
        negotiationOutcomes = Map.of();
        offerCycle = 0L;
        trackedDay = 0L;
        lastObservedTimeOfDay = 0L;
        lastObservedAffectedByTimeSkip = true;
        questTimeInitialized = false;
        version++;
    }

    public static List<QuestJournalStatePayload.Entry> getActiveQuests() {
        return activeQuests;
    }

    public static QuestJournalStatePayload.Entry findByNpc(UUID npcUuid) {
        if (npcUuid == null) {
            return null;
        }
        String id = npcUuid.toString();
        for (QuestJournalStatePayload.Entry entry : activeQuests) {
            if (entry.giverNpcUuid().equals(id)) {
                return entry;
            }
        }
        return null;
    }

    public static QuestJournalStatePayload.Entry findByNpc(AbstractKingdomNpcEntity npc) {
        if (npc == null) {
            return null;
        }
        for (QuestJournalStatePayload.Entry entry : activeQuests) {
            if (matchesNpc(entry, npc)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Returns the first matching quest the player can finish right now; if none can be finished it
     * returns the first matching quest, or null when no quest matches this NPC.
     */
    public static QuestJournalStatePayload.Entry findCompletableByNpc(AbstractKingdomNpcEntity npc, class_746 player) {
        if (npc == null || player == null) {
            return null;
        }

        QuestJournalStatePayload.Entry fallback = null;
        for (QuestJournalStatePayload.Entry entry : activeQuests) {
            if (!matchesNpc(entry, npc)) {
                continue;
            }
            if (canCompleteQuest(player, entry)) {
                return entry;
            }
            if (fallback == null) {
                fallback = entry;
            }
        }
        return fallback;
    }

    public static int findQuestIndexByNpc(UUID npcUuid) {
        if (npcUuid == null) {
            return -1;
        }
        String id = npcUuid.toString();
        for (int index = 0; index < activeQuests.size(); index++) {
            if (activeQuests.get(index).giverNpcUuid().equals(id)) {
                return index;
            }
        }
        return -1;
    }

    public static int findQuestIndexByNpc(AbstractKingdomNpcEntity npc) {
        if (npc == null) {
            return -1;
        }

        for (int index = 0; index < activeQuests.size(); index++) {
            if (matchesNpc(activeQuests.get(index), npc)) {
                return index;
            }
        }

        return -1;
    }

    public static int getQuestColorForNpc(UUID npcUuid) {
        return getQuestColor(findQuestIndexByNpc(npcUuid));
    }

    /**
     * Indices 0 to 2 map to slot colors; any other index, including the -1 from the lookups,
     * yields 0xFFFFFFFF.
     */
    public static int getQuestColor(int questIndex) {
        return questIndex >= 0 && questIndex < QUEST_SLOT_COLORS.length ? QUEST_SLOT_COLORS[questIndex] : 0xFFFFFFFF;
    }

    public static class_1799 getQuestMarkerStack(int questIndex) {
        return switch (questIndex) {
            case 0 -> new class_1799(GotItems.QUEST_MARKER_ONE);
            case 1 -> new class_1799(GotItems.QUEST_MARKER_TWO);
            case 2 -> new class_1799(GotItems.QUEST_MARKER_THREE);
            // Out-of-range indices get the shared constant stack instead of a new marker.
            default -> class_1799.field_8037;
        };
    }

    /**
     * With two active quests the next slot is 2; with three the slots are full and -1 comes back,
     * which getNextQuestColor turns into the fallback color.
     */
    public static int getNextQuestSlotIndex() {
        return activeQuests.size() >= QUEST_SLOT_COLORS.length ? -1 : activeQuests.size();
    }

    public static int getNextQuestColor() {
        return getQuestColor(getNextQuestSlotIndex());
    }

    public static long getOfferCycle() {
        return offerCycle;
    }

    public static int getVersion() {
        return version;
    }

    /**
     * Returns the start tick of the tracked day (trackedDay * 24000), so for trackedDay 5 it
     * returns 120000; with no world it returns 0 and leaves tracking untouched.
     */
    public static long currentQuestTime(@Nullable class_638 world) {
        if (world == null) {
            return 0L;
        }

        boolean affectedByTimeSkip = true;
        long worldTime = world.method_8510();
        long currentTimeOfDay = world.method_8532();
        long observedTime = affectedByTimeSkip ? currentTimeOfDay : worldTime;

        // First call after a clear seeds trackedDay from the game-rule day helpers and records the
        // observed time, so later calls only add increments on top.
        if (!questTimeInitialized) {
            trackedDay = affectedByTimeSkip
                ? GotGameRules.skipAwareDay(worldTime, currentTimeOfDay)
                : GotGameRules.regularDay(worldTime);
            lastObservedTimeOfDay = observedTime;
            lastObservedAffectedByTimeSkip = affectedByTimeSkip;
            questTimeInitialized = true;
            return trackedDay * 24000L;
        }

        // If the time source changed since the last call, only the baseline is re-recorded and no
        // day is added, avoiding a jump from comparing two different clocks.
        if (lastObservedAffectedByTimeSkip != affectedByTimeSkip) {
            lastObservedTimeOfDay = observedTime;
            lastObservedAffectedByTimeSkip = affectedByTimeSkip;
            return trackedDay * 24000L;
        }

        long previousTimeOfDay = lastObservedTimeOfDay;
        lastObservedTimeOfDay = observedTime;

        // Whole-day difference: moving from 47000 to 73000 gives days 1 and 3, so trackedDay grows
        // by 2.
        long previousDay = previousTimeOfDay / 24000L;
        long currentDay = observedTime / 24000L;
        long dayIncrease = 0L;

        if (currentDay > previousDay) {
            dayIncrease = currentDay - previousDay;
        } else if (affectedByTimeSkip
            && GotGameRules.normalizeTimeOfDay(currentTimeOfDay) < GotGameRules.normalizeTimeOfDay(previousTimeOfDay)) {
            dayIncrease = 1L;
        }

        if (dayIncrease > 0L) {
            trackedDay += dayIncrease;
        }

        return trackedDay * 24000L;
    }

    public static boolean hasCompletedOffer(String offerKey) {
        return offerKey != null && completedOfferKeys.contains(offerKey);
    }

    public static QuestNegotiationOutcome getNegotiationOutcome(String offerKey) {
        return offerKey == null ? null : negotiationOutcomes.get(offerKey);
    }

    /**
     * Converts worldTime into a window number and blocks while the stored end window is still
     * ahead; if offerWindowTicks() returned 12000, time 30000 is window 2, so end window 3 blocks
     * and end window 2 does not.
     */
    public static boolean isNpcOnCooldown(UUID npcUuid, long worldTime) {
        if (npcUuid == null) {
            return false;
        }

        Long endWindow = npcCooldownEndWindows.get(npcUuid.toString());
        return endWindow != null && endWindow > worldTime / QuestTemplateRegistry.offerWindowTicks();
    }

    public static boolean isTemplateNpcOnCooldown(UUID npcUuid, String templateId, long worldTime) {
        if (npcUuid == null || templateId == null || templateId.isBlank()) {
            return false;
        }
        // The UUID is concatenated with its string form, matching the key built from the payload's
        // npcUuid in apply; the cooldown ends once worldTime reaches endTick.
        Long endTick = templateNpcCooldownEndTicks.get(npcUuid + "|" + templateId);
        return endTick != null && endTick > worldTime;
    }

    /**
     * An id that fails to parse yields field_8162, which canCompleteQuest treats the same as no
     * item.
     */
    public static class_1792 resolveItem(String itemId) {
        class_2960 parsed = class_2960.method_12829(itemId);
        return parsed == null ? class_1802.field_8162 : class_7923.field_41178.method_10223(parsed);
    }

    public static boolean canCompleteQuest(class_746 player, QuestJournalStatePayload.Entry quest) {
        if (player == null || quest == null) {
            return false;
        }
        // These two templates never report completable here, so findCompletableByNpc falls back to
        // the first matching entry for them.
        if ("main_pledge".equals(quest.templateId())) {
            return false;
        }
        if ("valyrian_rumor".equals(quest.templateId())) {
            return false;
        }
        // Castle-targeted quests count only stacks tagged for this quest id, summing stack sizes
        // over every slot, so tagged items split across slots still add up.
        if (!quest.targetCastleId().isBlank()) {
            int count = 0;
            for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
                var stack = player.method_31548().method_5438(slot);
                if (QuestDeliveryItemData.matchesQuest(stack, quest.id())) {
                    count += stack.method_7947();
                }
            }
            return count >= quest.requiredCount();
        }
        // Camp and exploration templates have no item to count; they rely on the objectiveComplete
        // flag sent by the server.
        if ("nearby_bandit_camp_destroy".equals(quest.templateId())) {
            return quest.objectiveComplete();
        }
        if ("destroy_wildling_raider_camp".equals(quest.templateId()) || "nights_watch_ranger_explore".equals(quest.templateId())) {
            return quest.objectiveComplete();
        }
        // Checked after the template-specific branches, so other templates fall through to
        // counting plain items of the resolved type against requiredCount.
        class_1792 item = resolveItem(quest.itemId());
        if (item == null || item == class_1802.field_8162) {
            return false;
        }

        int count = 0;
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            var stack = player.method_31548().method_5438(slot);
            if (stack.method_31574(item)) {
                count += stack.method_7947();
            }
        }
        return count >= quest.requiredCount();
    }

    public static List<QuestLocationMarker> getQuestLocationMarkers() {
        List<QuestLocationMarker> markers = new ArrayList<>();
        // The index stored in each marker is the quest's position in activeQuests, so it lines up
        // with the slot color and marker item for that quest.
        for (int index = 0; index < activeQuests.size(); index++) {
            QuestJournalStatePayload.Entry entry = activeQuests.get(index);
            if (!entry.hasLocation()) {
                continue;
            }
            markers.add(new QuestLocationMarker(
                entry.id(),
                entry.templateId(),
                index,
                entry.locationX(),
                entry.locationY(),
                entry.locationZ()
            ));
        }
        // Returned as an immutable copy so callers cannot alter the list built here.
        return List.copyOf(markers);
    }

    public static String getActivePledgeObjectiveActionId() {
        return "";
    }

    /**
     * Null or blank castle ids return an empty list; otherwise only quests whose targetCastleId
     * equals the given id are included, in journal order.
     */
    public static List<CastleQuestIndicator> getCastleQuestIndicators(String castleId) {
        if (castleId == null || castleId.isBlank()) {
            return List.of();
        }

        List<CastleQuestIndicator> indicators = new ArrayList<>();
        for (int index = 0; index < activeQuests.size(); index++) {
            QuestJournalStatePayload.Entry entry = activeQuests.get(index);
            if (!castleId.equals(entry.targetCastleId())) {
                continue;
            }

            indicators.add(new CastleQuestIndicator(
                entry.id(),
                entry.templateId(),
                index,
                labelForCastleQuest(entry)
            ));
        }
        return List.copyOf(indicators);
    }

    /**
     * The pledge template gets a fixed label; other templates use the registry display name, and
     * unknown templates or a null entry fall back to "Quest".
     */
    private static String labelForCastleQuest(QuestJournalStatePayload.Entry entry) {
        if (entry == null) {
            return "Quest";
        }
        if ("main_pledge".equals(entry.templateId())) {
            return "Pledge Quest";
        }

        QuestTemplate template = QuestTemplateRegistry.get(entry.templateId());
        return template == null ? "Quest" : template.displayName();
    }

    /**
     * Matching rules by template: the pledge and castle-targeted quests match by castle and role
     * name, ignoring case; the rumor quest matches depending on its current objective; any other
     * quest matches only its giver by UUID string.
     */
    private static boolean matchesNpc(QuestJournalStatePayload.Entry quest, AbstractKingdomNpcEntity npc) {
        if (quest == null || npc == null) {
            return false;
        }
        if ("main_pledge".equals(quest.templateId())) {
            return quest.targetCastleId().equals(npc.got$getCastle())
                && quest.targetRoleId().equalsIgnoreCase(npc.getNpcRole().name());
        }
        if ("valyrian_rumor".equals(quest.templateId())) {
            // In the identity step any NPC of that kingdom with the target role matches, and a
            // null kingdom id never does; objectives other than the two checked here match no NPC.
            if ("confirm_identity".equals(quest.objectiveActionId())) {
                return npc.getKingdomId() != null
                    && "agob:targaryen".equals(npc.getKingdomId().toString())
                    && quest.targetRoleId().equalsIgnoreCase(npc.getNpcRole().name());
            }
            if ("return_to_giver".equals(quest.objectiveActionId())) {
                return quest.giverNpcUuid().equals(npc.method_5667().toString());
            }
            return false;
        }
        if (!quest.targetCastleId().isBlank()) {
            return quest.targetCastleId().equals(npc.got$getCastle())
                && quest.targetRoleId().equalsIgnoreCase(npc.getNpcRole().name());
        }
        return quest.giverNpcUuid().equals(npc.method_5667().toString());
    }

    /**
     * Plain snapshot built by getQuestLocationMarkers; questIndex is the quest's slot position at
     * the time of the call.
     */
    @Environment(EnvType.CLIENT)
    public record QuestLocationMarker(String questId, String templateId, int questIndex, int x, int y, int z) {
    }

    /**
     * color and markerStack resolve from questIndex each time they are called, so both follow the
     * same slot rules as the static helpers.
     */
    @Environment(EnvType.CLIENT)
    public record CastleQuestIndicator(String questId, String templateId, int questIndex, String label) {
        public int color() {
            return QuestJournalClientState.getQuestColor(questIndex);
        }

        public class_1799 markerStack() {
            return QuestJournalClientState.getQuestMarkerStack(questIndex);
        }
    }
}
