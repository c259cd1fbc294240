// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: block/BedBlock: one block; using it (on the server) makes the player try to sleep there.
public class class_2244 extends class_2248 {
    public class_2244(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_2244> method_53969() { return method_54094(class_2244::new); }

    @Override
    protected class_1269 method_55766(class_2680 arg0, class_1937 arg1, class_2338 arg2, class_1657 arg3, class_3965 arg4) {  // onUse
        // No dimension or occupancy checks, unlike Minecraft's bed.
        if (!arg1.field_9236) arg3.method_7269(arg2);
        return class_1269.field_5812;
    }
}
