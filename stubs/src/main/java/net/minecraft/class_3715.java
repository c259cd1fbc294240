// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: block/LecternBlock
public class class_3715 extends class_2237 {
    public static final class_2753 field_16404 = class_2741.field_12481;  // FACING
    public static final class_2746 field_17366 = class_2746.method_11825("has_book");  // HAS_BOOK

    public class_3715(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_3715> method_53969() { return method_54094(class_3715::new); }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> arg0) { arg0.method_11667(field_16404, class_2741.field_12484, field_17366); }

    /**
     * Null here; Minecraft makes a lectern block entity.
     */
    public class_2586 method_10123(class_2338 arg0, class_2680 arg1) { return null; }  // createBlockEntity
}
