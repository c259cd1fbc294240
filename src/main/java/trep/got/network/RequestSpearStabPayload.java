/*
 * Defines a custom payload with no fields, agob:request_spear_stab. Its type alone is the message,
 * so its codec writes and reads no bytes.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestSpearStabPayload() implements class_8710 {
    public static final class_8710.class_9154<RequestSpearStabPayload> ID = new class_8710.class_9154(
            class_2960.method_60655("agob", "request_spear_stab")
    );

    public static final class_9139<class_9129, RequestSpearStabPayload> CODEC = class_8710.method_56484(
            RequestSpearStabPayload::write,
            RequestSpearStabPayload::read
    );

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static RequestSpearStabPayload read(class_9129 buf) {
        // No bytes are read, and a new empty record is returned. Records compare by their
        // components, so all instances are equal.
        return new RequestSpearStabPayload();
    }

    private static void write(RequestSpearStabPayload value, class_9129 buf) {
    }
}
