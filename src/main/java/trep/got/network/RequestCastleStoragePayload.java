/*
 * Carries a single castleId string as a custom payload. ID identifies it, and CODEC serializes it
 * by writing the string with method_10814 and rebuilding the record from one method_19772 read.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestCastleStoragePayload(String castleId) implements class_8710 {

    public static final class_8710.class_9154<RequestCastleStoragePayload> ID = new class_8710.class_9154(class_2960.method_60655("agob", "request_castle_storage"));

    public static final class_9139<class_9129, RequestCastleStoragePayload> CODEC =
            class_8710.method_56484(
                    (RequestCastleStoragePayload payload, class_9129 buf) -> {
                        buf.method_10814(payload.castleId);
                    },
                    (class_9129 buf) -> {
                        return new RequestCastleStoragePayload(buf.method_19772());
                    }
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        // Returns the shared static ID, so every instance reports the same payload type that CODEC
        // is paired with.
        return ID;
    }
}
