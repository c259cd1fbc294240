// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/function/BooleanBiFunction
@FunctionalInterface
public interface class_247 {
    class_247 field_1366 = (a, b) -> a || b;  // OR

    boolean apply(boolean a, boolean b);
}
