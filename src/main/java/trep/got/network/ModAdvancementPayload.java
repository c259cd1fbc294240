/*
 * Carries the text, icon item id, two int colors and two texture ids for one advancement-style
 * notice under agob:mod_advancement, written and read field by field in declaration order.
 */
package trep.got.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ModAdvancementPayload(
        String typeId,
        String title,
        String description,
        String iconItemId,
        int titleColor,
        int descriptionColor,
        String topTextureId,
        String bottomTextureId
) implements class_8710 {
    public static final class_8710.class_9154<ModAdvancementPayload> ID =
            new class_8710.class_9154(class_2960.method_60655("agob", "mod_advancement"));

    public static final class_9139<class_9129, ModAdvancementPayload> CODEC = class_8710.method_56484(
            (payload, buf) -> {
                buf.method_10814(payload.typeId);
                buf.method_10814(payload.title);
                buf.method_10814(payload.description);
                buf.method_10814(payload.iconItemId);
                // Colors are written with method_53002 and read back with readInt; those calls
                // must stay paired for the colors to round-trip.
                buf.method_53002(payload.titleColor);
                buf.method_53002(payload.descriptionColor);
                // A null texture id is sent as an empty string, so the reader always receives a
                // non-null string for both texture fields, with empty meaning the sender gave
                // none.
                buf.method_10814(payload.topTextureId == null ? "" : payload.topTextureId);
                buf.method_10814(payload.bottomTextureId == null ? "" : payload.bottomTextureId);
            },
            buf -> new ModAdvancementPayload(
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.method_19772(),
                    buf.method_19772()
            )
    );

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
