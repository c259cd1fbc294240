// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: village/MerchantInventory: two payment slots and the sold stack of the offer paid for.
public class class_1725 implements class_1263 {
    private final class_1915 merchant;
    private final class_2371<class_1799> inventory = class_2371.method_10213(3, class_1799.field_8037);
    private class_1914 tradeOffer;
    private int offerIndex;

    public class_1725(class_1915 merchant) {
        this.merchant = merchant;
    }

    public class_1914 method_7642() { return tradeOffer; }  // getTradeOffer

    public void method_7643(int arg0) { offerIndex = arg0; updateOffers(); }  // setOfferIndex

    // The sold stack is that of the offer the payment slots pay for (the selected one first), while that offer is open.
    public void updateOffers() {
        tradeOffer = null;
        inventory.set(2, class_1799.field_8037);
        // Slots go in as they are; the game moves the second payment into the first when the first
        // is empty.
        class_1914 offer = merchant.method_8264().method_8267(inventory.get(0), inventory.get(1), offerIndex);
        if (offer != null && !offer.isDisabled()) {
            tradeOffer = offer;
            inventory.set(2, offer.method_8250().method_7972());
        }
    }

    public int method_5439() { return 3; }
    public boolean method_5442() { return inventory.stream().allMatch(class_1799::method_7960); }
    public class_1799 method_5438(int arg0) { return inventory.get(arg0); }
    public class_1799 method_5434(int arg0, int arg1) { class_1799 s = class_1262.method_5430(inventory, arg0, arg1); if (arg0 != 2) updateOffers(); return s; }
    public class_1799 method_5441(int arg0) { return class_1262.method_5428(inventory, arg0); }
    public void method_5447(int arg0, class_1799 arg1) { inventory.set(arg0, arg1); if (arg0 != 2) updateOffers(); }
    public void method_5431() { updateOffers(); }
    public boolean method_5443(class_1657 arg0) { return merchant.method_8257() == arg0; }
    public void method_5448() { inventory.clear(); }
}
