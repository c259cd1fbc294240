// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.Optional;

// yarn: util/math/Box
public class class_238 {
    public final double field_1323;  // minX
    public final double field_1322;  // minY
    public final double field_1321;  // minZ
    public final double field_1320;  // maxX
    public final double field_1325;  // maxY
    public final double field_1324;  // maxZ

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_1323 = Math.min(x1, x2);
        this.field_1322 = Math.min(y1, y2);
        this.field_1321 = Math.min(z1, z2);
        this.field_1320 = Math.max(x1, x2);
        this.field_1325 = Math.max(y1, y2);
        this.field_1324 = Math.max(z1, z2);
    }

    public class_238(class_2338 pos) {
        this(pos.x, pos.y, pos.z, pos.x + 1, pos.y + 1, pos.z + 1);
    }

    public class_238(class_243 a, class_243 b) {
        this(a.field_1352, a.field_1351, a.field_1350, b.field_1352, b.field_1351, b.field_1350);
    }

    public static class_238 method_30048(class_243 arg0, double arg1, double arg2, double arg3) {  // of(center, dx, dy, dz)
        return new class_238(arg0.field_1352 - arg1 / 2, arg0.field_1351 - arg2 / 2, arg0.field_1350 - arg3 / 2,
                arg0.field_1352 + arg1 / 2, arg0.field_1351 + arg2 / 2, arg0.field_1350 + arg3 / 2);
    }

    public class_243 method_1005() {  // getCenter
        return new class_243((field_1323 + field_1320) / 2, (field_1322 + field_1325) / 2, (field_1321 + field_1324) / 2);
    }

    public double method_17939() { return field_1320 - field_1323; }  // getLengthX
    public double method_17940() { return field_1325 - field_1322; }  // getLengthY
    public double method_17941() { return field_1324 - field_1321; }  // getLengthZ

    public class_238 method_1009(double arg0, double arg1, double arg2) {  // expand
        return new class_238(field_1323 - arg0, field_1322 - arg1, field_1321 - arg2, field_1320 + arg0, field_1325 + arg1, field_1324 + arg2);
    }

    public class_238 method_1014(double arg0) { return method_1009(arg0, arg0, arg0); }  // expand

    public class_238 method_18804(class_243 arg0) {  // stretch
        double x1 = field_1323, y1 = field_1322, z1 = field_1321, x2 = field_1320, y2 = field_1325, z2 = field_1324;
        if (arg0.field_1352 < 0) x1 += arg0.field_1352; else x2 += arg0.field_1352;
        if (arg0.field_1351 < 0) y1 += arg0.field_1351; else y2 += arg0.field_1351;
        if (arg0.field_1350 < 0) z1 += arg0.field_1350; else z2 += arg0.field_1350;
        return new class_238(x1, y1, z1, x2, y2, z2);
    }

    public boolean method_1006(class_243 arg0) {  // contains
        return arg0.field_1352 >= field_1323 && arg0.field_1352 < field_1320 && arg0.field_1351 >= field_1322
                && arg0.field_1351 < field_1325 && arg0.field_1350 >= field_1321 && arg0.field_1350 < field_1324;
    }

    public boolean method_994(class_238 arg0) {  // intersects
        return field_1323 < arg0.field_1320 && field_1320 > arg0.field_1323 && field_1322 < arg0.field_1325
                && field_1325 > arg0.field_1322 && field_1321 < arg0.field_1324 && field_1324 > arg0.field_1321;
    }

    /**
     * A segment that starts inside the box gives its start point here (t0 stays 0), while
     * Minecraft's raycast only reports where the segment enters through a face and so gives empty;
     * for example, from (0.5, 0.5, 0.5) to (2, 0.5, 0.5) against the unit box this returns (0.5,
     * 0.5, 0.5).
     */
    public Optional<class_243> method_992(class_243 arg0, class_243 arg1) {  // raycast: first point of the segment inside the box
        double[] from = {arg0.field_1352, arg0.field_1351, arg0.field_1350};
        double[] d = {arg1.field_1352 - from[0], arg1.field_1351 - from[1], arg1.field_1350 - from[2]};
        double[] min = {field_1323, field_1322, field_1321};
        double[] max = {field_1320, field_1325, field_1324};
        double t0 = 0, t1 = 1;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) {
                if (from[i] < min[i] || from[i] > max[i]) return Optional.empty();
                continue;
            }
            double a = (min[i] - from[i]) / d[i], b = (max[i] - from[i]) / d[i];
            t0 = Math.max(t0, Math.min(a, b));
            t1 = Math.min(t1, Math.max(a, b));
            if (t0 > t1) return Optional.empty();
        }
        return Optional.of(new class_243(from[0] + d[0] * t0, from[1] + d[1] * t0, from[2] + d[2] * t0));
    }

    @Override
    public String toString() {
        return "Box[" + field_1323 + ", " + field_1322 + ", " + field_1321 + "] -> [" + field_1320 + ", " + field_1325 + ", " + field_1324 + "]";
    }
}
