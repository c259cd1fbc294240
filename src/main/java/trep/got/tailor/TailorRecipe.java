/*
 * Recipe record that pairs a clothing slot and clothing id with the ingredients needed to craft it
 * at the tailor, loaded from data through CODEC and sent to clients through PACKET_CODEC. It never
 * matches a crafting input and yields an empty result, so ordinary crafting never produces it;
 * GotTailors instead finds it by slot and clothing id through matches. Slot and id are normalized
 * on construction, so lookups compare trimmed lowercase strings.
 */
package trep.got.tailor;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1799;
import net.minecraft.class_1860;
import net.minecraft.class_1865;
import net.minecraft.class_1937;
import net.minecraft.class_3956;
import net.minecraft.class_7225;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.class_9695;

import trep.got.blacksmith.BlacksmithRecipeIngredient;
import trep.got.registry.GotRecipes;

public record TailorRecipe(String slot,
                           String clothingId,
                           List<BlacksmithRecipeIngredient> ingredients) implements class_1860<class_9695> {
    /**
     * JSON keys are slot, clothing and ingredients; ingredients may be omitted and then default to
     * an empty list, which makes the recipe need no materials.
     */
    public static final MapCodec<TailorRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.fieldOf("slot").forGetter(TailorRecipe::slot),
            Codec.STRING.fieldOf("clothing").forGetter(TailorRecipe::clothingId),
            BlacksmithRecipeIngredient.CODEC.listOf().optionalFieldOf("ingredients", List.of()).forGetter(TailorRecipe::ingredients)
    ).apply(instance, TailorRecipe::new));
    /**
     * Writes slot, clothing id, ingredient count and then each ingredient; the decoder reads them
     * back in exactly this order, so both halves must change together.
     */
    public static final class_9139<class_9129, TailorRecipe> PACKET_CODEC = class_9139.method_56438((value, buf) -> {
        buf.method_10814(value.slot);
        buf.method_10814(value.clothingId);
        buf.method_10804(value.ingredients.size());
        for (BlacksmithRecipeIngredient ingredient : value.ingredients) {
            BlacksmithRecipeIngredient.PACKET_CODEC.encode(buf, ingredient);
        }
    }, buf -> {
        String slot = buf.method_19772();
        String clothingId = buf.method_19772();
        int ingredientCount = buf.method_10816();
        List<BlacksmithRecipeIngredient> ingredients = new ArrayList<>(ingredientCount);
        for (int index = 0; index < ingredientCount; index++) {
            ingredients.add(BlacksmithRecipeIngredient.PACKET_CODEC.decode(buf));
        }
        return new TailorRecipe(slot, clothingId, ingredients);
    });

    /**
     * A null slot or id becomes an empty string, and List.copyOf makes ingredients unmodifiable; a
     * null list or null element throws NullPointerException.
     */
    public TailorRecipe {
        slot = normalize(slot);
        clothingId = normalize(clothingId);
        ingredients = List.copyOf(ingredients);
    }

    public boolean matches(String targetSlot, String targetClothingId) {
        // Both arguments get the same normalization, so matches(" Shirt ", "X") is true for a
        // recipe built with shirt and x.
        return this.slot.equals(normalize(targetSlot)) && this.clothingId.equals(normalize(targetClothingId));
    }

    @Override
    public boolean method_8115(class_9695 input, class_1937 world) {
        // Always false, so this recipe is never selected for any crafting input.
        return false;
    }

    @Override
    public class_1799 method_8116(class_9695 input, class_7225.class_7874 registries) {
        return class_1799.field_8037;
    }

    @Override
    public boolean method_8113(int width, int height) {
        // Reports that it fits any grid size.
        return true;
    }

    @Override
    public class_1799 method_8110(class_7225.class_7874 registries) {
        return class_1799.field_8037;
    }

    @Override
    public class_1865<?> method_8119() {
        return GotRecipes.TAILOR_SERIALIZER;
    }

    @Override
    public class_3956<?> method_17716() {
        return GotRecipes.TAILOR_TYPE;
    }

    private static String normalize(String value) {
        // Example: " Wool_Cape " becomes wool_cape, and null becomes an empty string.
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }
}
