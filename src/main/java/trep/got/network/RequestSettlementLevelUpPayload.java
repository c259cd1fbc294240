/*
 * Carries a single castle id string as a custom payload registered under the
 * agob:request_settlement_level_up identifier. CODEC pairs write with read, so the id is written
 * and read back as one string.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestSettlementLevelUpPayload(String castleId) implements class_8710 {
    public static final class_8710.class_9154<RequestSettlementLevelUpPayload> ID = new class_8710.class_9154(
            class_2960.method_60655("agob", "request_settlement_level_up")
    );

    public static final class_9139<class_9129, RequestSettlementLevelUpPayload> CODEC = class_8710.method_56484(
            RequestSettlementLevelUpPayload::write,
            RequestSettlementLevelUpPayload::read
    );

    /**
     * Returns the shared ID so the networking layer can match this payload to its registered type
     * and codec.
     */
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static RequestSettlementLevelUpPayload read(class_9129 buf) {
        return new RequestSettlementLevelUpPayload(buf.method_19772());
    }

    private static void write(RequestSettlementLevelUpPayload value, class_9129 buf) {
        buf.method_10814(value.castleId);
    }
}
