// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.List;

// yarn: util/shape/VoxelShape. Stand-in: a list of boxes in block-local coordinates.
public class class_265 {
    final List<class_238> boxes;

    class_265(List<class_238> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public void method_1089(class_259.class_260 arg0) {  // forEachBox
        for (class_238 b : boxes) arg0.consume(b.field_1323, b.field_1322, b.field_1321, b.field_1320, b.field_1325, b.field_1324);
    }

    public List<class_238> method_1090() { return boxes; }  // getBoundingBoxes
    /**
     * Returns the same boxes; Minecraft's simplify merges touching boxes.
     */
    public class_265 method_1097() { return this; }  // simplify
    public boolean method_1110() { return boxes.isEmpty(); }  // isEmpty

    public double method_1105(class_2350.class_2351 arg0) {  // getMax
        double max = Double.NEGATIVE_INFINITY;
        for (class_238 b : boxes) max = Math.max(max, arg0 == class_2350.class_2351.field_11048 ? b.field_1320 : arg0 == class_2350.class_2351.field_11052 ? b.field_1325 : b.field_1324);
        return max;
    }
}
