// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: item/BlockItem: places its block; blocks give it back by asItem.
public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        class_1792.putBlockItem(block, this);
    }

    public class_2248 method_7711() { return block; }  // getBlock

    @Override
    protected String getTranslationKey() {
        class_2960 id = class_7923.field_41175.method_10221(block);
        return "block." + id.method_12836() + "." + id.method_12832();
    }

    @Override
    public class_1269 method_7884(class_1838 arg0) {  // useOnBlock: places the block
        class_1750 ctx = new class_1750(arg0);
        if (!ctx.method_8045().method_8320(ctx.method_8037()).method_45474()) return class_1269.field_5814;
        class_2680 state = block.method_9605(ctx);
        if (state == null || !state.method_26184(ctx.method_8045(), ctx.method_8037())) return class_1269.field_5814;
        // No place sound or game event here, unlike the game.
        ctx.method_8045().method_8652(ctx.method_8037(), state, 11);
        block.method_9567(ctx.method_8045(), ctx.method_8037(), state, ctx.method_8036(), ctx.method_8041());
        ctx.method_8041().method_57008(1, ctx.method_8036());
        return class_1269.field_5812;
    }
}
