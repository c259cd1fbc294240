/*
 * Describes a brewing recipe of exactly five ingredients and one result, with a map codec for data
 * files and a packet codec for the network. A recipe matches when each ingredient accepts the
 * stack in the same slot of a BrewerRecipeInput, so ingredient order is slot order, and it then
 * yields the stored result.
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

public record BeerBrewingRecipe(List<class_1856> ingredients, class_1799 result) implements class_1860<BrewerRecipeInput> {
	/**
	 * The result is stored as an item id looked up in class_7923.field_41178 plus a count that
	 * defaults to 1 when absent, so an entry with only "item" decodes with a count of 1.
	 */
	private static final Codec<class_1799> RESULT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
		class_2960.field_25139.fieldOf("item").forGetter(stack -> class_7923.field_41178.method_10221(stack.method_7909())),
		Codec.INT.optionalFieldOf("count", 1).forGetter(class_1799::method_7947)
	).apply(instance, (itemId, count) -> new class_1799(class_7923.field_41178.method_10223(itemId), count)));

	/**
	 * The ingredient list must hold five entries, or the record constructor throws and decoding
	 * fails.
	 */
	public static final MapCodec<BeerBrewingRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
		class_1856.field_46096.listOf().fieldOf("ingredients").forGetter(BeerBrewingRecipe::ingredients),
		RESULT_CODEC.fieldOf("result").forGetter(BeerBrewingRecipe::result)
	).apply(instance, BeerBrewingRecipe::new));

	public static final class_9139<class_9129, BeerBrewingRecipe> PACKET_CODEC = class_9139.method_56438(
		(value, buf) -> {
			// The encoder writes the ingredient count, each ingredient, then the result, and the
			// decoder reads them back in that same order, so the two lambdas must change together.
			buf.method_10804(value.ingredients.size());
			for (class_1856 ingredient : value.ingredients) {
				class_1856.field_48355.encode(buf, ingredient);
			}
			class_1799.field_48349.encode(buf, value.result);
		},
		buf -> {
			int count = buf.method_10816();
			ArrayList<class_1856> ingredients = new ArrayList<>(count);
			for (int i = 0; i < count; i++) {
				ingredients.add(class_1856.field_48355.decode(buf));
			}
			// The constructor runs on decoded data too, so a count other than 5 throws here.
			return new BeerBrewingRecipe(List.copyOf(ingredients), class_1799.field_48349.decode(buf));
		}
	);

	public BeerBrewingRecipe {
		// The size rule is checked in the constructor so that both codecs and direct construction
		// share it.
		if (ingredients.size() != 5) {
			throw new IllegalArgumentException("Beer brewing recipes require exactly 5 ingredients");
		}
		// List.copyOf gives an unmodifiable list and throws NullPointerException on a null
		// element.
		ingredients = List.copyOf(ingredients);
		result = result.method_7972();
	}

	@Override
	public boolean method_8115(BrewerRecipeInput input, class_1937 world) {
		// Stops at the first slot whose ingredient rejects its stack, so one wrong slot fails the
		// whole match.
		for (int i = 0; i < this.ingredients.size(); i++) {
			if (!this.ingredients.get(i).method_8093(input.method_59984(i))) {
				return false;
			}
		}

		return true;
	}

	@Override
	public class_1799 method_8116(BrewerRecipeInput input, class_7225.class_7874 registries) {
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
		return GotRecipes.BEER_BREWING_SERIALIZER;
	}

	@Override
	public class_3956<?> method_17716() {
		return GotRecipes.BEER_BREWING_TYPE;
	}
}
