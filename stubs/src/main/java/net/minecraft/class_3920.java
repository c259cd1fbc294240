// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

// yarn: recipe/CampfireCookingRecipe. SERIALIZER ("minecraft:campfire_cooking") reads the game's
// recipe JSON: an ingredient, a result {"id", "count"}, and an optional group, experience and
// cookingtime (100 ticks when left out).
public class class_3920 extends class_1874 {
    private static final Codec<class_1799> RESULT = RecordCodecBuilder.create(instance -> instance.group(
            class_2960.field_25139.fieldOf("id").forGetter(stack -> class_7923.field_41178.method_10221(stack.method_7909())),
            Codec.INT.optionalFieldOf("count", 1).forGetter(class_1799::method_7947)
    ).apply(instance, (id, count) -> new class_1799(class_7923.field_41178.method_10223(id), count)));
    /**
     * No "category" field here; Minecraft reads it too (misc when absent) and sends it in the
     * packet.
     */
    private static final MapCodec<class_3920> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.optionalFieldOf("group", "").forGetter(recipe -> recipe.group),
            class_1856.field_46096.fieldOf("ingredient").forGetter(recipe -> recipe.ingredient),
            RESULT.fieldOf("result").forGetter(recipe -> recipe.result),
            Codec.FLOAT.optionalFieldOf("experience", 0.0F).forGetter(recipe -> recipe.experience),
            Codec.INT.optionalFieldOf("cookingtime", 100).forGetter(recipe -> recipe.cookingTime)
    ).apply(instance, class_3920::new));
    private static final class_9139<class_9129, class_3920> PACKET_CODEC = class_9139.method_56438(
            (recipe, buf) -> {
                buf.method_10814(recipe.group);
                class_1856.field_48355.encode(buf, recipe.ingredient);
                class_1799.field_48349.encode(buf, recipe.result);
                buf.method_52941(recipe.experience);
                buf.method_10804(recipe.cookingTime);
            },
            buf -> new class_3920(buf.method_19772(), class_1856.field_48355.decode(buf), class_1799.field_48349.decode(buf), buf.readFloat(), buf.method_10816()));
    public static final class_1865<class_3920> SERIALIZER = class_2378.method_10230(class_7923.field_41189, class_2960.method_60656("campfire_cooking"), new class_1865<>() {
        public MapCodec<class_3920> method_53736() { return CODEC; }
        public class_9139<class_9129, class_3920> method_56104() { return PACKET_CODEC; }
    });

    public class_3920(String group, class_1856 ingredient, class_1799 result, float experience, int cookingTime) {
        super(class_3956.field_17549, group, ingredient, result, experience, cookingTime);
    }

    public class_1865<?> method_8119() { return SERIALIZER; }  // getSerializer
}
