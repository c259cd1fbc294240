/*
 * Defines the blacksmith recipe record, how it is read from recipe JSON through CODEC, and how it
 * is sent over the network through PACKET_CODEC. The compact constructor checks for at most four
 * ingredients, a non-negative smithing level and a speed from 0.1 to 1.0, so both decode paths go
 * through the same checks. method_8115 always returns false, so matching against a class_9695
 * input never succeeds through that hook.
 */
package trep.got.blacksmith;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1860;
import net.minecraft.class_1865;
import net.minecraft.class_1935;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3956;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.class_9695;

import trep.got.registry.GotRecipes;

public record BlacksmithRecipe(
        class_2960 kingdomId,
        String groupId,
        int order,
        int requiredSmithingLevel,
        float speed,
        List<BlacksmithRecipeIngredient> ingredients,
        class_1799 result
) implements class_1860<class_9695> {
    /**
     * A result is stored as an item id plus an optional count that defaults to 1. When encoding,
     * the id is read back from the stack's item through the item registry.
     */
    private static final Codec<class_1799> RESULT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            class_2960.field_25139.fieldOf("item").forGetter(stack -> class_7923.field_41178.method_10221(stack.method_7909())),
            Codec.INT.optionalFieldOf("count", 1).forGetter(class_1799::method_7947)
    ).apply(instance, (itemId, count) -> new class_1799((class_1935) class_7923.field_41178.method_10223(itemId), count)));

    /**
     * Omitted fields default to order 0, level 0 and speed 0.6. A speed outside 0.1 to 1.0 fails
     * inside the codec before the constructor runs.
     */
    public static final MapCodec<BlacksmithRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            class_2960.field_25139.fieldOf("kingdom").forGetter(BlacksmithRecipe::kingdomId),
            Codec.STRING.fieldOf("group").forGetter(BlacksmithRecipe::groupId),
            Codec.INT.optionalFieldOf("order", 0).forGetter(BlacksmithRecipe::order),
            Codec.INT.optionalFieldOf("required_smithing_level", 0).forGetter(BlacksmithRecipe::requiredSmithingLevel),
            Codec.floatRange(0.1F, 1.0F).optionalFieldOf("speed", 0.6F).forGetter(BlacksmithRecipe::speed),
            BlacksmithRecipeIngredient.CODEC.listOf().fieldOf("ingredients").forGetter(BlacksmithRecipe::ingredients),
            RESULT_CODEC.fieldOf("result").forGetter(BlacksmithRecipe::result)
    ).apply(instance, BlacksmithRecipe::new));

    public static final class_9139<class_9129, BlacksmithRecipe> PACKET_CODEC = class_9139.method_56438(
            (value, buf) -> {
                class_2960.field_48267.encode(buf, value.kingdomId);
                buf.method_10814(value.groupId);
                buf.method_10804(value.order);
                buf.method_10804(value.requiredSmithingLevel);
                buf.method_52941(value.speed);
                // The list length is written before the entries so the decoder knows how many
                // ingredients to read. The result is written after them, last.
                buf.method_10804(value.ingredients.size());
                for (BlacksmithRecipeIngredient ingredient : value.ingredients) {
                    BlacksmithRecipeIngredient.PACKET_CODEC.encode(buf, ingredient);
                }
                class_1799.field_48349.encode(buf, value.result);
            },
            buf -> {
                class_2960 kingdomId = class_2960.field_48267.decode(buf);
                String groupId = buf.method_19772();
                int order = buf.method_10816();
                int requiredSmithingLevel = buf.method_10816();
                float speed = buf.readFloat();
                int ingredientCount = buf.method_10816();
                // The count comes straight from the buffer. A count above 4 is still read in full
                // and is then rejected by the constructor.
                List<BlacksmithRecipeIngredient> ingredients = new ArrayList<>(ingredientCount);
                for (int index = 0; index < ingredientCount; index++) {
                    ingredients.add(BlacksmithRecipeIngredient.PACKET_CODEC.decode(buf));
                }
                return new BlacksmithRecipe(
                        kingdomId,
                        groupId,
                        order,
                        requiredSmithingLevel,
                        speed,
                        List.copyOf(ingredients),
                        class_1799.field_48349.decode(buf)
                );
            }
    );

    public BlacksmithRecipe {
        // Checks run in this order: more than four ingredients, a negative level, then an
        // out-of-range speed. Afterwards ingredients is reassigned with List.copyOf, so later
        // changes to the caller's list do not reach the record, and result is replaced by its
        // method_7972 value.
        if (ingredients.size() > 4) {
            throw new IllegalArgumentException("Blacksmith recipes support at most 4 ingredients");
        }
        if (requiredSmithingLevel < 0) {
            throw new IllegalArgumentException("Blacksmith recipe required smithing level cannot be negative");
        }
        if (speed < 0.1F || speed > 1.0F) {
            throw new IllegalArgumentException("Blacksmith recipe speed must be within 0.1 and 1.0");
        }
        ingredients = List.copyOf(ingredients);
        result = result.method_7972();
    }

    public boolean method_8115(class_9695 input, class_1937 world) {
        // Always false, so this recipe never matches an input through this hook.
        return false;
    }

    public class_1799 method_8116(class_9695 input, class_7225.class_7874 registries) {
        // This and method_8110 both return method_7972 of the stored result rather than the field
        // itself.
        return this.result.method_7972();
    }

    public boolean method_8113(int width, int height) {
        return true;
    }

    public class_1799 method_8110(class_7225.class_7874 registries) {
        return this.result.method_7972();
    }

    public class_1865<?> method_8119() {
        return GotRecipes.BLACKSMITH_SERIALIZER;
    }

    public class_3956<?> method_17716() {
        return GotRecipes.BLACKSMITH_TYPE;
    }
}
