/*
 * Sends a target entity id and an accept flag as the custom payload agob:request_settler_decision.
 * write puts the id first and the flag second, and read must consume them in that same order.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestSettlerDecisionPayload(int targetEntityId, boolean accept) implements class_8710 {
    public static final class_8710.class_9154<RequestSettlerDecisionPayload> ID = new class_8710.class_9154(
            class_2960.method_60655("agob", "request_settler_decision")
    );

    public static final class_9139<class_9129, RequestSettlerDecisionPayload> CODEC = class_8710.method_56484(
            RequestSettlerDecisionPayload::write,
            RequestSettlerDecisionPayload::read
    );

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static RequestSettlerDecisionPayload read(class_9129 buf) {
        // Java evaluates arguments left to right, so the id is read before the boolean, which
        // matches the order write uses.
        return new RequestSettlerDecisionPayload(buf.method_10816(), buf.readBoolean());
    }

    private static void write(RequestSettlerDecisionPayload value, class_9129 buf) {
        buf.method_10804(value.targetEntityId);
        buf.method_52964(value.accept);
    }
}
