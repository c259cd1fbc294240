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

    public class_2586 method_10123(class_2338 arg0, class_2680 arg1) { return null; }  // createBlockEntity
}
