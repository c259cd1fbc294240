// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/gen/densityfunction/DensityFunctionTypes
public class class_6916 {
    record Constant(double value) implements class_6910 {
    }

    public static class_6910 method_40480(double arg0) { return new Constant(arg0); }  // constant
}
