/*
 * Carries an active flag plus a castle id, a mode id and objective text, identified by an ID built
 * from "agob" and "castle_invasion_state".
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record CastleInvasionStatePayload(
        boolean active,
        String castleId,
        String modeId,
        String objectiveText
) implements class_8710 {
    public static final class_8710.class_9154<CastleInvasionStatePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("agob", "castle_invasion_state"));
    public static final class_9139<class_9129, CastleInvasionStatePayload> CODEC = class_8710.method_56484(
            (value, buf) -> {
                // The flag goes first, then castleId, modeId and objectiveText. All three strings
                // share one type, so swapping any two in the writer or reader would still decode
                // but fill the wrong fields.
                buf.method_52964(value.active());
                buf.method_10814(value.castleId());
                buf.method_10814(value.modeId());
                buf.method_10814(value.objectiveText());
            },
            buf -> new CastleInvasionStatePayload(
                    buf.readBoolean(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772()
            )
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
