// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/TypedActionResult: a result and the value it comes with.
public class class_1271<T> {
    private final class_1269 result;
    private final T value;

    public class_1271(class_1269 result, T value) {
        this.result = result;
        this.value = value;
    }

    public class_1269 getResult() { return result; }
    public T getValue() { return value; }

    public static <T> class_1271<T> method_29237(T arg0, boolean arg1) { return new class_1271<>(arg1 ? class_1269.field_5812 : class_1269.field_21466, arg0); }  // success
    public static <T> class_1271<T> method_22428(T arg0) { return new class_1271<>(class_1269.field_21466, arg0); }  // consume
    public static <T> class_1271<T> method_22430(T arg0) { return new class_1271<>(class_1269.field_5811, arg0); }  // pass
    public static <T> class_1271<T> method_22431(T arg0) { return new class_1271<>(class_1269.field_5814, arg0); }  // fail
}
