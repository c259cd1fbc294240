/*
 * Carries one long timestamp, endsAtEpochMs, under the id agob:fast_travel_cooldown; it is written
 * with method_52974 and read back with readLong, and those two calls must stay paired for the
 * value to round-trip.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record FastTravelCooldownPayload(long endsAtEpochMs) implements class_8710 {
    public static final class_8710.class_9154<FastTravelCooldownPayload> ID =
            new class_8710.class_9154(class_2960.method_60655("agob", "fast_travel_cooldown"));

    public static final class_9139<class_9129, FastTravelCooldownPayload> CODEC = class_8710.method_56484(
            (payload, buf) -> buf.method_52974(payload.endsAtEpochMs()),
            buf -> new FastTravelCooldownPayload(buf.readLong())
    );

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
