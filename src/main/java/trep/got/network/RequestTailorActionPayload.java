/*
 * Carries a tailor request as four strings: action, slot, clothing id and dye id, under
 * agob:request_tailor_action. read builds through the normalizing constructor, so values come out
 * normalized on both the sending and receiving sides.
 */
package trep.got.network;

import java.util.Locale;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestTailorActionPayload(
        String action,
        String slot,
        String clothingId,
        String dyeId
) implements class_8710 {
    public static final class_8710.class_9154<RequestTailorActionPayload> ID = new class_8710.class_9154(
            class_2960.method_60655("agob", "request_tailor_action")
    );

    public static final class_9139<class_9129, RequestTailorActionPayload> CODEC = class_8710.method_56484(
            RequestTailorActionPayload::write,
            RequestTailorActionPayload::read
    );

    /**
     * Each field is trimmed and lower-cased, and null becomes empty; a blank dye then becomes
     * "none". For example, dyeId " Red " becomes "red", while null or "   " becomes "none".
     */
    public RequestTailorActionPayload {
        action = normalize(action);
        slot = normalize(slot);
        clothingId = normalize(clothingId);
        dyeId = normalize(dyeId);
        if (dyeId.isBlank()) {
            dyeId = "none";
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static String normalize(String value) {
        // Locale.ROOT makes lower-casing ignore the default locale, so the same input always gives
        // the same id.
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    private static RequestTailorActionPayload read(class_9129 buf) {
        return new RequestTailorActionPayload(buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.method_19772());
    }

    private static void write(RequestTailorActionPayload value, class_9129 buf) {
        buf.method_10814(value.action);
        buf.method_10814(value.slot);
        buf.method_10814(value.clothingId);
        buf.method_10814(value.dyeId);
    }
}
