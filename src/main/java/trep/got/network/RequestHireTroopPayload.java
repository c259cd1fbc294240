package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestHireTroopPayload(int targetEntityId) implements class_8710 {

    public static final class_8710.class_9154<RequestHireTroopPayload> ID =
            new class_8710.class_9154(class_2960.method_60655("agob", "request_hire_troop"));

    public static final class_9139<class_9129, RequestHireTroopPayload> CODEC =
            class_8710.method_56484(
                    (RequestHireTroopPayload payload, class_9129 buf) -> buf.method_10804(payload.targetEntityId),
                    (class_9129 buf) -> new RequestHireTroopPayload(buf.method_10816()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
