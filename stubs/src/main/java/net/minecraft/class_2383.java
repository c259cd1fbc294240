// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: block/HorizontalFacingBlock
public class class_2383 extends class_2248 {
    public static final class_2753 field_11177 = class_2741.field_12481;  // FACING

    protected class_2383(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_2383> method_53969() { return method_54094(class_2383::new); }
}
