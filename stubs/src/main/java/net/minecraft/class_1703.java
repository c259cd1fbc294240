// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

// yarn: screen/ScreenHandler: slots, tracked properties and the cursor stack.
public abstract class class_1703 {
    public final class_2371<class_1735> field_7761 = class_2371.growable();  // slots
    public final int field_7763;  // syncId
    private final class_3917<?> type;
    private final List<class_3913> properties = new ArrayList<>();
    private class_1799 cursorStack = class_1799.field_8037;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.field_7763 = syncId;
    }

    public class_3917<?> getType() { return type; }

    protected static void method_17359(class_1263 arg0, int arg1) {  // checkSize
        if (arg0.method_5439() < arg1) throw new IllegalArgumentException("Container size " + arg0.method_5439() + " is smaller than expected " + arg1);
    }

    protected static void method_17361(class_3913 arg0, int arg1) {  // checkDataCount
        if (arg0.method_17389() < arg1) throw new IllegalArgumentException("Container data count " + arg0.method_17389() + " is smaller than expected " + arg1);
    }

    protected static boolean method_17695(class_3914 arg0, class_1657 arg1, class_2248 arg2) {  // canUse: the block is still there and the player near
        return arg0.get((world, pos) -> world.method_8320(pos).method_27852(arg2)
                && arg1.method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) <= 64.0).orElse(true);
    }

    protected class_1735 method_7621(class_1735 arg0) {  // addSlot
        arg0.id = field_7761.size();
        field_7761.add(arg0);
        return arg0;
    }

    protected void method_17360(class_3913 arg0) { properties.add(arg0); }  // addProperties
    public class_1735 method_7611(int arg0) { return field_7761.get(arg0); }  // getSlot
    public class_1799 method_34255() { return cursorStack; }  // getCursorStack
    public void method_34254(class_1799 arg0) { cursorStack = arg0; }  // setCursorStack
    public abstract boolean method_7597(class_1657 arg0);  // canUse
    public abstract class_1799 method_7601(class_1657 arg0, int arg1);  // quickMove
    public boolean method_7604(class_1657 arg0, int arg1) { return false; }  // onButtonClick
    public void method_7609(class_1263 arg0) { method_7623(); }  // onContentChanged
    /**
     * Empty here, whereas the game's sendContentUpdates syncs changed slots and properties to the
     * client.
     */
    public void method_7623() { }  // sendContentUpdates

    public void method_7595(class_1657 arg0) {  // onClosed: the cursor stack goes back to the player
        if (!cursorStack.method_7960()) {
            arg0.method_31548().method_7398(cursorStack);
            cursorStack = class_1799.field_8037;
        }
    }

    protected boolean method_7616(class_1799 arg0, int arg1, int arg2, boolean arg3) {  // insertItem: into slots [start, end)
        boolean moved = false;
        for (int pass = 0; pass < 2 && !arg0.method_7960(); pass++) {
            for (int k = 0; k < arg2 - arg1 && !arg0.method_7960(); k++) {
                class_1735 slot = field_7761.get(arg3 ? arg2 - 1 - k : arg1 + k);
                class_1799 target = slot.method_7677();
                if (pass == 0 && !target.method_7960() && class_1799.method_31577(target, arg0)) {
                    int room = slot.getMaxItemCount(target) - target.method_7947();
                    int n = Math.min(room, arg0.method_7947());
                    if (n > 0) { target.method_7933(n); arg0.method_7934(n); slot.method_7668(); moved = true; }
                } else if (pass == 1 && target.method_7960() && slot.method_7680(arg0)) {
                    // This pass goes on to further empty slots while any of the stack remains; the
                    // game's insertItem stops after filling one empty slot.
                    int n = Math.min(slot.getMaxItemCount(arg0), arg0.method_7947());
                    slot.method_7673(arg0.method_46651(n));
                    arg0.method_7934(n);
                    moved = true;
                }
            }
        }
        return moved;
    }
}
