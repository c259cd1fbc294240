/*
 * Signals the receiver to open the house founding screen. The payload has no fields, so the CODEC
 * writes nothing and the reader just builds a new instance.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Opens the house founding screen. Carries no data.
 */
public record OpenCreateHouseScreenPayload() implements class_8710 {
    public static final class_8710.class_9154<OpenCreateHouseScreenPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("agob", "open_create_house_screen"));

    public static final class_9139<class_9129, OpenCreateHouseScreenPayload> CODEC =
            class_8710.method_56484(
                    (payload, buf) -> {
                    },
                    buf -> new OpenCreateHouseScreenPayload()
            );

    /**
     * Returns the shared ID, so every instance reports the same identifier.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
