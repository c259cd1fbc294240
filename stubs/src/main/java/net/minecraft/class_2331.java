// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: block/EnchantingTableBlock
public class class_2331 extends class_2237 {
    public class_2331(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_2331> method_53969() { return method_54094(class_2331::new); }

    /**
     * Gives null here; Minecraft's table creates its block entity.
     */
    public class_2586 method_10123(class_2338 arg0, class_2680 arg1) { return null; }  // createBlockEntity

    @Override
    protected class_1269 method_55766(class_2680 arg0, class_1937 arg1, class_2338 arg2, class_1657 arg3, class_3965 arg4) { return super.method_55766(arg0, arg1, arg2, arg3, arg4); }  // onUse
}
