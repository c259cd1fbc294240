// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: block/AbstractBannerBlock (the stand-in white banner is one)
public class class_2185 extends class_2237 {
    public class_2185(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_2185> method_53969() { return method_54094(class_2185::new); }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> arg0) { arg0.method_11667(class_2741.field_12532); }

    public class_2586 method_10123(class_2338 arg0, class_2680 arg1) { return new class_2573(arg0, arg1); }  // createBlockEntity
}
