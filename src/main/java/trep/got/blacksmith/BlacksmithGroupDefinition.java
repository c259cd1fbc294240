/*
 * Describes one blacksmith group as a record that is read from JSON through CODEC and sent over
 * the network through PACKET_CODEC. Both codecs carry the same five fields.
 * BlacksmithGroupRegistry parses group files with CODEC, and createIconStack looks up iconItemId
 * in the item registry.
 */
package trep.got.blacksmith;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BlacksmithGroupDefinition(
        class_2960 kingdomId,
        String id,
        String displayName,
        class_2960 iconItemId,
        int order
) {
    /**
     * The JSON keys are kingdom, id, display_name, icon and an optional order. A missing order
     * becomes 0, so that group sorts by display name among the other order-0 groups in
     * BlacksmithGroupRegistry.
     */
    public static final Codec<BlacksmithGroupDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            class_2960.field_25139.fieldOf("kingdom").forGetter(BlacksmithGroupDefinition::kingdomId),
            Codec.STRING.fieldOf("id").forGetter(BlacksmithGroupDefinition::id),
            Codec.STRING.fieldOf("display_name").forGetter(BlacksmithGroupDefinition::displayName),
            class_2960.field_25139.fieldOf("icon").forGetter(BlacksmithGroupDefinition::iconItemId),
            Codec.INT.optionalFieldOf("order", 0).forGetter(BlacksmithGroupDefinition::order)
    ).apply(instance, BlacksmithGroupDefinition::new));

    public static final class_9139<class_9129, BlacksmithGroupDefinition> PACKET_CODEC = class_9139.method_56438(
            (value, buf) -> {
                // Fields are written in a fixed order that the decoding lambda below reads back
                // one for one. Changing the order on only one side misreads every field after the
                // change.
                class_2960.field_48267.encode(buf, value.kingdomId);
                buf.method_10814(value.id);
                buf.method_10814(value.displayName);
                class_2960.field_48267.encode(buf, value.iconItemId);
                buf.method_10804(value.order);
            },
            buf -> new BlacksmithGroupDefinition(
                    class_2960.field_48267.decode(buf),
                    buf.method_19772(),
                    buf.method_19772(),
                    class_2960.field_48267.decode(buf),
                    buf.method_10816()
            )
    );

    public class_1799 createIconStack() {
        class_1792 item = class_7923.field_41178.method_10223(this.iconItemId);
        // When the registry lookup gives null, this returns class_1799.field_8037, so callers
        // never receive null from this method.
        return item == null ? class_1799.field_8037 : new class_1799(item);
    }
}
