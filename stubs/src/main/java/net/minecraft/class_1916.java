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
}
