// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: screen/AnvilScreenHandler
public class class_1706 extends class_4861 {
    private final class_3915 field_7770 = class_3915.create();  // levelCost
    private int field_7776;  // repairItemUsage

    public class_1706(int syncId, class_1661 playerInventory, class_3914 context) {
        super(null, syncId, playerInventory, context);
    }

    public class_1706(int syncId, class_1661 playerInventory) {
        this(syncId, playerInventory, class_3914.EMPTY);
    }

    @Override
    public void method_24928() {  // updateResult: an item and an enchanted book give the item with the book's enchantments
        output.method_5447(0, class_1799.field_8037);
        field_7770.method_17404(0);
        field_7776 = 0;
        class_1799 item = input.method_5438(0), material = input.method_5438(1);
        if (item.method_7960() || item.method_31574(class_1802.field_8598)) return;
        if (material.method_31574(class_1802.field_8598)) {
            class_1799 result = item.method_7972();
            class_9304.class_9305 builder = new class_9304.class_9305(class_1890.method_57532(item));
            class_9304 stored = material.method_57825(class_9334.field_49643, class_9304.field_49385);
            for (class_6880<class_1887> e : stored.method_57534()) builder.method_57547(e, stored.getLevel(e));
            result.method_57379(class_9334.field_49633, builder.method_57549());
            output.method_5447(0, result);
            field_7770.method_17404(1);
        }
        method_7623();
    }
}
