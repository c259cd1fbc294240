/*
 * Carries what the lockpicking minigame needs for one chest: its block position, the number of
 * locks, a speed multiplier, a difficulty id and a seed. The CODEC writes these five values in
 * declaration order, and the reader rebuilds the record in that same order.
 */
package trep.got.network;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Opens the lockpicking minigame for the chest at the given position.
 */
public record OpenLockpickingPayload(class_2338 chestPos, int lockCount, float speedMultiplier, String difficultyId, long seed) implements class_8710 {
    public static final class_8710.class_9154<OpenLockpickingPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("agob", "open_lockpicking"));

    /**
     * Values are sent as given, with no clamping, so a zero lock count or a negative multiplier
     * reaches the receiver unchanged.
     */
    public static final class_9139<class_9129, OpenLockpickingPayload> CODEC =
            class_8710.method_56484(
                    (payload, buf) -> {
                        buf.method_10807(payload.chestPos());
                        buf.method_10804(payload.lockCount());
                        buf.method_52941(payload.speedMultiplier());
                        buf.method_10814(payload.difficultyId());
                        // The seed is sent whole as a long and read back with readLong, so both
                        // sides hold the identical 64-bit value.
                        buf.method_52974(payload.seed());
                    },
                    buf -> new OpenLockpickingPayload(
                            buf.method_10811(),
                            buf.method_10816(),
                            buf.readFloat(),
                            buf.method_19772(),
                            buf.readLong()
                    )
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
