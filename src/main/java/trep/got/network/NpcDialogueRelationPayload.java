/*
 * Carries an NPC's relation, kingdom, dialogue context, attribute profile and the title-challenge
 * and tourney flags in one custom payload. The CODEC writer and reader visit the fields in the
 * same fixed order. The attribute profile is handled by writeAttributes and readAttributes,
 * between the leading strings and the trailing flags. The compact constructor replaces null
 * strings and a null profile with defaults and clamps the cooldown, so the writer has a value for
 * each of those fields.
 */
package trep.got.network;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import trep.got.character.NpcAttributeProfile;
import trep.got.skill.SkillAttributeType;

/**
 * Relation, attribute, title-challenge and tourney state shown in an NPC dialogue.
 */
public record NpcDialogueRelationPayload(
        int targetEntityId,
        String npcId,
        int relation,
        String kingdomId,
        String dialogueContextId,
        String dialogueSubjectName,
        NpcAttributeProfile attributes,
        boolean titleChallengeAvailable,
        int titleChallengeCooldownSeconds,
        boolean tourneyAvailable,
        boolean tourneyAttended
) implements class_8710 {
    /**
     * Identifier under the "agob" namespace; method_56479 returns this same constant for every
     * instance.
     */
    public static final class_8710.class_9154<NpcDialogueRelationPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("agob", "npc_dialogue_relation"));

    /**
     * Fields carry no tags, so the reader must consume values in exactly the writer's order;
     * moving one line on either side shifts every later value.
     */
    public static final class_9139<class_9129, NpcDialogueRelationPayload> CODEC = class_8710.method_56484(
            (payload, buf) -> {
                buf.method_10804(payload.targetEntityId);
                buf.method_10814(payload.npcId);
                // Relation is written offset by 100; the reader subtracts it again.
                buf.method_10804(payload.relation + 100);
                buf.method_10814(payload.kingdomId);
                buf.method_10814(payload.dialogueContextId);
                buf.method_10814(payload.dialogueSubjectName);
                writeAttributes(buf, payload.attributes);
                buf.method_52964(payload.titleChallengeAvailable);
                // The cooldown is clamped here as well as in the constructor, so a cooldown of -5
                // is written as 0.
                buf.method_10804(Math.max(0, payload.titleChallengeCooldownSeconds));
                buf.method_52964(payload.tourneyAvailable);
                buf.method_52964(payload.tourneyAttended);
            },
            buf -> new NpcDialogueRelationPayload(
                    buf.method_10816(),
                    buf.method_19772(),
                    buf.method_10816() - 100,
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    readAttributes(buf),
                    buf.readBoolean(),
                    buf.method_10816(),
                    buf.readBoolean(),
                    buf.readBoolean()
            )
    );

    /**
     * Null kingdom, context and subject become empty strings, a null profile becomes
     * NpcAttributeProfile.EMPTY, and a negative cooldown becomes 0.
     */
    public NpcDialogueRelationPayload {
        kingdomId = kingdomId == null ? "" : kingdomId;
        dialogueContextId = dialogueContextId == null ? "" : dialogueContextId;
        dialogueSubjectName = dialogueSubjectName == null ? "" : dialogueSubjectName;
        attributes = attributes == null ? NpcAttributeProfile.EMPTY : attributes;
        titleChallengeCooldownSeconds = Math.max(0, titleChallengeCooldownSeconds);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Layout: the genetic trait id, then the count of personality traits and each trait, then the
     * count of skill entries and an id and value pair per entry. readAttributes reads the same
     * layout back.
     */
    private static void writeAttributes(class_9129 buf, NpcAttributeProfile attributes) {
        NpcAttributeProfile safe = attributes == null ? NpcAttributeProfile.EMPTY : attributes;
        buf.method_10814(safe.geneticTraitId());
        buf.method_10804(safe.personalityTraitIds().size());
        for (String trait : safe.personalityTraitIds()) {
            buf.method_10814(trait);
        }
        buf.method_10804(safe.skillPoints().size());
        for (Map.Entry<SkillAttributeType, Integer> entry : safe.skillPoints().entrySet()) {
            buf.method_10814(entry.getKey().getId());
            buf.method_10804(entry.getValue());
        }
    }

    private static NpcAttributeProfile readAttributes(class_9129 buf) {
        String genetic = buf.method_19772();
        int traitCount = buf.method_10816();
        List<String> personalityTraits = new ArrayList<>();
        for (int i = 0; i < traitCount; i++) {
            personalityTraits.add(buf.method_19772());
        }
        int skillCount = buf.method_10816();
        EnumMap<SkillAttributeType, Integer> skills = new EnumMap<>(SkillAttributeType.class);
        for (int i = 0; i < skillCount; i++) {
            // An unknown id yields null and the entry is skipped, but its tier is still read, so
            // the buffer stays aligned for the next pair and for the flags after the profile.
            SkillAttributeType type = SkillAttributeType.byId(buf.method_19772());
            int tier = buf.method_10816();
            if (type != null) {
                skills.put(type, tier);
            }
        }
        return new NpcAttributeProfile(genetic, personalityTraits, skills);
    }
}
