// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/math/random/CheckedRandom, backed by java.util.Random
public class class_5820 implements class_5819 {
    /**
     * Use from two threads at once goes unnoticed here; the game's checked random throws.
     */
    protected final java.util.Random random;

    public class_5820(long seed) {
        this.random = new java.util.Random(seed);
    }

    public int method_43048(int arg0) { return random.nextInt(arg0); }  // nextInt
    public long method_43055() { return random.nextLong(); }  // nextLong
    public boolean method_43056() { return random.nextBoolean(); }  // nextBoolean
    public float method_43057() { return random.nextFloat(); }  // nextFloat
    public double method_43058() { return random.nextDouble(); }  // nextDouble
}
