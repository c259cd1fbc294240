/*
 * Carries the entity id of the owner who caught the player lockpicking; the CODEC writes and reads
 * that single int.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Signals that the player was caught lockpicking; carries the owner's entity id.
 */
public record OpenLockpickingCaughtPayload(int ownerEntityId) implements class_8710 {
    public static final class_8710.class_9154<OpenLockpickingCaughtPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("agob", "open_lockpicking_caught"));

    /**
     * The id is written without any check, so the receiver gets the same int value the sender
     * passed in.
     */
    public static final class_9139<class_9129, OpenLockpickingCaughtPayload> CODEC =
            class_8710.method_56484(
                    (payload, buf) -> buf.method_10804(payload.ownerEntityId()),
                    buf -> new OpenLockpickingCaughtPayload(buf.method_10816())
            );

    /**
     * Returns the shared ID, so every instance reports the same identifier.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
