package trep.got.network;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestCommanderBlockTargetPayload(class_2338 targetPos, float facingYaw) implements class_8710 {

    public static final class_8710.class_9154<RequestCommanderBlockTargetPayload> ID =
            new class_8710.class_9154(class_2960.method_60655("agob", "request_commander_block_target"));

    public static final class_9139<class_9129, RequestCommanderBlockTargetPayload> CODEC =
            class_8710.method_56484(
                    (RequestCommanderBlockTargetPayload payload, class_9129 buf) -> {
                        // Field order here is the wire order. The decoder reads the position first
                        // and the float yaw second, so the two sides must change together.
                        buf.method_10807(payload.targetPos);
                        buf.method_52941(payload.facingYaw);
                    },
                    (class_9129 buf) -> new RequestCommanderBlockTargetPayload(buf.method_10811(), buf.readFloat()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
