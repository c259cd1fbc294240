/*
 * Carries a request naming a target entity, a house name, a list of sigil colors and a pledge
 * flag, and turns it to and from a buffer. The writer puts out the entity id, name, color count,
 * each color, then the flag, and the reader takes them back in that same order, so both lambdas
 * must change together.
 */
package trep.got.network;

import java.util.Arrays;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestCreatePlayerHousePayload(
        int targetEntityId,
        String houseName,
        int[] sigilColors,
        boolean completePledge
) implements class_8710 {

    public static final class_8710.class_9154<RequestCreatePlayerHousePayload> ID =
            new class_8710.class_9154(class_2960.method_60655("agob", "request_create_player_house"));

    public static final class_9139<class_9129, RequestCreatePlayerHousePayload> CODEC =
            class_8710.method_56484(
                    (RequestCreatePlayerHousePayload payload, class_9129 buf) -> {
                        buf.method_10804(payload.targetEntityId);
                        buf.method_10814(payload.houseName);
                        buf.method_10804(payload.sigilColors.length);
                        for (int color : payload.sigilColors) {
                            buf.method_53002(color);
                        }
                        buf.method_52964(payload.completePledge);
                    },
                    (class_9129 buf) -> {
                        int targetEntityId = buf.method_10816();
                        String houseName = buf.method_19772();
                        int colorCount = buf.method_10816();
                        // A negative count, or one above the bytes left, throws before the array
                        // is made; for example, a count of 1000 with 12 bytes left is refused.
                        if (colorCount < 0 || colorCount > buf.readableBytes()) {
                            throw new IllegalArgumentException("Invalid sigil color count: " + colorCount);
                        }
                        int[] sigilColors = new int[colorCount];
                        for (int i = 0; i < colorCount; i++) {
                            sigilColors[i] = buf.readInt();
                        }
                        boolean completePledge = buf.readBoolean();
                        return new RequestCreatePlayerHousePayload(targetEntityId, houseName, sigilColors, completePledge);
                    }
            );

    public RequestCreatePlayerHousePayload {
        // Null becomes an empty array, so the writer can always read a length, and the copy keeps
        // later edits to the caller's array out of the record.
        sigilColors = Arrays.copyOf(sigilColors == null ? new int[0] : sigilColors, sigilColors == null ? 0 : sigilColors.length);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
