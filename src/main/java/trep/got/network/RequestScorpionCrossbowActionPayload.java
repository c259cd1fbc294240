package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestScorpionCrossbowActionPayload(int entityId) implements class_8710 {

    public static final class_8710.class_9154<RequestScorpionCrossbowActionPayload> ID = new class_8710.class_9154(class_2960.method_60655("agob", "request_scorpion_crossbow_action"));

    public static final class_9139<class_9129, RequestScorpionCrossbowActionPayload> CODEC =
            class_8710.method_56484(
                    (RequestScorpionCrossbowActionPayload payload, class_9129 buf) -> {
                        // The other entity-id payloads in this package use method_10804 and
                        // method_10816, but this one pairs method_53002 with readInt, so both
                        // sides must change together.
                        buf.method_53002(payload.entityId());
                    },
                    (class_9129 buf) -> {
                        return new RequestScorpionCrossbowActionPayload(buf.readInt());
                    }
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
