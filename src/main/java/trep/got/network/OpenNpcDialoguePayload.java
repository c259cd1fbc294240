/*
 * Opens an NPC dialogue for one entity and sends the NPC's attribute profile with it. The CODEC
 * writes the entity id and then the profile through writeAttributes. The reader reads the id and
 * then calls readAttributes. The profile layout is identical to the one in
 * NpcDialogueRelationPayload, so the two payloads encode profiles alike.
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
 * Opens an NPC dialogue screen for an entity, together with the NPC's attribute profile.
 */
public record OpenNpcDialoguePayload(int targetEntityId, NpcAttributeProfile attributes) implements class_8710 {
    public static final class_8710.class_9154<OpenNpcDialoguePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("agob", "open_npc_dialogue"));

    public static final class_9139<class_9129, OpenNpcDialoguePayload> CODEC =
            class_8710.method_56484(
                    (payload, buf) -> {
                        buf.method_10804(payload.targetEntityId());
                        writeAttributes(buf, payload.attributes());
                    },
                    buf -> new OpenNpcDialoguePayload(buf.method_10816(), readAttributes(buf))
            );

    /**
     * A null profile becomes NpcAttributeProfile.EMPTY, so the writer always has a profile to
     * encode.
     */
    public OpenNpcDialoguePayload {
        attributes = attributes == null ? NpcAttributeProfile.EMPTY : attributes;
    }

    /**
     * Opens a dialogue without profile data by sending the empty profile.
     */
    public OpenNpcDialoguePayload(int targetEntityId) {
        this(targetEntityId, NpcAttributeProfile.EMPTY);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Writes the genetic trait id, then the trait count and each trait, then the skill count and
     * an id and value per skill. The null check repeats the constructor's default.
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
        for (int index = 0; index < traitCount; index++) {
            personalityTraits.add(buf.method_19772());
        }
        int skillCount = buf.method_10816();
        EnumMap<SkillAttributeType, Integer> skills = new EnumMap<>(SkillAttributeType.class);
        for (int index = 0; index < skillCount; index++) {
            // If the id matches no SkillAttributeType, the entry is dropped but its tier is still
            // read. For example, two entries whose first id is unknown give a one-entry map, and
            // the buffer ends at the right position.
            SkillAttributeType type = SkillAttributeType.byId(buf.method_19772());
            int tier = buf.method_10816();
            if (type != null) {
                skills.put(type, tier);
            }
        }
        return new NpcAttributeProfile(genetic, personalityTraits, skills);
    }
}
