package trep.got.network;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import trep.got.troop.PartyFormationType;

public record RequestCommanderActionPayload(String actionId, boolean hasTarget, class_2338 targetPos, String formationId) implements class_8710 {

    public static final class_8710.class_9154<RequestCommanderActionPayload> ID = new class_8710.class_9154(class_2960.method_60655("agob", "request_commander_action"));

    public static final class_9139<class_9129, RequestCommanderActionPayload> CODEC =
            class_8710.method_56484(
                    (RequestCommanderActionPayload payload, class_9129 buf) -> {
                        buf.method_10814(payload.actionId);
                        buf.method_52964(payload.hasTarget);
                        // Leaving targetPos out when hasTarget is false keeps it off the wire, so
                        // the decoder must test the same flag before it reads a position.
                        if (payload.hasTarget) {
                            buf.method_10807(payload.targetPos);
                        }
                        buf.method_10814(payload.formationId);
                    },
                    (class_9129 buf) -> {
                        String actionId = buf.method_19772();
                        boolean hasTarget = buf.readBoolean();
                        // Without a target, no position is read and the record gets
                        // class_2338.field_10980, so any targetPos the sender held is lost when
                        // hasTarget is false.
                        class_2338 targetPos = hasTarget ? buf.method_10811() : class_2338.field_10980;
                        String formationId = buf.method_19772();
                        // An empty or whitespace formationId, for example "  ", decodes as
                        // PartyFormationType.LINE.id(); the encoder itself sends the string
                        // unchanged.
                        return new RequestCommanderActionPayload(actionId, hasTarget, targetPos,
                                formationId.isBlank() ? PartyFormationType.LINE.id() : formationId);
                    }
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
