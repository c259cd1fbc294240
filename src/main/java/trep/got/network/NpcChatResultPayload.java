/*
 * Carries the outcome of an NPC chat for one target entity under agob:npc_chat_result: a response
 * type id, a long seed, a relation value and three context strings. The reader builds the record
 * in the same argument order the writer uses. The compact constructor replaces null context
 * strings with empty ones.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record NpcChatResultPayload(
        int targetEntityId,
        String responseTypeId,
        long responseSeed,
        int relation,
        String kingdomId,
        String dialogueContextId,
        String dialogueSubjectName
) implements class_8710 {
    public static final class_8710.class_9154<NpcChatResultPayload> ID =
            new class_8710.class_9154(class_2960.method_60655("agob", "npc_chat_result"));

    /**
     * Fields are written in record order, and the relation is offset as noted below; for example,
     * -25 travels as 75 and the reader's subtraction returns -25.
     */
    public static final class_9139<class_9129, NpcChatResultPayload> CODEC = class_8710.method_56484(
            (payload, buf) -> {
                buf.method_10804(payload.targetEntityId());
                buf.method_10814(payload.responseTypeId());
                buf.method_52974(payload.responseSeed());
                // Relation is shifted by 100 on the wire and shifted back when read.
                buf.method_10804(payload.relation() + 100);
                buf.method_10814(payload.kingdomId());
                buf.method_10814(payload.dialogueContextId());
                buf.method_10814(payload.dialogueSubjectName());
            },
            buf -> new NpcChatResultPayload(
                    buf.method_10816(),
                    buf.method_19772(),
                    buf.readLong(),
                    buf.method_10816() - 100,
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772()
            )
    );

    /**
     * Only the three trailing strings get defaults; with these defaults, a payload built with
     * nulls for them still writes empty strings through method_10814.
     */
    public NpcChatResultPayload {
        kingdomId = kingdomId == null ? "" : kingdomId;
        dialogueContextId = dialogueContextId == null ? "" : dialogueContextId;
        dialogueSubjectName = dialogueSubjectName == null ? "" : dialogueSubjectName;
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
