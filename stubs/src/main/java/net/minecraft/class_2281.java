// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: block/ChestBlock
public class class_2281 extends class_2237 {
    public static final class_2754<class_2745> field_10770 = class_2754.method_11850("type", class_2745.class);  // CHEST_TYPE

    public class_2281(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_2281> method_53969() { return method_54094(class_2281::new); }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> arg0) { arg0.method_11667(class_2741.field_12481, field_10770); }

    public class_2586 method_10123(class_2338 arg0, class_2680 arg1) { return null; }  // createBlockEntity
}
