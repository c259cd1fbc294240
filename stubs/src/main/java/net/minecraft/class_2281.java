// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: block/ChestBlock: its block entity holds the items; using it opens that chest's screen.
public class class_2281 extends class_2237 {
    public static final class_2754<class_2745> field_10770 = class_2754.method_11850("type", class_2745.class);  // CHEST_TYPE

    public class_2281(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_2281> method_53969() { return method_54094(class_2281::new); }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> arg0) { arg0.method_11667(class_2741.field_12481, field_10770); }

    /** getFacing: the side on which the other half of a double chest lies, clockwise of a left half's front. */
    public static class_2350 method_9758(class_2680 arg0) {
        class_2350 facing = arg0.method_11654(class_2741.field_12481);
        return arg0.method_11654(field_10770) == class_2745.field_12574 ? facing.method_10170() : facing.method_10170().method_10153();
    }

    public class_2586 method_10123(class_2338 arg0, class_2680 arg1) { return new class_2595(arg0, arg1); }  // createBlockEntity

    @Override
    protected class_3908 method_17454(class_2680 arg0, class_1937 arg1, class_2338 arg2) {  // createScreenHandlerFactory
        // Unlike ChestBlock, the two halves of a double chest are never joined; each opens only
        // its own inventory.
        return arg1.method_8321(arg2) instanceof class_2595 chest ? chest : null;
    }

    @Override
    protected class_1269 method_55766(class_2680 arg0, class_1937 arg1, class_2338 arg2, class_1657 arg3, class_3965 arg4) {  // onUse
        if (!arg1.field_9236) arg3.method_17355(arg0.method_26196(arg1, arg2));
        return class_1269.field_5812;
    }
}
