/*
 * Loot function that stamps a randomly chosen clothing design onto fabric stacks: for a stack of
 * the fabric item it takes a weighted pick from ClothingPatternRegistry using the loot context's
 * random source and writes the pattern's slot and clothing id onto the stack through
 * ClothingFabricItem. Other items, an empty registry or a pattern with a blank clothing id leave
 * the stack unchanged.
 */
package trep.got.tailor;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.class_120;
import net.minecraft.class_1799;
import net.minecraft.class_47;
import net.minecraft.class_5339;
import net.minecraft.class_5341;

import trep.got.item.ClothingFabricItem;
import trep.got.registry.GotItems;
import trep.got.registry.GotLootFunctions;

public final class RandomClothingFabricLootFunction extends class_120 {
    /**
     * The serialized form holds only the loot conditions, which the parent class reads and
     * applies.
     */
    public static final MapCodec<RandomClothingFabricLootFunction> CODEC = RecordCodecBuilder.mapCodec(instance ->
            method_53344(instance).apply(instance, RandomClothingFabricLootFunction::new));

    public RandomClothingFabricLootFunction(List<class_5341> conditions) {
        super(conditions);
    }

    @Override
    public class_5339<RandomClothingFabricLootFunction> method_29321() {
        return GotLootFunctions.RANDOM_CLOTHING_FABRIC;
    }

    @Override
    protected class_1799 method_522(class_1799 stack, class_47 context) {
        if (!stack.method_31574(GotItems.FABRIC)) {
            return stack;
        }

        ClothingPatternDefinition pattern = ClothingPatternRegistry.random(context.method_294());
        if (pattern == null || pattern.clothingId().isBlank()) {
            return stack;
        }

        // The same stack is modified in place and returned.
        ClothingFabricItem.applyClothingData(stack, pattern.slot(), pattern.clothingId());
        return stack;
    }
}
