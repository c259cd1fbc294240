package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestKnighthoodPayload(int targetEntityId) implements class_8710 {

    public static final class_8710.class_9154<RequestKnighthoodPayload> ID = new class_8710.class_9154(class_2960.method_60655("agob", "request_knighthood"));

    public static final class_9139<class_9129, RequestKnighthoodPayload> CODEC =
            class_8710.method_56484(
                    (RequestKnighthoodPayload payload, class_9129 buf) -> {
                        buf.method_10804(payload.targetEntityId);
                    },
                    (class_9129 buf) -> {
                        // The payload body is only this id, so decoding needs no other field and
                        // the record is built from that single read.
                        return new RequestKnighthoodPayload(buf.method_10816());
                    }
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        // Returns the shared ID, so the type each instance reports matches the one CODEC is paired
        // with.
        return ID;
    }
}
