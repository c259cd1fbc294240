// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: item/ItemUsage
public class class_5328 {
    public static class_1271<class_1799> method_29282(class_1937 arg0, class_1657 arg1, class_1268 arg2) {  // consumeHeldItem: starts using it
        arg1.method_6019(arg2);
        return class_1271.method_22428(arg1.method_5998(arg2));
    }
}
