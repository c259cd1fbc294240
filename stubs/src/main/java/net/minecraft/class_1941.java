// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/CollisionView
public interface class_1941 extends class_1922 {
    class_2784 method_8621();  // getWorldBorder

    default Iterable<class_265> method_20812(class_1297 arg0, class_238 arg1) {  // getBlockCollisions
        java.util.List<class_265> shapes = new java.util.ArrayList<>();
        for (class_2338 pos : class_2338.method_10097(class_2338.method_49637(arg1.field_1323, arg1.field_1322, arg1.field_1321), class_2338.method_49637(arg1.field_1320, arg1.field_1325, arg1.field_1324))) {
            class_265 shape = method_8320(pos).method_26220(this, pos);
            for (class_238 box : shape.method_1090()) {
                class_238 moved = new class_238(box.field_1323 + pos.method_10263(), box.field_1322 + pos.method_10264(), box.field_1321 + pos.method_10260(),
                        box.field_1320 + pos.method_10263(), box.field_1325 + pos.method_10264(), box.field_1324 + pos.method_10260());
                if (moved.method_994(arg1)) shapes.add(class_259.method_1078(moved));
            }
        }
        return shapes;
    }

    /**
     * Only block shapes count; the game also checks the world border and blocking entities.
     */
    default boolean method_8587(class_1297 arg0, class_238 arg1) { return !method_20812(arg0, arg1).iterator().hasNext(); }  // isSpaceEmpty
}
