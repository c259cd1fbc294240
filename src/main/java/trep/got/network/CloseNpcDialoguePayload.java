/*
 * Carries a single entity id under the id agob:close_npc_dialogue; the writer emits only that int,
 * and the reader builds the record from the one int it reads back.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record CloseNpcDialoguePayload(int targetEntityId) implements class_8710 {
    public static final class_8710.class_9154<CloseNpcDialoguePayload> ID =
            new class_8710.class_9154(class_2960.method_60655("agob", "close_npc_dialogue"));

    public static final class_9139<class_9129, CloseNpcDialoguePayload> CODEC =
            class_8710.method_56484(
                    (payload, buf) -> buf.method_10804(payload.targetEntityId()),
                    buf -> new CloseNpcDialoguePayload(buf.method_10816())
            );

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
