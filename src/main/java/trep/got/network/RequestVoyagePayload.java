/*
 * Carries a target entity id, a castle id and a ship type id as the custom payload
 * agob:request_voyage. The encoded order is the int, then castleId, then shipTypeId.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestVoyagePayload(int targetEntityId, String castleId, String shipTypeId) implements class_8710 {
    public static final class_8710.class_9154<RequestVoyagePayload> ID = new class_8710.class_9154(
            class_2960.method_60655("agob", "request_voyage")
    );

    public static final class_9139<class_9129, RequestVoyagePayload> CODEC = class_8710.method_56484(
            RequestVoyagePayload::write,
            RequestVoyagePayload::read
    );

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static RequestVoyagePayload read(class_9129 buf) {
        // Left-to-right argument evaluation reads the int first and then the two strings in
        // declaration order, which matches write.
        return new RequestVoyagePayload(buf.method_10816(), buf.method_19772(), buf.method_19772());
    }

    private static void write(RequestVoyagePayload value, class_9129 buf) {
        buf.method_10804(value.targetEntityId);
        buf.method_10814(value.castleId);
        buf.method_10814(value.shipTypeId);
    }
}
