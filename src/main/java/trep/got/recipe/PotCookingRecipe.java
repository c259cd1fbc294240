/*
 * Describes a cooking-pot recipe with four ingredients, a container ingredient, a result and a
 * cooking time, with a map codec for data files and a packet codec for the network. Matching
 * checks the four ingredients against slots 0 to 3 of a PotCookingRecipeInput and the container
 * against slot 4, then yields the stored result.
 */
package trep.got.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_1865;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3956;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import trep.got.registry.GotRecipes;

public record PotCookingRecipe(List<class_1856> ingredients, class_1856 container, class_1799 result, int cookingTime) implements class_1860<PotCookingRecipeInput> {
	/**
	 * The result is an item id looked up in class_7923.field_41178 plus a count that defaults to 1
	 * when absent.
	 */
	private static final Codec<class_1799> RESULT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
		class_2960.field_25139.fieldOf("item").forGetter(stack -> class_7923.field_41178.method_10221(stack.method_7909())),
		Codec.INT.optionalFieldOf("count", 1).forGetter(class_1799::method_7947)
	).apply(instance, (itemId, count) -> new class_1799(class_7923.field_41178.method_10223(itemId), count)));

	/**
	 * cooking_time defaults to 200 when missing, and the ingredient list must hold exactly four
	 * entries or the constructor throws.
	 */
	public static final MapCodec<PotCookingRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
		class_1856.field_46096.listOf().fieldOf("ingredients").forGetter(PotCookingRecipe::ingredients),
		class_1856.field_46096.fieldOf("container").forGetter(PotCookingRecipe::container),
		RESULT_CODEC.fieldOf("result").forGetter(PotCookingRecipe::result),
		Codec.INT.optionalFieldOf("cooking_time", 200).forGetter(PotCookingRecipe::cookingTime)
	).apply(instance, PotCookingRecipe::new));

	public static final class_9139<class_9129, PotCookingRecipe> PACKET_CODEC = class_9139.method_56438(
		(value, buf) -> {
			// Fields go out as ingredient count, ingredients, container, result and cooking time,
			// and the decoder reads them in that same order, so both lambdas must change together.
			buf.method_10804(value.ingredients.size());
			for (class_1856 ingredient : value.ingredients) {
				class_1856.field_48355.encode(buf, ingredient);
			}
			class_1856.field_48355.encode(buf, value.container);
			class_1799.field_48349.encode(buf, value.result);
			buf.method_10804(value.cookingTime);
		},
		buf -> {
			int count = buf.method_10816();
			ArrayList<class_1856> ingredients = new ArrayList<>(count);
			for (int i = 0; i < count; i++) {
				ingredients.add(class_1856.field_48355.decode(buf));
			}
			class_1856 container = class_1856.field_48355.decode(buf);
			class_1799 result = class_1799.field_48349.decode(buf);
			int cookingTime = buf.method_10816();
			// The constructor runs on decoded data too, so a count other than 4 throws and the
			// cooking time is clamped again.
			return new PotCookingRecipe(List.copyOf(ingredients), container, result, cookingTime);
		}
	);

	public PotCookingRecipe {
		if (ingredients.size() != 4) {
			throw new IllegalArgumentException("Pot cooking recipes require exactly 4 ingredients");
		}
		// List.copyOf gives an unmodifiable list and throws NullPointerException on a null
		// element.
		ingredients = List.copyOf(ingredients);
		result = result.method_7972();
		// Keeps the cooking time at least 1: a value of 0 or -40 becomes 1, while 200 stays 200.
		cookingTime = Math.max(1, cookingTime);
	}

	@Override
	public boolean method_8115(PotCookingRecipeInput input, class_1937 world) {
		for (int i = 0; i < this.ingredients.size(); i++) {
			if (!this.ingredients.get(i).method_8093(input.method_59984(i))) {
				return false;
			}
		}

		// The container slot is checked only after all four ingredients pass.
		return this.container.method_8093(input.method_59984(4));
	}

	@Override
	public class_1799 method_8116(PotCookingRecipeInput input, class_7225.class_7874 registries) {
		return this.result.method_7972();
	}

	@Override
	public boolean method_8113(int width, int height) {
		return true;
	}

	@Override
	public class_1799 method_8110(class_7225.class_7874 registries) {
		return this.result.method_7972();
	}

	@Override
	public class_1865<?> method_8119() {
		return GotRecipes.POT_COOKING_SERIALIZER;
	}

	@Override
	public class_3956<?> method_17716() {
		return GotRecipes.POT_COOKING_TYPE;
	}
}
