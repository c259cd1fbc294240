// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/math/Vec3d
public class class_243 implements class_2374 {
    public static final class_243 field_1353 = new class_243(0, 0, 0);  // ZERO
    public final double field_1352;  // x
    public final double field_1351;  // y
    public final double field_1350;  // z

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    public static class_243 method_24953(class_2382 arg0) {  // ofCenter
        return new class_243(arg0.x + 0.5, arg0.y + 0.5, arg0.z + 0.5);
    }

    public static class_243 method_24955(class_2382 arg0) {  // ofBottomCenter
        return new class_243(arg0.x + 0.5, arg0.y, arg0.z + 0.5);
    }

    /**
     * Uses double Math trigonometry, while Minecraft computes this in float through MathHelper's
     * sine table, so results can differ in the last digits.
     */
    public static class_243 method_1030(float arg0, float arg1) {  // fromPolar(pitch, yaw), degrees
        double p = Math.toRadians(arg0), yw = Math.toRadians(arg1);
        return new class_243(-Math.sin(yw) * Math.cos(p), -Math.sin(p), Math.cos(yw) * Math.cos(p));
    }

    public class_243 method_1031(double arg0, double arg1, double arg2) { return new class_243(field_1352 + arg0, field_1351 + arg1, field_1350 + arg2); }  // add
    public class_243 method_1019(class_243 arg0) { return method_1031(arg0.field_1352, arg0.field_1351, arg0.field_1350); }  // add
    public class_243 method_1023(double arg0, double arg1, double arg2) { return method_1031(-arg0, -arg1, -arg2); }  // subtract
    public class_243 method_1020(class_243 arg0) { return method_1023(arg0.field_1352, arg0.field_1351, arg0.field_1350); }  // subtract
    public class_243 method_1021(double arg0) { return new class_243(field_1352 * arg0, field_1351 * arg0, field_1350 * arg0); }  // multiply
    public class_243 method_22882() { return method_1021(-1); }  // negate
    public double method_1026(class_243 arg0) { return field_1352 * arg0.field_1352 + field_1351 * arg0.field_1351 + field_1350 * arg0.field_1350; }  // dotProduct
    public double method_1027() { return method_1026(this); }  // lengthSquared
    public double method_1033() { return Math.sqrt(method_1027()); }  // length
    public double method_37268() { return field_1352 * field_1352 + field_1350 * field_1350; }  // horizontalLengthSquared
    public double method_37267() { return Math.sqrt(method_37268()); }  // horizontalLength
    public double method_1025(class_243 arg0) { return method_1020(arg0).method_1027(); }  // squaredDistanceTo
    public double method_1022(class_243 arg0) { return Math.sqrt(method_1025(arg0)); }  // distanceTo

    public class_243 method_1029() {  // normalize
        double len = method_1033();
        return len < 1.0E-5 ? field_1353 : method_1021(1.0 / len);
    }

    public class_243 method_1024(float arg0) {  // rotateY, radians
        double c = Math.cos(arg0), s = Math.sin(arg0);
        return new class_243(field_1352 * c + field_1350 * s, field_1351, field_1350 * c - field_1352 * s);
    }

    /**
     * Compares with ==, so NaN components never match and 0.0 matches -0.0, unlike Minecraft,
     * which compares each component with Double.compare.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof class_243 v && v.field_1352 == field_1352 && v.field_1351 == field_1351 && v.field_1350 == field_1350;
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(field_1352, field_1351, field_1350); }

    @Override
    public String toString() { return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")"; }
}
