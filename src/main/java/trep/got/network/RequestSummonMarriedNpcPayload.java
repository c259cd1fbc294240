/*
 * Carries a member id as the custom payload agob:request_summon_married_npc, encoded as a single
 * string.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestSummonMarriedNpcPayload(String memberId) implements class_8710 {
    public static final class_8710.class_9154<RequestSummonMarriedNpcPayload> ID = new class_8710.class_9154(
            class_2960.method_60655("agob", "request_summon_married_npc")
    );

    public static final class_9139<class_9129, RequestSummonMarriedNpcPayload> CODEC = class_8710.method_56484(
            RequestSummonMarriedNpcPayload::write,
            RequestSummonMarriedNpcPayload::read
    );

    /**
     * A null memberId becomes an empty string, so the field is never null after construction and
     * write never receives null. read also builds through this constructor.
     */
    public RequestSummonMarriedNpcPayload {
        memberId = memberId == null ? "" : memberId;
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static RequestSummonMarriedNpcPayload read(class_9129 buf) {
        return new RequestSummonMarriedNpcPayload(buf.method_19772());
    }

    private static void write(RequestSummonMarriedNpcPayload value, class_9129 buf) {
        buf.method_10814(value.memberId());
    }
}
