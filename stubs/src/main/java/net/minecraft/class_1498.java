// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/passive/HorseEntity
@SuppressWarnings("rawtypes")
public class class_1498 extends class_1496 implements class_7988 {
    private class_5149 variant = class_5149.WHITE;

    public class_1498(class_1299<? extends class_1498> type, class_1937 world) {
        super(type, world);
    }

    public class_5149 method_27077() { return variant; }  // getVariant (color)
    public void method_47873(class_5149 arg0) { variant = arg0; }  // setVariant
    public Object method_47827() { return variant; }  // getVariant
    /**
     * Gives no foal, unlike the game's horse.
     */
    public class_1296 method_5613(class_3218 arg0, class_1296 arg1) { return null; }  // createChild
}
