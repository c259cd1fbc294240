// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;

// yarn: block/Block
public class class_2248 extends class_4970 implements class_1935 {
    private static final List<class_2680> STATE_IDS = new ArrayList<>();
    protected final class_2689<class_2248, class_2680> field_10647;  // stateManager
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        this.method_9515(builder);
        this.field_10647 = builder.build(class_2680::new);
        this.defaultState = field_10647.method_11664();
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() { return method_54094(class_2248::new); }  // getCodec

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> arg0) { }  // appendProperties

    public class_2689<class_2248, class_2680> method_9595() { return field_10647; }  // getStateManager
    public final class_2680 method_9564() { return defaultState; }  // getDefaultState
    protected final void method_9590(class_2680 arg0) { defaultState = arg0; }  // setDefaultState
    public class_2680 method_9605(class_1750 arg0) { return method_9564(); }  // getPlacementState

    public static synchronized int method_9507(class_2680 arg0) {  // getRawIdFromState
        // Raw ids are handed out on first lookup, in call order, so a state's number depends on
        // which states were asked for before it; vanilla numbers every state when blocks are
        // registered.
        int id = STATE_IDS.indexOf(arg0);
        if (id < 0) { STATE_IDS.add(arg0); id = STATE_IDS.size() - 1; }
        return id;
    }

    public static class_265 method_9541(double arg0, double arg1, double arg2, double arg3, double arg4, double arg5) {  // createCuboidShape (in 1/16 block)
        return class_259.method_1081(arg0 / 16.0, arg1 / 16.0, arg2 / 16.0, arg3 / 16.0, arg4 / 16.0, arg5 / 16.0);
    }

    public static boolean method_20044(class_4538 arg0, class_2338 arg1, class_2350 arg2) {  // sideCoversSmallSquare
        // The direction argument is ignored and any non-empty shape counts as covering, unlike
        // vanilla, which checks that the given face covers a small central square.
        return !arg0.method_8320(arg1).method_26220(arg0, arg1).method_1110();
    }

    public static void method_9577(class_1937 arg0, class_2338 arg1, class_1799 arg2) {  // dropStack
        if (arg0.field_9236 || arg2.method_7960()) return;
        arg0.method_8649(new class_1542(arg0, arg1.method_10263() + 0.5, arg1.method_10264() + 0.5, arg1.method_10260() + 0.5, arg2));
    }

    public void method_9496(class_2680 arg0, class_1937 arg1, class_2338 arg2, class_5819 arg3) { }  // randomDisplayTick
    public void method_9567(class_1937 arg0, class_2338 arg1, class_2680 arg2, class_1309 arg3, class_1799 arg4) { }  // onPlaced
    public class_2680 method_9576(class_1937 arg0, class_2338 arg1, class_2680 arg2, class_1657 arg3) { return arg2; }  // onBreak
    public class_1799 method_9574(class_4538 arg0, class_2338 arg1, class_2680 arg2) { return new class_1799(this); }  // getPickStack

    public void method_9556(class_1937 arg0, class_1657 arg1, class_2338 arg2, class_2680 arg3, class_2586 arg4, class_1799 arg5) {  // afterBreak
        if (!settings.dropsNothing && !arg1.method_7337()) method_9577(arg0, arg2, new class_1799(this));
    }

    @Override
    public String toString() { return "Block{" + class_7923.field_41175.method_10221(this) + "}"; }
}
