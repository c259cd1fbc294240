// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/math/random/Random
public interface class_5819 {
    static class_5819 method_43047() { return new class_5820(class_6673.method_39001()); }  // create
    static class_5819 method_43049(long arg0) { return new class_5820(arg0); }  // create
    int method_43048(int arg0);  // nextInt(bound)
    long method_43055();  // nextLong
    boolean method_43056();  // nextBoolean
    float method_43057();  // nextFloat
    double method_43058();  // nextDouble

    default int method_39332(int arg0, int arg1) { return arg0 + method_43048(arg1 - arg0 + 1); }  // nextBetween (inclusive)
}
