package trep.got.network;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestLockpickingResultPayload(class_2338 chestPos, boolean success) implements class_8710 {

    public static final class_8710.class_9154<RequestLockpickingResultPayload> ID = new class_8710.class_9154(class_2960.method_60655("agob", "request_lockpicking_result"));

    public static final class_9139<class_9129, RequestLockpickingResultPayload> CODEC =
            class_8710.method_56484(
                    (RequestLockpickingResultPayload payload, class_9129 buf) -> {
                        buf.method_10807(payload.chestPos());
                        buf.method_52964(payload.success());
                    },
                    (class_9129 buf) -> {
                        // The position comes off the stream first because it was written first;
                        // reading the boolean earlier would take its byte from the position data.
                        return new RequestLockpickingResultPayload(buf.method_10811(), buf.readBoolean());
                    }
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
