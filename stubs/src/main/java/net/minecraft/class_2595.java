// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: block/entity/ChestBlockEntity: a chest's 27 slots, shown in the generic 9x3 screen to a
// player within 8 blocks.
public class class_2595 extends class_2586 implements class_1263, class_3908 {
    private static final class_2591<class_2595> TYPE = class_2378.method_10230(class_7923.field_41181, class_2960.method_60656("chest"),
            class_2591.class_2592.method_20528(class_2595::new, class_7923.field_41175.method_10223(class_2960.method_60656("chest"))).build());
    private final class_2371<class_1799> items = class_2371.method_10213(27, class_1799.field_8037);

    public class_2595(class_2338 pos, class_2680 state) {
        super(TYPE, pos, state);
    }

    public int method_5439() { return items.size(); }  // size
    public boolean method_5442() { return items.stream().allMatch(class_1799::method_7960); }  // isEmpty
    public class_1799 method_5438(int arg0) { return items.get(arg0); }  // getStack
    public class_1799 method_5434(int arg0, int arg1) { return class_1262.method_5430(items, arg0, arg1); }  // removeStack
    public class_1799 method_5441(int arg0) { return class_1262.method_5428(items, arg0); }  // removeStack
    /**
     * Unlike Minecraft, stores the stack without capping its count or marking the chest dirty.
     */
    public void method_5447(int arg0, class_1799 arg1) { items.set(arg0, arg1); }  // setStack
    public void method_5448() { items.clear(); }  // clear

    public boolean method_5443(class_1657 arg0) {  // canPlayerUse
        return field_11863 != null && field_11863.method_8321(field_11867) == this && arg0.method_5707(class_243.method_24953(field_11867)) <= 64.0;
    }

    public class_2561 method_5476() { return class_2561.method_43471("container.chest"); }  // getDisplayName

    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        return new class_1707(class_3917.field_17326, syncId, playerInventory, this, 3);
    }
}
