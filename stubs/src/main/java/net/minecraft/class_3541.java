// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/math/noise/SimplexNoiseSampler. Stand-in: the published simplex noise algorithm
// (2D and 3D, values in about [-1, 1]) over a permutation shuffled with the given random.
public class class_3541 {
    private static final int[][] GRADIENTS = {
            {1, 1, 0}, {-1, 1, 0}, {1, -1, 0}, {-1, -1, 0}, {1, 0, 1}, {-1, 0, 1}, {1, 0, -1}, {-1, 0, -1},
            {0, 1, 1}, {0, -1, 1}, {0, 1, -1}, {0, -1, -1}};
    private static final double F2 = 0.5 * (Math.sqrt(3.0) - 1.0), G2 = (3.0 - Math.sqrt(3.0)) / 6.0;
    private static final double F3 = 1.0 / 3.0, G3 = 1.0 / 6.0;
    private final int[] perm = new int[512];
    private final double originX, originY, originZ;

    public class_3541(class_5819 random) {
        originX = random.method_43058() * 256.0;
        originY = random.method_43058() * 256.0;
        originZ = random.method_43058() * 256.0;
        int[] p = new int[256];
        for (int i = 0; i < 256; i++) p[i] = i;
        for (int i = 0; i < 256; i++) {
            int j = random.method_43048(256 - i) + i;
            int t = p[i]; p[i] = p[j]; p[j] = t;
        }
        for (int i = 0; i < 512; i++) perm[i] = p[i & 255];
    }

    /**
     * Every corner here uses 0.6 as its falloff radius, so the 2D sample spreads each corner wider
     * than Minecraft does: Minecraft's 2D sample uses 0.5, and only its 3D sample uses 0.6.
     */
    private static double corner(int[] g, double x, double y, double z) {
        double t = 0.6 - x * x - y * y - z * z;
        if (t < 0) return 0.0;
        t *= t;
        return t * t * (g[0] * x + g[1] * y + g[2] * z);
    }

    public double method_15433(double arg0, double arg1) {  // sample (2D)
        double x = arg0 + originX, y = arg1 + originY;
        double s = (x + y) * F2;
        int i = (int) Math.floor(x + s), j = (int) Math.floor(y + s);
        double t = (i + j) * G2;
        double x0 = x - (i - t), y0 = y - (j - t);
        int i1 = x0 > y0 ? 1 : 0, j1 = x0 > y0 ? 0 : 1;
        double x1 = x0 - i1 + G2, y1 = y0 - j1 + G2, x2 = x0 - 1.0 + 2.0 * G2, y2 = y0 - 1.0 + 2.0 * G2;
        int ii = i & 255, jj = j & 255;
        double n0 = corner(GRADIENTS[perm[ii + perm[jj]] % 12], x0, y0, 0.0);
        double n1 = corner(GRADIENTS[perm[ii + i1 + perm[jj + j1]] % 12], x1, y1, 0.0);
        double n2 = corner(GRADIENTS[perm[ii + 1 + perm[jj + 1]] % 12], x2, y2, 0.0);
        return 70.0 * (n0 + n1 + n2);
    }

    public double method_22416(double arg0, double arg1, double arg2) {  // sample (3D)
        double x = arg0 + originX, y = arg1 + originY, z = arg2 + originZ;
        double s = (x + y + z) * F3;
        int i = (int) Math.floor(x + s), j = (int) Math.floor(y + s), k = (int) Math.floor(z + s);
        double t = (i + j + k) * G3;
        double x0 = x - (i - t), y0 = y - (j - t), z0 = z - (k - t);
        int i1, j1, k1, i2, j2, k2;
        if (x0 >= y0) {
            if (y0 >= z0) { i1 = 1; j1 = 0; k1 = 0; i2 = 1; j2 = 1; k2 = 0; }
            else if (x0 >= z0) { i1 = 1; j1 = 0; k1 = 0; i2 = 1; j2 = 0; k2 = 1; }
            else { i1 = 0; j1 = 0; k1 = 1; i2 = 1; j2 = 0; k2 = 1; }
        } else {
            if (y0 < z0) { i1 = 0; j1 = 0; k1 = 1; i2 = 0; j2 = 1; k2 = 1; }
            else if (x0 < z0) { i1 = 0; j1 = 1; k1 = 0; i2 = 0; j2 = 1; k2 = 1; }
            else { i1 = 0; j1 = 1; k1 = 0; i2 = 1; j2 = 1; k2 = 0; }
        }
        double x1 = x0 - i1 + G3, y1 = y0 - j1 + G3, z1 = z0 - k1 + G3;
        double x2 = x0 - i2 + 2 * G3, y2 = y0 - j2 + 2 * G3, z2 = z0 - k2 + 2 * G3;
        double x3 = x0 - 1 + 3 * G3, y3 = y0 - 1 + 3 * G3, z3 = z0 - 1 + 3 * G3;
        int ii = i & 255, jj = j & 255, kk = k & 255;
        double n0 = corner(GRADIENTS[perm[ii + perm[jj + perm[kk]]] % 12], x0, y0, z0);
        double n1 = corner(GRADIENTS[perm[ii + i1 + perm[jj + j1 + perm[kk + k1]]] % 12], x1, y1, z1);
        double n2 = corner(GRADIENTS[perm[ii + i2 + perm[jj + j2 + perm[kk + k2]]] % 12], x2, y2, z2);
        double n3 = corner(GRADIENTS[perm[ii + 1 + perm[jj + 1 + perm[kk + 1]]] % 12], x3, y3, z3);
        return 32.0 * (n0 + n1 + n2 + n3);
    }
}
