/*
 * Defines an empty custom payload, agob:request_store_troops. It carries no fields and signals
 * only through its identifier.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestStoreTroopsPayload() implements class_8710 {
    public static final class_8710.class_9154<RequestStoreTroopsPayload> ID = new class_8710.class_9154(
            class_2960.method_60655("agob", "request_store_troops")
    );

    public static final class_9139<class_9129, RequestStoreTroopsPayload> CODEC = class_8710.method_56484(
            RequestStoreTroopsPayload::write,
            RequestStoreTroopsPayload::read
    );

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static RequestStoreTroopsPayload read(class_9129 buf) {
        return new RequestStoreTroopsPayload();
    }

    /**
     * Nothing is written, so the encoded body is empty and read has nothing to consume.
     */
    private static void write(RequestStoreTroopsPayload value, class_9129 buf) {
    }
}
