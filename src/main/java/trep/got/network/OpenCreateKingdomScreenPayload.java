/*
 * Signals the receiver to open the kingdom founding screen. With no fields, the CODEC writes no
 * bytes and the reader simply constructs a fresh empty instance.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Opens the kingdom founding screen. Carries no data.
 */
public record OpenCreateKingdomScreenPayload() implements class_8710 {
    public static final class_8710.class_9154<OpenCreateKingdomScreenPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("agob", "open_create_kingdom_screen"));

    public static final class_9139<class_9129, OpenCreateKingdomScreenPayload> CODEC =
            class_8710.method_56484(
                    (payload, buf) -> {
                    },
                    buf -> new OpenCreateKingdomScreenPayload()
            );

    /**
     * Returns the shared ID, so every instance reports the same identifier.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
