/*
 * Carries a single target entity id as the custom payload agob:request_village_trade. It is
 * written with method_10804 and read back with the matching method_10816.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestVillageTradePayload(int targetEntityId) implements class_8710 {
    public static final class_8710.class_9154<RequestVillageTradePayload> ID = new class_8710.class_9154(
            class_2960.method_60655("agob", "request_village_trade")
    );

    public static final class_9139<class_9129, RequestVillageTradePayload> CODEC = class_8710.method_56484(
            RequestVillageTradePayload::write,
            RequestVillageTradePayload::read
    );

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static RequestVillageTradePayload read(class_9129 buf) {
        // Only one int follows the payload type, so this read consumes the entire body.
        return new RequestVillageTradePayload(buf.method_10816());
    }

    private static void write(RequestVillageTradePayload value, class_9129 buf) {
        buf.method_10804(value.targetEntityId());
    }
}
