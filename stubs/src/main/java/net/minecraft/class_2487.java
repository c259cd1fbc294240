// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

// yarn: nbt/NbtCompound. Keys map to elements; numbers are kept in a private number element.
// Type ids as in the NBT format: 1 byte, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list,
// 10 compound, 11 int array, 99 any number.
public class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    // A number element (byte/int/long/float/double), its type id alongside.
    record Num(int type, Number value) implements class_2520 {
        public class_2520 method_10707() { return this; }
        /**
         * Prints the bare number; the game's SNBT adds a type suffix, as in 1b or 5L.
         */
        @Override public String toString() { return value.toString(); }
    }

    static int typeOf(class_2520 e) {
        if (e instanceof Num n) return n.type;
        if (e instanceof class_2519) return 8;
        if (e instanceof class_2499) return 9;
        if (e instanceof class_2487) return 10;
        if (e instanceof class_2495) return 11;
        return 0;
    }

    private Number num(String key) {
        return entries.get(key) instanceof Num n ? n.value : 0;
    }

    public class_2520 method_10566(String arg0, class_2520 arg1) { return entries.put(arg0, arg1); }  // put
    public void method_10556(String arg0, boolean arg1) { entries.put(arg0, new Num(1, (byte) (arg1 ? 1 : 0))); }  // putBoolean
    public void method_10569(String arg0, int arg1) { entries.put(arg0, new Num(3, arg1)); }  // putInt
    public void method_10544(String arg0, long arg1) { entries.put(arg0, new Num(4, arg1)); }  // putLong
    public void method_10548(String arg0, float arg1) { entries.put(arg0, new Num(5, arg1)); }  // putFloat
    public void method_10549(String arg0, double arg1) { entries.put(arg0, new Num(6, arg1)); }  // putDouble
    public void method_10582(String arg0, String arg1) { entries.put(arg0, class_2519.method_23256(arg1)); }  // putString
    public void method_10539(String arg0, int[] arg1) { entries.put(arg0, new class_2495(arg1)); }  // putIntArray

    public void method_25927(String arg0, UUID arg1) {  // putUuid, as four ints
        long hi = arg1.getMostSignificantBits(), lo = arg1.getLeastSignificantBits();
        method_10539(arg0, new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
    }

    public class_2520 method_10580(String arg0) { return entries.get(arg0); }  // get
    public boolean method_10577(String arg0) { return num(arg0).byteValue() != 0; }  // getBoolean
    public int method_10550(String arg0) { return num(arg0).intValue(); }  // getInt
    public long method_10537(String arg0) { return num(arg0).longValue(); }  // getLong
    public float method_10583(String arg0) { return num(arg0).floatValue(); }  // getFloat
    public double method_10574(String arg0) { return num(arg0).doubleValue(); }  // getDouble
    public String method_10558(String arg0) { return entries.get(arg0) instanceof class_2519 s ? s.value : ""; }  // getString
    public int[] method_10561(String arg0) { return entries.get(arg0) instanceof class_2495 a ? a.value : new int[0]; }  // getIntArray
    public class_2487 method_10562(String arg0) { return entries.get(arg0) instanceof class_2487 c ? c : new class_2487(); }  // getCompound

    public class_2499 method_10554(String arg0, int arg1) {  // getList: empty unless the list holds that type
        if (entries.get(arg0) instanceof class_2499 l && (l.isEmpty() || l.elementType() == arg1)) return l;
        return new class_2499();
    }

    public UUID method_25926(String arg0) {  // getUuid
        int[] a = method_10561(arg0);
        if (a.length != 4) throw new IllegalArgumentException("Expected a UUID of four ints under " + arg0);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public boolean method_25928(String arg0) { return method_10561(arg0).length == 4; }  // containsUuid
    public boolean method_10545(String arg0) { return entries.containsKey(arg0); }  // contains

    public boolean method_10573(String arg0, int arg1) {  // contains(key, type)
        int t = entries.containsKey(arg0) ? typeOf(entries.get(arg0)) : 0;
        return t == arg1 || arg1 == 99 && t >= 1 && t <= 6;
    }

    public Set<String> method_10541() { return entries.keySet(); }  // getKeys
    public boolean method_33133() { return entries.isEmpty(); }  // isEmpty

    public class_2487 method_10553() {  // copy
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v.method_10707()));
        return copy;
    }

    public class_2520 method_10707() { return method_10553(); }  // copy

    @Override
    public boolean equals(Object o) { return o instanceof class_2487 c && c.entries.equals(entries); }

    @Override
    public int hashCode() { return entries.hashCode(); }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        entries.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':').append(v));
        return b.append('}').toString();
    }
}
