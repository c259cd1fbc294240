// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/math/noise/SimplexNoiseSampler. Stand-in: smooth lattice value noise in [-1, 1],
// seeded from the random it is made with.
public class class_3541 {
    private final long seed;

    public class_3541(class_5819 random) {
        this.seed = random.method_43055();
    }

    private double lattice(long x, long y, long z) {
        long h = seed ^ x * 0x9E3779B97F4A7C15L ^ y * 0xC2B2AE3D27D4EB4FL ^ z * 0x165667B19E3779F9L;
        h = (h ^ h >>> 31) * 0xBF58476D1CE4E5B9L;
        h = (h ^ h >>> 29) * 0x94D049BB133111EBL;
        return ((h ^ h >>> 32) & 0xFFFFFFL) / (double) 0xFFFFFF * 2.0 - 1.0;
    }

    private static double fade(double t) { return t * t * (3 - 2 * t); }

    public double method_22416(double arg0, double arg1, double arg2) {  // sample
        long x0 = (long) Math.floor(arg0), y0 = (long) Math.floor(arg1), z0 = (long) Math.floor(arg2);
        double fx = fade(arg0 - x0), fy = fade(arg1 - y0), fz = fade(arg2 - z0);
        double result = 0;
        for (int i = 0; i < 8; i++) {
            int dx = i & 1, dy = i >> 1 & 1, dz = i >> 2 & 1;
            double w = (dx == 1 ? fx : 1 - fx) * (dy == 1 ? fy : 1 - fy) * (dz == 1 ? fz : 1 - fz);
            result += w * lattice(x0 + dx, y0 + dy, z0 + dz);
        }
        return result;
    }

    public double method_15433(double arg0, double arg1) { return method_22416(arg0, arg1, 0.0); }  // sample
}
