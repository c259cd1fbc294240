// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/BlockView
public interface class_1922 extends class_5539 {
    class_2680 method_8320(class_2338 arg0);  // getBlockState
    class_2586 method_8321(class_2338 arg0);  // getBlockEntity

    default class_3610 method_8316(class_2338 arg0) { return method_8320(arg0).method_26227(); }  // getFluidState

    // Steps along the segment (a tenth of a block at a time) to the first block whose outline
    // shape (or fluid, if asked) holds the point.
    default class_3965 method_17742(class_3959 arg0) {  // raycast
        class_243 start = arg0.method_17750(), end = arg0.method_17747();
        class_243 delta = end.method_1020(start);
        // Tenth-block samples can miss thin shapes; the game traces them exactly.
        int steps = Math.max(1, (int) Math.ceil(delta.method_1033() * 10));
        class_2338 last = null;
        for (int i = 0; i <= steps; i++) {
            class_243 p = start.method_1019(delta.method_1021(i / (double) steps));
            class_2338 pos = class_2338.method_49638(p);
            if (pos.equals(last)) continue;
            last = pos;
            class_2680 state = method_8320(pos);
            boolean hit = false;
            for (class_238 box : state.method_26172(this, pos, class_3726.ABSENT).method_1090()) {
                if (p.field_1352 >= pos.method_10263() + box.field_1323 && p.field_1352 <= pos.method_10263() + box.field_1320
                        && p.field_1351 >= pos.method_10264() + box.field_1322 && p.field_1351 <= pos.method_10264() + box.field_1325
                        && p.field_1350 >= pos.method_10260() + box.field_1321 && p.field_1350 <= pos.method_10260() + box.field_1324) hit = true;
            }
            if (state.method_26215()) hit = false;
            if (!hit && arg0.stopsAtFluid() && !state.method_26227().method_15769()) hit = true;
            if (hit) {
                // The side opposes the ray's direction, not the face crossed as in the game.
                class_2350 side = class_2350.method_10142(-delta.field_1352, -delta.field_1351, -delta.field_1350);
                return new class_3965(p, side, pos, false);
            }
        }
        return class_3965.createMissed(end, class_2350.method_10142(delta.field_1352, delta.field_1351, delta.field_1350), class_2338.method_49638(end));
    }
}
