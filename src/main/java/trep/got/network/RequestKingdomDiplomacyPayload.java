package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestKingdomDiplomacyPayload(String targetKingdomId, boolean proposePeace) implements class_8710 {

    public static final class_8710.class_9154<RequestKingdomDiplomacyPayload> ID = new class_8710.class_9154(class_2960.method_60655("agob", "request_kingdom_diplomacy"));

    public static final class_9139<class_9129, RequestKingdomDiplomacyPayload> CODEC =
            class_8710.method_56484(
                    (RequestKingdomDiplomacyPayload payload, class_9129 buf) -> {
                        buf.method_10814(payload.targetKingdomId);
                        buf.method_52964(payload.proposePeace);
                    },
                    (class_9129 buf) -> {
                        // Reading the string first matches the write order; after it, the one
                        // boolean left in this payload becomes proposePeace.
                        return new RequestKingdomDiplomacyPayload(buf.method_19772(), buf.readBoolean());
                    }
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
