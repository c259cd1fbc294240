package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Carries a target entity id and an active flag as the custom payload agob:set_npc_dialogue_state.
 * The id is encoded first and the flag second.
 */
public record SetNpcDialogueStatePayload(int targetEntityId, boolean active) implements class_8710 {
    public static final class_8710.class_9154<SetNpcDialogueStatePayload> ID = new class_8710.class_9154(
            class_2960.method_60655("agob", "set_npc_dialogue_state")
    );

    public static final class_9139<class_9129, SetNpcDialogueStatePayload> CODEC = class_8710.method_56484(
            SetNpcDialogueStatePayload::write,
            SetNpcDialogueStatePayload::read
    );

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static SetNpcDialogueStatePayload read(class_9129 buf) {
        // Left-to-right evaluation reads the id before the boolean, which keeps the order write
        // uses.
        return new SetNpcDialogueStatePayload(buf.method_10816(), buf.readBoolean());
    }

    private static void write(SetNpcDialogueStatePayload value, class_9129 buf) {
        buf.method_10804(value.targetEntityId);
        buf.method_52964(value.active);
    }
}
