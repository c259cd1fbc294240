// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: block/DoorBlock: using it opens or shuts it.
public class class_2323 extends class_2248 {
    public static final class_2746 field_10945 = class_2746.method_11825("open");  // OPEN
    public static final class_2754<class_2756> field_10946 = class_2741.field_12533;  // HALF

    public class_2323(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_10945, false).method_11657(field_10946, class_2756.field_12607));
    }

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_2323> method_53969() { return method_54094(class_2323::new); }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> arg0) {
        arg0.method_11667(class_2741.field_12481, field_10945, field_10946, class_2741.field_12484);
    }

    @Override
    protected class_1269 method_55766(class_2680 arg0, class_1937 arg1, class_2338 arg2, class_1657 arg3, class_3965 arg4) {  // onUse
        // Unlike DoorBlock, iron doors open by hand here, with no sound.
        method_10033(arg3, arg1, arg0, arg2, !arg0.method_11654(field_10945));
        return class_1269.field_5812;
    }

    public void method_10033(class_1297 arg0, class_1937 arg1, class_2680 arg2, class_2338 arg3, boolean arg4) {  // setOpen
        if (!arg2.method_27852(this) || arg2.method_11654(field_10945) == arg4) return;
        arg1.method_8652(arg3, arg2.method_11657(field_10945, arg4), 10);
    }
}
