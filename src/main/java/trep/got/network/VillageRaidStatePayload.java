/*
 * Tells the receiver whether a raid is active and for which village id. The codec writes the flag
 * and then the id, and reads them back in that order.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record VillageRaidStatePayload(boolean active, String villageId) implements class_8710 {
    public static final class_8710.class_9154<VillageRaidStatePayload> ID =
        new class_8710.class_9154(class_2960.method_60655("agob", "village_raid_state"));
    public static final class_9139<class_9129, VillageRaidStatePayload> CODEC =
        class_8710.method_56484((value, buf) -> {
            buf.method_52964(value.active());
            buf.method_10814(value.villageId());
        }, buf -> new VillageRaidStatePayload(buf.readBoolean(), buf.method_19772()));

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
