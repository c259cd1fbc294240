/*
 * Defines the empty custom payload agob:request_tailor_screen. Its type is its only content, so
 * encoding and decoding move no bytes.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestTailorScreenPayload() implements class_8710 {
    public static final class_8710.class_9154<RequestTailorScreenPayload> ID = new class_8710.class_9154(
            class_2960.method_60655("agob", "request_tailor_screen")
    );

    public static final class_9139<class_9129, RequestTailorScreenPayload> CODEC = class_8710.method_56484(
            RequestTailorScreenPayload::write,
            RequestTailorScreenPayload::read
    );

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static RequestTailorScreenPayload read(class_9129 buf) {
        return new RequestTailorScreenPayload();
    }

    /**
     * Writes nothing, and read correspondingly consumes nothing and returns a new empty record.
     */
    private static void write(RequestTailorScreenPayload value, class_9129 buf) {
    }
}
