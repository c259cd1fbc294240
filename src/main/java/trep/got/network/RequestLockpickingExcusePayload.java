package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestLockpickingExcusePayload(int ownerEntityId, String optionId) implements class_8710 {

    public static final class_8710.class_9154<RequestLockpickingExcusePayload> ID = new class_8710.class_9154(class_2960.method_60655("agob", "request_lockpicking_excuse"));

    public static final class_9139<class_9129, RequestLockpickingExcusePayload> CODEC =
            class_8710.method_56484(
                    (RequestLockpickingExcusePayload payload, class_9129 buf) -> {
                        buf.method_10804(payload.ownerEntityId());
                        buf.method_10814(payload.optionId());
                    },
                    (class_9129 buf) -> {
                        // The constructor arguments are evaluated in read order, so the id comes
                        // off the stream before the option string, just as they were written.
                        return new RequestLockpickingExcusePayload(buf.method_10816(), buf.method_19772());
                    }
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
