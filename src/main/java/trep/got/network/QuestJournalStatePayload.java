/*
 * Sends a player's quest journal: an offer cycle, active quests, completed offer keys, two kinds
 * of NPC cooldown, and negotiation outcomes. CODEC writes the cycle first and then five
 * count-prefixed sections in a fixed order, and the reader rebuilds them in that same order.
 * Fields carry no names or tags, so any change to a record's components needs the same change in
 * both the writer and the reader.
 */
package trep.got.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record QuestJournalStatePayload(
    long offerCycle,
    List<Entry> activeQuests,
    List<String> completedOfferKeys,
    List<CooldownEntry> npcCooldowns,
    List<TemplateCooldownEntry> templateNpcCooldowns,
    List<NegotiationEntry> negotiations
) implements class_8710 {
    public static final class_8710.class_9154<QuestJournalStatePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("agob", "quest_journal_state"));
    /**
     * There is no compact constructor, so every list must be non-null by the time it is written,
     * or size() throws.
     */
    public static final class_9139<class_9129, QuestJournalStatePayload> CODEC = class_8710.method_56484((value, buf) -> {
        // The cycle is written with method_52974, which the reader pairs with readLong.
        buf.method_52974(value.offerCycle);
        buf.method_10804(value.activeQuests.size());
        for (Entry entry : value.activeQuests) {
            buf.method_10814(entry.id());
            buf.method_10814(entry.templateId());
            buf.method_10814(entry.giverNpcUuid());
            buf.method_10814(entry.giverNpcName());
            buf.method_10814(entry.itemId());
            buf.method_10804(entry.requiredCount());
            // Tick values travel as longs, while counts and rewards use the same int encoding as
            // the section sizes.
            buf.method_52974(entry.acceptedAtTick());
            buf.method_52974(entry.dueAtTick());
            buf.method_10804(entry.reputationExperience());
            buf.method_10804(entry.goldIngots());
            buf.method_10804(entry.ironIngots());
            buf.method_10814(entry.skillTypeId());
            buf.method_10804(entry.skillPoints());
            buf.method_10814(entry.bonusSkillTypeId());
            buf.method_10804(entry.bonusSkillPoints());
            buf.method_10814(entry.targetRoleId());
            buf.method_10814(entry.targetCastleId());
            buf.method_10814(entry.targetCastleName());
            buf.method_10814(entry.targetNpcName());
            buf.method_10814(entry.displayItemId());
            buf.method_52964(entry.mainQuest());
            buf.method_10814(entry.objectiveActionId());
            buf.method_52964(entry.objectiveComplete());
            // The coordinates are written even when hasLocation is false, so every entry has the
            // same shape and the reader needs no branch.
            buf.method_52964(entry.hasLocation());
            buf.method_10804(entry.locationX());
            buf.method_10804(entry.locationY());
            buf.method_10804(entry.locationZ());
        }
        buf.method_10804(value.completedOfferKeys.size());
        for (String offerKey : value.completedOfferKeys) {
            buf.method_10814(offerKey);
        }
        buf.method_10804(value.npcCooldowns.size());
        for (CooldownEntry entry : value.npcCooldowns) {
            buf.method_10814(entry.npcUuid());
            buf.method_52974(entry.endWindow());
        }
        buf.method_10804(value.templateNpcCooldowns.size());
        for (TemplateCooldownEntry entry : value.templateNpcCooldowns) {
            buf.method_10814(entry.npcUuid());
            buf.method_10814(entry.templateId());
            buf.method_52974(entry.endTick());
        }
        buf.method_10804(value.negotiations.size());
        for (NegotiationEntry entry : value.negotiations) {
            buf.method_10814(entry.offerKey());
            buf.method_10814(entry.outcomeId());
        }
    }, buf -> {
        // The reader consumes fields in exactly the writer's order, starting with the cycle.
        long offerCycle = buf.readLong();
        int activeSize = buf.method_10816();
        List<Entry> activeEntries = new ArrayList<>(activeSize);
        for (int i = 0; i < activeSize; i++) {
            // The 27 arguments are evaluated left to right, so their sequence must match both the
            // Entry components and the writes above. Moving one read shifts every field after it.
            activeEntries.add(new Entry(
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_10816(),
                buf.readLong(),
                buf.readLong(),
                buf.method_10816(),
                buf.method_10816(),
                buf.method_10816(),
                buf.method_19772(),
                buf.method_10816(),
                buf.method_19772(),
                buf.method_10816(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                buf.readBoolean(),
                buf.method_19772(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.method_10816(),
                buf.method_10816(),
                buf.method_10816()
            ));
        }
        // Offer keys are plain strings, with no per-key extra data.
        int completedSize = buf.method_10816();
        List<String> completedOfferKeys = new ArrayList<>(completedSize);
        for (int i = 0; i < completedSize; i++) {
            completedOfferKeys.add(buf.method_19772());
        }
        int cooldownSize = buf.method_10816();
        List<CooldownEntry> cooldownEntries = new ArrayList<>(cooldownSize);
        for (int i = 0; i < cooldownSize; i++) {
            cooldownEntries.add(new CooldownEntry(buf.method_19772(), buf.readLong()));
        }
        int templateCooldownSize = buf.method_10816();
        List<TemplateCooldownEntry> templateCooldownEntries = new ArrayList<>(templateCooldownSize);
        for (int i = 0; i < templateCooldownSize; i++) {
            templateCooldownEntries.add(new TemplateCooldownEntry(buf.method_19772(), buf.method_19772(), buf.readLong()));
        }
        int negotiationSize = buf.method_10816();
        List<NegotiationEntry> negotiationEntries = new ArrayList<>(negotiationSize);
        for (int i = 0; i < negotiationSize; i++) {
            negotiationEntries.add(new NegotiationEntry(buf.method_19772(), buf.method_19772()));
        }
        // Each list is copied into an unmodifiable one before the record is built.
        return new QuestJournalStatePayload(
            offerCycle,
            List.copyOf(activeEntries),
            List.copyOf(completedOfferKeys),
            List.copyOf(cooldownEntries),
            List.copyOf(templateCooldownEntries),
            List.copyOf(negotiationEntries)
        );
    });

    /**
     * Returns the shared ID, which pairs this payload type with CODEC.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * The component order here decides the positional reads in the reader.
     */
    public record Entry(
        String id,
        String templateId,
        String giverNpcUuid,
        String giverNpcName,
        String itemId,
        int requiredCount,
        long acceptedAtTick,
        long dueAtTick,
        int reputationExperience,
        int goldIngots,
        int ironIngots,
        String skillTypeId,
        int skillPoints,
        String bonusSkillTypeId,
        int bonusSkillPoints,
        String targetRoleId,
        String targetCastleId,
        String targetCastleName,
        String targetNpcName,
        String displayItemId,
        boolean mainQuest,
        String objectiveActionId,
        boolean objectiveComplete,
        boolean hasLocation,
        int locationX,
        int locationY,
        int locationZ
    ) {
    }

    /**
     * endWindow is sent as a long and copied as-is; this payload does not convert it into ticks.
     */
    public record CooldownEntry(String npcUuid, long endWindow) {
    }

    /**
     * Keyed by both NPC and template, unlike CooldownEntry, which is keyed by the NPC alone.
     */
    public record TemplateCooldownEntry(String npcUuid, String templateId, long endTick) {
    }

    public record NegotiationEntry(String offerKey, String outcomeId) {
    }
}
