// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/Util
public class class_156 {
    public static long method_658() { return System.nanoTime() / 1_000_000L; }  // getMeasuringTimeMs
}
