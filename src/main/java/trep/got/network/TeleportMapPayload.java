/*
 * Carries an x and z coordinate pair as the custom payload agob:teleport_map. Each value is
 * written with method_53002 and read back with readInt as a fixed four-byte int.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TeleportMapPayload(int x, int z) implements class_8710 {
    public static final class_8710.class_9154<TeleportMapPayload> ID = new class_8710.class_9154(class_2960.method_60655("agob", "teleport_map"));

    public static final class_9139<class_9129, TeleportMapPayload> CODEC = class_8710.method_56484(
            TeleportMapPayload::write,
            TeleportMapPayload::read
    );

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static TeleportMapPayload read(class_9129 buf) {
        // x is read before z, the same order write uses. Swapping the order on either side would
        // swap the coordinates.
        return new TeleportMapPayload(buf.readInt(), buf.readInt());
    }

    private static void write(TeleportMapPayload value, class_9129 buf) {
        buf.method_53002(value.x);
        buf.method_53002(value.z);
    }
}
