// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/math/random/RandomSeed
public class class_6673 {
    /**
     * Two calls in the same nanosecond share a seed; the game also mixes in a value it advances on
     * each call.
     */
    public static long method_39001() { return System.nanoTime() ^ 0x5DEECE66DL; }  // getSeed
}
