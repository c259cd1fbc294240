// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.Optional;

// yarn: village/TradeOffer
public class class_1914 {
    private final class_9306 firstBuyItem;
    private final Optional<class_9306> secondBuyItem;
    private final class_1799 field_9148;  // sellItem
    private final int maxUses;
    private final int merchantExperience;
    private final float priceMultiplier;
    private int uses;
    private int specialPrice;

    public class_1914(class_9306 firstBuyItem, Optional<class_9306> secondBuyItem, class_1799 sellItem, int maxUses, int merchantExperience, float priceMultiplier) {
        this.firstBuyItem = firstBuyItem;
        this.secondBuyItem = secondBuyItem;
        this.field_9148 = sellItem;
        this.maxUses = maxUses;
        this.merchantExperience = merchantExperience;
        this.priceMultiplier = priceMultiplier;
    }

    public class_1914(class_9306 firstBuyItem, class_1799 sellItem, int maxUses, int merchantExperience, float priceMultiplier) {
        this(firstBuyItem, Optional.empty(), sellItem, maxUses, merchantExperience, priceMultiplier);
    }

    public class_9306 method_57556() { return firstBuyItem; }  // getFirstBuyItem
    public class_1799 method_8250() { return field_9148; }  // getSellItem
    public int method_19279() { return merchantExperience; }  // getMerchantExperience
    public int method_19277() { return specialPrice; }  // getSpecialPrice
    public void method_19273(int arg0) { specialPrice = arg0; }  // setSpecialPrice
    public void method_8244() { uses++; }  // use
    public boolean isDisabled() { return uses >= maxUses; }

    public class_1799 method_19272() {  // getDisplayedFirstBuyItem
        class_1799 stack = firstBuyItem.itemStack();
        // Price is the base count plus the special price, clamped to 1 and the maximum stack size;
        // the game also adds a demand bonus scaled by the price multiplier.
        stack.method_7939(Math.max(1, Math.min(stack.method_7914(), firstBuyItem.comp_2425() + specialPrice)));
        return stack;
    }

    public class_1799 method_8247() { return secondBuyItem.map(class_9306::itemStack).orElse(class_1799.field_8037); }  // getDisplayedSecondBuyItem

    public boolean method_16952(class_1799 arg0, class_1799 arg1) {  // matchesBuyItems
        class_1799 first = method_19272();
        if (!arg0.method_31574(first.method_7909()) || arg0.method_7947() < first.method_7947()) return false;
        class_1799 second = method_8247();
        // With no second price, any second stack passes, where the game needs that slot empty;
        // items are compared without their components.
        return second.method_7960() ? true : arg1.method_31574(second.method_7909()) && arg1.method_7947() >= second.method_7947();
    }
}
