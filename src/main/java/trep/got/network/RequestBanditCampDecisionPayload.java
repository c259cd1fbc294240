/*
 * Request carrying a target entity id and a negotiate flag. CODEC writes the id and then the flag,
 * and the reader takes them in the same order.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestBanditCampDecisionPayload(int targetEntityId, boolean negotiate) implements class_8710 {
    public static final class_8710.class_9154<RequestBanditCampDecisionPayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655("agob", "request_bandit_camp_decision"));

    /**
     * The id uses the same int encoding on both sides, method_10804 for writing and method_10816
     * for reading.
     */
    public static final class_9139<class_9129, RequestBanditCampDecisionPayload> CODEC = class_8710.method_56484(
        (payload, buf) -> {
            buf.method_10804(payload.targetEntityId());
            buf.method_52964(payload.negotiate());
        },
        buf -> new RequestBanditCampDecisionPayload(buf.method_10816(), buf.readBoolean())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
