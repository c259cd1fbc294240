/*
 * Carries one guard entity id for the gate warning screen; the CODEC writes that single int and
 * reads it back into a new payload.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Opens the gate warning screen for the guard with the given entity id.
 */
public record OpenGateWarningPayload(int guardEntityId) implements class_8710 {
    public static final class_8710.class_9154<OpenGateWarningPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("agob", "open_gate_warning"));

    /**
     * The id is written with no range check, so any int, negative ones included, is sent as given.
     */
    public static final class_9139<class_9129, OpenGateWarningPayload> CODEC =
            class_8710.method_56484(
                    (payload, buf) -> buf.method_10804(payload.guardEntityId()),
                    buf -> new OpenGateWarningPayload(buf.method_10816())
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
