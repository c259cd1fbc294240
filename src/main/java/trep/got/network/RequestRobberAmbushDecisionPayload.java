package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestRobberAmbushDecisionPayload(int targetEntityId, boolean accept) implements class_8710 {

    public static final class_8710.class_9154<RequestRobberAmbushDecisionPayload> ID =
            new class_8710.class_9154(class_2960.method_60655("agob", "request_robber_ambush_decision"));

    public static final class_9139<class_9129, RequestRobberAmbushDecisionPayload> CODEC =
            class_8710.method_56484(
                    (RequestRobberAmbushDecisionPayload payload, class_9129 buf) -> {
                        // The entity id is written first and accept as one flag after it. The
                        // reader takes the id first, then the flag.
                        buf.method_10804(payload.targetEntityId());
                        buf.method_52964(payload.accept());
                    },
                    (class_9129 buf) -> new RequestRobberAmbushDecisionPayload(buf.method_10816(), buf.readBoolean()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
