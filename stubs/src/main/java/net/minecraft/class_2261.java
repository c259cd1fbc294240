// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: block/PlantBlock: stands on a block it may be planted on.
public class class_2261 extends class_2248 {
    protected class_2261(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_2261> method_53969() { return method_54094(class_2261::new); }

    /**
     * Minecraft's PlantBlock accepts only dirt-tagged blocks and farmland; this stub runs another
     * check.
     */
    protected boolean method_9695(class_2680 arg0, class_1922 arg1, class_2338 arg2) { return arg0.method_26212(arg1, arg2); }  // canPlantOnTop

    @Override
    protected boolean method_9558(class_2680 arg0, class_4538 arg1, class_2338 arg2) {  // canPlaceAt
        class_2338 below = arg2.method_10074();
        return method_9695(arg1.method_8320(below), arg1, below);
    }
}
