// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/passive/WolfEntity
public class class_1493 extends class_1321 implements class_5354 {
    public class_1493(class_1299<? extends class_1493> type, class_1937 world) {
        super(type, world);
    }

    public static class_5132.class_5133 createWolfAttributes() { return class_1308.method_26828(); }
    public boolean method_6481(class_1799 arg0) { return false; }  // isBreedingItem
    /**
     * Null here, unlike Minecraft, which makes a new wolf.
     */
    public class_1493 method_6717(class_3218 arg0, class_1296 arg1) { return null; }  // createChild
    public class_1296 method_5613(class_3218 arg0, class_1296 arg1) { return method_6717(arg0, arg1); }
}
