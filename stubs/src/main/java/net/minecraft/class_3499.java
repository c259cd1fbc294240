// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;

// yarn: structure/StructureTemplate: blocks at positions inside a size; placing turns them about the
// pivot and puts them at the origin.
public class class_3499 {
    private final List<class_3499.class_3501> blocks = new ArrayList<>();
    private class_2382 size = class_2382.field_11176;

    public void setSize(class_2382 size) { this.size = size; }
    public void addBlock(class_2338 pos, class_2680 state, class_2487 nbt) { blocks.add(new class_3501(pos, state, nbt)); }
    public class_2382 method_15160() { return size; }  // getSize

    /**
     * The mirror argument is ignored here, while the game mirrors before rotating. Each rotation
     * ordinal step turns the offset (x, z) from the pivot into (-z, x), so one step takes (2, 1)
     * to (-1, 2).
     */
    static class_2338 transform(class_2338 pos, class_2415 mirror, class_2470 rotation, class_2338 pivot) {
        int x = pos.method_10263() - pivot.method_10263(), z = pos.method_10260() - pivot.method_10260();
        for (int i = 0; i < rotation.ordinal(); i++) { int t = x; x = -z; z = t; }
        return new class_2338(x + pivot.method_10263(), pos.method_10264(), z + pivot.method_10260());
    }

    public class_3341 method_27267(class_2338 arg0, class_2470 arg1, class_2338 arg2, class_2415 arg3) {  // calculateBoundingBox
        class_2338 a = transform(class_2338.field_10980, arg3, arg1, arg2);
        class_2338 b = transform(new class_2338(size.method_10263() - 1, size.method_10264() - 1, size.method_10260() - 1), arg3, arg1, arg2);
        return new class_3341(a.method_10263() + arg0.method_10263(), a.method_10264() + arg0.method_10264(), a.method_10260() + arg0.method_10260(),
                b.method_10263() + arg0.method_10263(), b.method_10264() + arg0.method_10264(), b.method_10260() + arg0.method_10260());
    }

    public ObjectArrayList<class_3499.class_3501> method_15165(class_2338 arg0, class_3492 arg1, class_2248 arg2, boolean arg3) {  // getInfosForBlock
        ObjectArrayList<class_3501> list = new ObjectArrayList<>();
        for (class_3501 info : blocks) {
            if (!info.comp_1342().method_27852(arg2)) continue;
            class_2338 pos = arg3 ? transform(info.comp_1341(), arg1.mirror, arg1.rotation, class_2338.field_10980).method_10081(arg0) : info.comp_1341();
            list.add(new class_3501(pos, arg3 ? info.comp_1342().method_26186(arg1.rotation) : info.comp_1342(), info.comp_1343()));
        }
        return list;
    }

    /**
     * Of the placement data, only the rotation, bounding box and processors act here. The game
     * also places the template's entities unless told to ignore them.
     */
    public boolean method_15172(class_5425 arg0, class_2338 arg1, class_2338 arg2, class_3492 arg3, class_5819 arg4, int arg5) {  // place
        if (blocks.isEmpty()) return false;
        for (class_3501 info : blocks) {
            class_2338 pos = transform(info.comp_1341(), arg3.mirror, arg3.rotation, class_2338.field_10980).method_10081(arg1);
            if (arg3.boundingBox != null && !arg3.boundingBox.method_14662(pos)) continue;
            class_3501 placed = new class_3501(pos, info.comp_1342().method_26186(arg3.rotation), info.comp_1343());
            for (class_3491 processor : arg3.processors) if (placed != null) placed = processor.process(placed);
            if (placed == null) continue;
            arg0.method_8652(placed.comp_1341(), placed.comp_1342(), arg5);
            if (placed.comp_1343() != null && arg0.method_8321(placed.comp_1341()) instanceof class_2586 be) be.read(placed.comp_1343(), arg0.method_30349());
        }
        return true;
    }

    // yarn: structure/StructureTemplate$StructureBlockInfo
    public record class_3501(class_2338 comp_1341, class_2680 comp_1342, class_2487 comp_1343) {  // pos, state, nbt
    }
}
