// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: screen/slot/TradeOutputSlot: the sold stack of a merchant screen.
public class class_1727 extends class_1735 {
    private final class_1725 field_7860;  // merchantInventory
    private final class_1657 player;
    private final class_1915 field_7858;  // merchant

    public class_1727(class_1657 player, class_1915 merchant, class_1725 merchantInventory, int index, int x, int y) {
        super(merchantInventory, index, x, y);
        this.player = player;
        this.field_7858 = merchant;
        this.field_7860 = merchantInventory;
    }

    @Override
    public boolean method_7680(class_1799 arg0) { return false; }

    @Override
    public void method_7667(class_1657 arg0, class_1799 arg1) {  // onTakeItem: pays and trades
        class_1914 offer = field_7860.method_7642();
        if (offer != null) {
            class_1799 first = field_7860.method_5438(0);
            first.method_7934(offer.method_19272().method_7947());
            class_1799 second = field_7860.method_5438(1);
            if (!offer.method_8247().method_7960()) second.method_7934(offer.method_8247().method_7947());
            field_7858.method_8262(offer);
        }
        field_7860.method_5431();
    }
}
