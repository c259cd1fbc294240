// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: block/CropBlock: on a random tick, in light (9 or more), it grows one age step by chance
// (one in 26: the stand-in's farmland holds no water to raise it).
public class class_2302 extends class_2261 {
    private static final class_2758 AGE_7 = class_2758.method_11867("age", 0, 7);

    protected class_2302(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_2302> method_53969() { return method_54094(class_2302::new); }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> arg0) { arg0.method_11667(method_9824()); }

    @Override
    protected void method_9514(class_2680 arg0, class_3218 arg1, class_2338 arg2, class_5819 arg3) {  // randomTick
        int age = method_9829(arg0);
        if (age < method_9827() && arg1.method_22339(arg2) >= 9 && arg3.method_43048(26) == 0) {
            arg1.method_8652(arg2, arg0.method_11657(method_9824(), age + 1), 2);
        }
    }

    public class_2758 method_9824() { return AGE_7; }  // getAgeProperty
    public int method_9827() { return 7; }  // getMaxAge
    public int method_9829(class_2680 arg0) { return arg0.method_11654(method_9824()); }  // getAge
    protected class_1935 method_9832() { return class_1802.field_8162; }  // getSeedsItem
}
