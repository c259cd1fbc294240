/*
 * Carries a village id as the custom payload agob:request_village_raid. write sends it as one
 * string, and read restores it from that string.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestVillageRaidPayload(String villageId) implements class_8710 {
    public static final class_8710.class_9154<RequestVillageRaidPayload> ID = new class_8710.class_9154(
            class_2960.method_60655("agob", "request_village_raid")
    );

    public static final class_9139<class_9129, RequestVillageRaidPayload> CODEC = class_8710.method_56484(
            RequestVillageRaidPayload::write,
            RequestVillageRaidPayload::read
    );

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static RequestVillageRaidPayload read(class_9129 buf) {
        // The decoded string is used as villageId unchanged. There is no constructor that rewrites
        // it.
        return new RequestVillageRaidPayload(buf.method_19772());
    }

    private static void write(RequestVillageRaidPayload value, class_9129 buf) {
        buf.method_10814(value.villageId());
    }
}
