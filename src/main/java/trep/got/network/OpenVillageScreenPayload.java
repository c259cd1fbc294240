/*
 * Sends the village screen's data: nine strings for the village, its kingdom, house, religion and
 * resource, followed by the current and maximum stock. The CODEC writes them in declaration order,
 * and the reader consumes them in that same order because nothing in the stream marks which value
 * is which. Values are sent as passed, with no defaults or clamping.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Opens the village resource screen.
 */
public record OpenVillageScreenPayload(
        String villageId,
        String villageName,
        String kingdomId,
        String kingdomName,
        String houseId,
        String houseName,
        String religionId,
        String religionName,
        String resourceId,
        int currentStock,
        int maxStock
) implements class_8710 {
    public static final class_8710.class_9154<OpenVillageScreenPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("agob", "open_village_screen"));

    public static final class_9139<class_9129, OpenVillageScreenPayload> CODEC = class_8710.method_56484(
            (payload, buf) -> {
                buf.method_10814(payload.villageId);
                buf.method_10814(payload.villageName);
                buf.method_10814(payload.kingdomId);
                buf.method_10814(payload.kingdomName);
                buf.method_10814(payload.houseId);
                buf.method_10814(payload.houseName);
                buf.method_10814(payload.religionId);
                buf.method_10814(payload.religionName);
                buf.method_10814(payload.resourceId);
                // The stock counts are written without clamping and must follow all nine strings.
                // For example, a stock of 40 out of 100 decodes into currentStock 40 and maxStock
                // 100 only while this order matches the reader's.
                buf.method_10804(payload.currentStock);
                buf.method_10804(payload.maxStock);
            },
            buf -> new OpenVillageScreenPayload(
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_10816(),
                    buf.method_10816()
            )
    );

    /**
     * Returns the shared ID, so every instance reports the same identifier.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
