/*
 * Pairs one class_1856 value with a required count, readable from JSON through CODEC and sent over
 * the network through PACKET_CODEC. BlacksmithRecipe holds up to four of these.
 */
package trep.got.blacksmith;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BlacksmithRecipeIngredient(class_1856 ingredient, int count) {
    /**
     * count defaults to 1 when omitted. A value of 0 or less passes the codec but throws in the
     * constructor.
     */
    public static final Codec<BlacksmithRecipeIngredient> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            class_1856.field_46096.fieldOf("ingredient").forGetter(BlacksmithRecipeIngredient::ingredient),
            Codec.INT.optionalFieldOf("count", 1).forGetter(BlacksmithRecipeIngredient::count)
    ).apply(instance, BlacksmithRecipeIngredient::new));

    public static final class_9139<class_9129, BlacksmithRecipeIngredient> PACKET_CODEC = class_9139.method_56438(
            (value, buf) -> {
                class_1856.field_48355.encode(buf, value.ingredient);
                buf.method_10804(value.count);
            },
            buf -> new BlacksmithRecipeIngredient(
                    class_1856.field_48355.decode(buf),
                    buf.method_10816()
            )
    );

    public BlacksmithRecipeIngredient {
        if (count < 1) {
            throw new IllegalArgumentException("Blacksmith ingredient count must be at least 1");
        }
    }

    public class_1799 createPreviewStack() {
        // Returns the first stack from method_8105 with method_46651(count) applied to it. When
        // that array is empty it returns class_1799.field_8037 instead.
        class_1799[] stacks = ingredient.method_8105();
        if (stacks.length == 0) {
            return class_1799.field_8037;
        }
        return stacks[0].method_46651(count);
    }
}
