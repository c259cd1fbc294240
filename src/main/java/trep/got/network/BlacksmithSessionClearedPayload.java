/*
 * Carries a class_2338 furnace origin and a reason string, identified by an ID built from "agob"
 * and "blacksmith_session_cleared".
 */
package trep.got.network;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BlacksmithSessionClearedPayload(
        class_2338 furnaceOrigin,
        String reason
) implements class_8710 {
    public static final class_8710.class_9154<BlacksmithSessionClearedPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("agob", "blacksmith_session_cleared"));
    public static final class_9139<class_9129, BlacksmithSessionClearedPayload> CODEC = class_8710.method_56484(
            (value, buf) -> {
                // The position is encoded and decoded with the same class_2338.field_48404, and
                // the reason follows it; the reader takes the same two steps in the same order, so
                // both sides must change together.
                class_2338.field_48404.encode(buf, value.furnaceOrigin());
                buf.method_10814(value.reason());
            },
            buf -> new BlacksmithSessionClearedPayload(
                    class_2338.field_48404.decode(buf),
                    buf.method_19772()
            )
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
