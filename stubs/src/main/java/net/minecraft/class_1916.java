// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.ArrayList;

// yarn: village/TradeOfferList
public class class_1916 extends ArrayList<class_1914> {
    public class_1916() {
    }

    public class_1916 method_53882() {  // copy
        class_1916 copy = new class_1916();
        copy.addAll(this);
        return copy;
    }

    // With an offer chosen (index above 0), that offer when the payment meets its price; with none,
    // the first offer whose price it meets.
    public class_1914 method_8267(class_1799 arg0, class_1799 arg1, int arg2) {  // getValidOffer
        if (arg2 > 0 && arg2 < size()) return get(arg2).method_16952(arg0, arg1) ? get(arg2) : null;
        for (class_1914 offer : this) if (offer.method_16952(arg0, arg1)) return offer;
        return null;
    }
}
