package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestCommanderTargetPayload(int targetEntityId, float facingYaw) implements class_8710 {

    public static final class_8710.class_9154<RequestCommanderTargetPayload> ID =
            new class_8710.class_9154(class_2960.method_60655("agob", "request_commander_target"));

    public static final class_9139<class_9129, RequestCommanderTargetPayload> CODEC =
            class_8710.method_56484(
                    (RequestCommanderTargetPayload payload, class_9129 buf) -> {
                        // The entity id goes out through method_10804 and comes back through
                        // method_10816. The yaw uses method_52941 with readFloat. Each pair must
                        // stay matched.
                        buf.method_10804(payload.targetEntityId);
                        buf.method_52941(payload.facingYaw);
                    },
                    (class_9129 buf) -> new RequestCommanderTargetPayload(buf.method_10816(), buf.readFloat()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
