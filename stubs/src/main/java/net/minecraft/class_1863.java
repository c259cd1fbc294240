// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.google.gson.JsonElement;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

// yarn: recipe/RecipeManager: recipes by id, read from the data files' JSON by their serializers.
public class class_1863 {
    private final Map<class_2960, class_8786<?>> recipes = new LinkedHashMap<>();

    // Reads each recipe JSON ("type" names the serializer); bad ones are reported and skipped.
    public void load(Map<class_2960, JsonElement> jsons) {
        recipes.clear();
        jsons.forEach((id, json) -> {
            DataResult<class_8786<?>> result = JsonOps.INSTANCE.getMap(json).flatMap(map -> {
                class_2960 typeId = map.containsKey("type") ? class_2960.method_12829(json.getAsJsonObject().get("type").getAsString()) : null;
                class_1865<?> serializer = typeId == null ? null : class_7923.field_41189.method_10223(typeId);
                if (serializer == null) return DataResult.error(() -> "Unknown recipe serializer " + typeId);
                return serializer.method_53736().decode(JsonOps.INSTANCE, map).map(recipe -> new class_8786<>(id, recipe));
            });
            result.result().ifPresentOrElse(entry -> recipes.put(id, entry),
                    () -> System.err.println("Parsing error loading recipe " + id + ": " + result.error().get().message()));
        });
    }

    public void add(class_8786<?> entry) { recipes.put(entry.comp_1932(), entry); }

    @SuppressWarnings("unchecked")
    public <I extends class_9695, T extends class_1860<I>> List<class_8786<T>> method_30027(class_3956<T> arg0) {  // listAllOfType
        List<class_8786<T>> list = new ArrayList<>();
        for (class_8786<?> entry : recipes.values()) if (entry.comp_1933().method_17716() == arg0) list.add((class_8786<T>) entry);
        return list;
    }

    public Optional<class_8786<?>> method_8130(class_2960 arg0) { return Optional.ofNullable(recipes.get(arg0)); }  // get

    public <I extends class_9695, T extends class_1860<I>> Optional<class_8786<T>> method_8132(class_3956<T> arg0, I arg1, class_1937 arg2) {  // getFirstMatch
        for (class_8786<T> entry : method_30027(arg0)) if (entry.comp_1933().method_8115(arg1, arg2)) return Optional.of(entry);
        return Optional.empty();
    }
}
