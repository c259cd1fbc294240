/*
 * Carries one troop id string as the custom payload agob:request_upgrade_troop. write and read
 * pass it as a single string.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestUpgradeTroopPayload(String troopId) implements class_8710 {
    public static final class_8710.class_9154<RequestUpgradeTroopPayload> ID = new class_8710.class_9154(
            class_2960.method_60655("agob", "request_upgrade_troop")
    );

    public static final class_9139<class_9129, RequestUpgradeTroopPayload> CODEC = class_8710.method_56484(
            RequestUpgradeTroopPayload::write,
            RequestUpgradeTroopPayload::read
    );

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static RequestUpgradeTroopPayload read(class_9129 buf) {
        // The one string read becomes troopId exactly as sent. There is no null substitution or
        // normalization in this record.
        return new RequestUpgradeTroopPayload(buf.method_19772());
    }

    private static void write(RequestUpgradeTroopPayload value, class_9129 buf) {
        buf.method_10814(value.troopId);
    }
}
