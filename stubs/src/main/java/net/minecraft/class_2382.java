// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/math/Vec3i
public class class_2382 implements Comparable<class_2382> {
    public static final class_2382 field_11176 = new class_2382(0, 0, 0);  // ZERO
    protected int x;
    protected int y;
    protected int z;

    public class_2382(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() { return x; }  // getX
    public int method_10264() { return y; }  // getY
    public int method_10260() { return z; }  // getZ

    public double method_40081(double arg0, double arg1, double arg2) {  // getSquaredDistance
        double dx = x - arg0, dy = y - arg1, dz = z - arg2;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_10262(class_2382 arg0) { return method_40081(arg0.x, arg0.y, arg0.z); }  // getSquaredDistance

    public int method_19455(class_2382 arg0) {  // getManhattanDistance
        return Math.abs(arg0.x - x) + Math.abs(arg0.y - y) + Math.abs(arg0.z - z);
    }

    public String method_23854() { return x + ", " + y + ", " + z; }  // toShortString

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2382 v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() { return (y + z * 31) * 31 + x; }

    @Override
    public int compareTo(class_2382 o) {
        if (y != o.y) return Integer.compare(y, o.y);
        if (z != o.z) return Integer.compare(z, o.z);
        return Integer.compare(x, o.x);
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
