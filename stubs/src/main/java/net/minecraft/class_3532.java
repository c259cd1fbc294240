// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/math/MathHelper
public class class_3532 {
    /**
     * This uses the exact Math.sin and Math.cos, while the game reads a precomputed lookup table,
     * so results can differ slightly from the game's.
     */
    public static float method_15374(float arg0) { return (float) Math.sin(arg0); }  // sin
    public static float method_15362(float arg0) { return (float) Math.cos(arg0); }  // cos
    public static double method_15349(double arg0, double arg1) { return Math.atan2(arg0, arg1); }  // atan2
    public static int method_15375(float arg0) { return (int) Math.floor(arg0); }  // floor
    public static int method_15357(double arg0) { return (int) Math.floor(arg0); }  // floor
    public static int method_15386(float arg0) { return (int) Math.ceil(arg0); }  // ceil
    public static int method_15384(double arg0) { return (int) Math.ceil(arg0); }  // ceil
    public static int method_15340(int arg0, int arg1, int arg2) { return Math.min(Math.max(arg0, arg1), arg2); }  // clamp
    public static float method_15363(float arg0, float arg1, float arg2) { return Math.min(Math.max(arg0, arg1), arg2); }  // clamp
    public static double method_15350(double arg0, double arg1, double arg2) { return Math.min(Math.max(arg0, arg1), arg2); }  // clamp
    public static float method_15341(float arg0, float arg1) { return (arg0 % arg1 + arg1) % arg1; }  // floorMod
    public static double method_16436(double arg0, double arg1, double arg2) { return arg1 + arg0 * (arg2 - arg1); }  // lerp
    public static float method_16439(float arg0, float arg1, float arg2) { return arg1 + arg0 * (arg2 - arg1); }  // lerp
    public static int method_48781(float arg0, int arg1, int arg2) { return arg1 + (int) Math.floor(arg0 * (arg2 - arg1)); }  // lerp

    public static float method_15393(float arg0) {  // wrapDegrees: into [-180, 180)
        float f = arg0 % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    public static double method_15338(double arg0) {  // wrapDegrees
        double d = arg0 % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    public static float method_17821(float arg0, float arg1, float arg2) { return arg1 + arg0 * method_15393(arg2 - arg1); }  // lerpAngleDegrees

    public static float method_15348(float arg0, float arg1, float arg2) {  // stepTowards
        float step = Math.abs(arg2);
        return arg0 < arg1 ? Math.min(arg0 + step, arg1) : Math.max(arg0 - step, arg1);
    }
}
