// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

// yarn: recipe/Ingredient: the items that match.
public final class class_1856 implements Predicate<class_1799> {
    /**
     * Reads one object with an "item" or "tag" key and writes back only the first item, while the
     * game's codec also reads a list of entries and writes them all.
     */
    private static final Codec<class_1856> ENTRY = Codec.unboundedMap(Codec.STRING, class_2960.field_25139).comapFlatMap(
            map -> {
                if (map.containsKey("item")) return DataResult.success(new class_1856(List.of(class_7923.field_41178.method_10223(map.get("item")))));
                if (map.containsKey("tag")) return DataResult.success(ofTag(class_6862.method_40092(class_7924.field_41197, map.get("tag"))));
                return DataResult.error(() -> "An ingredient needs an \"item\" or a \"tag\"");
            },
            ingredient -> Map.of("item", class_7923.field_41178.method_10221(ingredient.items.isEmpty() ? class_1802.field_8162 : ingredient.items.get(0))));
    public static final Codec<class_1856> field_46096 = ENTRY.validate(  // DISALLOW_EMPTY_CODEC
            i -> i.items.isEmpty() ? DataResult.error(() -> "Item array cannot be empty, at least one item must be defined") : DataResult.success(i));
    public static final class_9139<class_9129, class_1856> field_48355 = class_9139.method_56438(  // PACKET_CODEC
            (ingredient, buf) -> {
                buf.method_10804(ingredient.items.size());
                for (class_1792 item : ingredient.items) buf.method_10812(class_7923.field_41178.method_10221(item));
            },
            buf -> {
                int n = buf.method_10816();
                List<class_1792> items = new ArrayList<>();
                for (int i = 0; i < n; i++) items.add(class_7923.field_41178.method_10223(buf.method_10810()));
                return new class_1856(items);
            });

    private final List<class_1792> items;

    private class_1856(List<class_1792> items) {
        this.items = List.copyOf(items);
    }

    private static class_1856 ofTag(class_6862<class_1792> tag) {
        List<class_1792> items = new ArrayList<>();
        for (class_1792 item : class_7923.field_41178) if (new class_1799(item).method_31573(tag)) items.add(item);
        return new class_1856(items);
    }

    public static class_1856 method_8091(class_1935... arg0) {  // ofItems
        return new class_1856(Arrays.stream(arg0).map(class_1935::method_8389).toList());
    }

    public static class_1856 method_8101(class_1799... arg0) {  // ofStacks
        return new class_1856(Arrays.stream(arg0).filter(s -> !s.method_7960()).map(class_1799::method_7909).toList());
    }

    public class_1799[] method_8105() { return items.stream().map(class_1799::new).toArray(class_1799[]::new); }  // getMatchingStacks

    /**
     * An empty stack never matches here, while the game's empty ingredient matches an empty stack.
     */
    public boolean method_8093(class_1799 arg0) { return arg0 != null && !arg0.method_7960() && items.contains(arg0.method_7909()); }  // test

    @Override
    public boolean test(class_1799 stack) { return method_8093(stack); }

    @Override
    public String toString() { return "Ingredient" + items; }
}
