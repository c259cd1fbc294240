// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

// yarn: component/type/BlockStateComponent: property names to value names.
public record class_9275(Map<String, String> properties) {
    public static final class_9275 field_49284 = new class_9275(Map.of());  // DEFAULT

    public <T extends Comparable<T>> class_9275 method_57420(class_2769<T> arg0, T arg1) {  // with
        Map<String, String> map = new LinkedHashMap<>(properties);
        map.put(arg0.getName(), arg1 instanceof class_3542 s ? s.method_15434() : String.valueOf(arg1));
        return new class_9275(Map.copyOf(map));
    }
}
