/*
 * Defines the empty custom payload agob:request_summon_troops. Its identifier is the whole
 * message, and its codec writes and reads no bytes.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestSummonTroopsPayload() implements class_8710 {
    public static final class_8710.class_9154<RequestSummonTroopsPayload> ID = new class_8710.class_9154(
            class_2960.method_60655("agob", "request_summon_troops")
    );

    public static final class_9139<class_9129, RequestSummonTroopsPayload> CODEC = class_8710.method_56484(
            RequestSummonTroopsPayload::write,
            RequestSummonTroopsPayload::read
    );

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static RequestSummonTroopsPayload read(class_9129 buf) {
        return new RequestSummonTroopsPayload();
    }

    /**
     * The body stays empty. Any field added later needs a matching read in the same position.
     */
    private static void write(RequestSummonTroopsPayload value, class_9129 buf) {
    }
}
