// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.Iterator;
import java.util.List;

// yarn: util/math/Direction. field_11033 down, field_11036 up, field_11043 north (-z),
// field_11035 south (+z), field_11039 west (-x), field_11034 east (+x).
public enum class_2350 implements class_3542 {
    field_11033("down", 0, -1, 0, -1),
    field_11036("up", 0, 1, 0, -1),
    field_11043("north", 0, 0, -1, 2),
    field_11035("south", 0, 0, 1, 0),
    field_11039("west", -1, 0, 0, 1),
    field_11034("east", 1, 0, 0, 3);

    private final String name;
    final int ox, oy, oz;
    private final int horizontal;

    class_2350(String name, int ox, int oy, int oz, int horizontal) {
        this.name = name;
        this.ox = ox;
        this.oy = oy;
        this.oz = oz;
        this.horizontal = horizontal;
    }

    public static class_2350 method_10139(int arg0) {  // fromHorizontal: 0 south, 1 west, 2 north, 3 east
        // Minecraft takes the absolute remainder instead, so -1 gives west there but east here.
        int i = Math.floorMod(arg0, 4);
        for (class_2350 d : values()) if (d.horizontal == i) return d;
        return field_11035;
    }

    public static class_2350 method_10142(double arg0, double arg1, double arg2) {  // getFacing
        class_2350 best = field_11043;
        // Minecraft starts from a tiny positive bound, so a zero vector gives north there but down
        // here.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (class_2350 d : values()) {
            double dot = d.ox * arg0 + d.oy * arg1 + d.oz * arg2;
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }

    public float method_10144() { return (horizontal & 3) * 90.0F; }  // asRotation
    public int method_10148() { return ox; }  // getOffsetX
    public int method_10165() { return oz; }  // getOffsetZ
    public String method_10151() { return name; }  // getName
    public String method_15434() { return name; }  // asString
    public int method_10161() { return horizontal; }  // getHorizontal

    public class_2350 method_10153() {  // getOpposite
        return switch (this) {
            case field_11033 -> field_11036;
            case field_11036 -> field_11033;
            case field_11043 -> field_11035;
            case field_11035 -> field_11043;
            case field_11039 -> field_11034;
            case field_11034 -> field_11039;
        };
    }

    public class_2350.class_2351 method_10166() {  // getAxis
        return ox != 0 ? class_2351.field_11048 : oy != 0 ? class_2351.field_11052 : class_2351.field_11051;
    }

    public class_2350 method_10170() {  // rotateYClockwise: north, east, south, west
        return switch (this) {
            case field_11043 -> field_11034;
            case field_11034 -> field_11035;
            case field_11035 -> field_11039;
            case field_11039 -> field_11043;
            default -> throw new IllegalStateException("No y-clockwise rotation for " + name);
        };
    }

    @Override
    public String toString() { return name; }

    // yarn: util/math/Direction$Axis. field_11048 x, field_11052 y, field_11051 z.
    public enum class_2351 implements class_3542 {
        field_11048("x"), field_11052("y"), field_11051("z");

        private final String name;

        class_2351(String name) { this.name = name; }

        public boolean method_10179() { return this != field_11052; }  // isHorizontal
        public String method_15434() { return name; }  // asString
    }

    // yarn: util/math/Direction$Type. field_11062 horizontal.
    public enum class_2353 implements Iterable<class_2350> {
        field_11062;

        public Iterator<class_2350> iterator() {
            return List.of(class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039).iterator();
        }
    }
}
