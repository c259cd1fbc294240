package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestDragonFlightPayload(boolean toggleFlight, boolean climbHeld, boolean fireBreathHeld, float forwardInput, float sidewaysInput) implements class_8710 {

    public static final class_8710.class_9154<RequestDragonFlightPayload> ID = new class_8710.class_9154(class_2960.method_60655("agob", "request_dragon_flight"));

    public static final class_9139<class_9129, RequestDragonFlightPayload> CODEC =
            class_8710.method_56484(
                    (RequestDragonFlightPayload payload, class_9129 buf) -> {
                        buf.method_52964(payload.toggleFlight());
                        buf.method_52964(payload.climbHeld());
                        buf.method_52964(payload.fireBreathHeld());
                        buf.method_52941(payload.forwardInput());
                        buf.method_52941(payload.sidewaysInput());
                    },
                    (class_9129 buf) -> {
                        // Reads three booleans and then two floats, mirroring the writer;
                        // left-to-right argument evaluation fixes that order.
                        return new RequestDragonFlightPayload(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readFloat(), buf.readFloat());
                    }
            );

    public RequestDragonFlightPayload(boolean toggleFlight, boolean climbHeld) {
        // For example, new RequestDragonFlightPayload(true, false) yields toggleFlight true,
        // climbHeld false, fireBreathHeld false and both inputs 0f.
        this(toggleFlight, climbHeld, false, 0f, 0f);
    }

    public RequestDragonFlightPayload(boolean toggleFlight, boolean climbHeld, boolean fireBreathHeld) {
        this(toggleFlight, climbHeld, fireBreathHeld, 0f, 0f);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
