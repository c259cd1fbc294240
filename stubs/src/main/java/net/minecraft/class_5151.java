// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; equipAndSwap puts the piece in hand on, in
// its slot, and hands back the piece that was there for the hand to take.
package net.minecraft;

// yarn: item/Equipment
public interface class_5151 {
    class_1304 method_7685();  // getSlotType

    /**
     * Always swaps, with none of the game's refusal checks.
     */
    default class_1271<class_1799> method_48576(class_1792 arg0, class_1937 arg1, class_1657 arg2, class_1268 arg3) {  // equipAndSwap
        class_1799 worn = arg2.method_6118(method_7685());
        arg2.method_5673(method_7685(), arg2.method_5998(arg3));
        return class_1271.method_29237(worn, arg1.method_8608());
    }
}
