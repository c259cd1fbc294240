// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/passive/MuleEntity
public class class_1500 extends class_1492 {
    public class_1500(class_1299<? extends class_1500> type, class_1937 world) {
        super(type, world);
    }

    /**
     * Gives no foal, unlike the game.
     */
    public class_1296 method_5613(class_3218 arg0, class_1296 arg1) { return null; }  // createChild
}
