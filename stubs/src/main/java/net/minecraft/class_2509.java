// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// yarn: nbt/NbtOps: lets codecs read and write NBT elements.
public class class_2509 implements DynamicOps<class_2520> {
    public static final class_2509 field_11560 = new class_2509();  // INSTANCE

    private class_2509() {
    }

    /**
     * An empty compound stands for the empty value here, whereas the real NbtOps gives the NBT end
     * element.
     */
    public class_2520 empty() { return new class_2487(); }
    public class_2520 createString(String value) { return class_2519.method_23256(value); }

    public class_2520 createNumeric(Number value) {
        int type = value instanceof Byte ? 1 : value instanceof Long ? 4 : value instanceof Float ? 5 : value instanceof Double ? 6 : 3;
        return new class_2487.Num(type, value);
    }

    public class_2520 createBoolean(boolean value) { return new class_2487.Num(1, (byte) (value ? 1 : 0)); }

    public class_2520 createList(List<class_2520> values) {
        class_2499 list = new class_2499();
        list.addAll(values);
        return list;
    }

    public class_2520 createMap(Map<String, class_2520> values) {
        class_2487 nbt = new class_2487();
        values.forEach(nbt::method_10566);
        return nbt;
    }

    public DataResult<String> getStringValue(class_2520 input) {
        return input instanceof class_2519 s ? DataResult.success(s.value) : DataResult.error(() -> "Not a string: " + input);
    }

    public DataResult<Number> getNumberValue(class_2520 input) {
        return input instanceof class_2487.Num n ? DataResult.success(n.value()) : DataResult.error(() -> "Not a number: " + input);
    }

    public DataResult<Boolean> getBooleanValue(class_2520 input) {
        return input instanceof class_2487.Num n ? DataResult.success(n.value().intValue() != 0) : DataResult.error(() -> "Not a boolean: " + input);
    }

    public DataResult<List<class_2520>> getList(class_2520 input) {
        if (input instanceof class_2499 l) return DataResult.success(new ArrayList<>(l));
        if (input instanceof class_2495 a) {
            List<class_2520> list = new ArrayList<>();
            for (int v : a.value) list.add(createNumeric(v));
            return DataResult.success(list);
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    public DataResult<Map<String, class_2520>> getMap(class_2520 input) {
        if (!(input instanceof class_2487 nbt)) return DataResult.error(() -> "Not a compound: " + input);
        Map<String, class_2520> map = new LinkedHashMap<>();
        for (String key : nbt.method_10541()) map.put(key, nbt.method_10580(key));
        return DataResult.success(map);
    }
}
