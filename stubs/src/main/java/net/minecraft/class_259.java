// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

// yarn: util/shape/VoxelShapes
public class class_259 {
    private static final class_265 EMPTY = new class_265(List.of());
    private static final class_265 FULL = new class_265(List.of(new class_238(0, 0, 0, 1, 1, 1)));

    public static class_265 method_1073() { return EMPTY; }  // empty
    public static class_265 method_1077() { return FULL; }  // fullCube
    public static class_265 method_1078(class_238 arg0) { return new class_265(List.of(arg0)); }  // cuboid

    public static class_265 method_1081(double arg0, double arg1, double arg2, double arg3, double arg4, double arg5) {  // cuboid
        return method_1078(new class_238(arg0, arg1, arg2, arg3, arg4, arg5));
    }

    public static class_265 method_1084(class_265 arg0, class_265 arg1) {  // union
        List<class_238> boxes = new ArrayList<>(arg0.boxes);
        boxes.addAll(arg1.boxes);
        return new class_265(boxes);
    }

    public static class_265 method_17786(class_265 arg0, class_265... arg1) {  // union
        class_265 shape = arg0;
        for (class_265 s : arg1) shape = method_1084(shape, s);
        return shape;
    }

    /**
     * Any function false for both (true, false) and (false, true), such as AND, gives empty here;
     * Minecraft computes the overlap.
     */
    public static class_265 method_1082(class_265 arg0, class_265 arg1, class_247 arg2) {  // combine: box lists only, so "either" is a union
        boolean first = arg2.apply(true, false), second = arg2.apply(false, true);
        return first && second ? method_1084(arg0, arg1) : first ? arg0 : second ? arg1 : EMPTY;
    }

    // yarn: util/shape/VoxelShapes$BoxConsumer
    @FunctionalInterface
    public interface class_260 {
        void consume(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
    }
}
