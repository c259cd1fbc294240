// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/decoration/ItemFrameEntity
public class class_1533 extends class_1297 {
    public class_1533(class_1299<? extends class_1533> type, class_1937 world) {
        super(type, world);
    }

    protected void method_5693(class_2945.class_9222 arg0) { }
    /**
     * Stores nothing, unlike the game's frame.
     */
    protected void method_5652(class_2487 arg0) { }
    protected void method_5749(class_2487 arg0) { }
}
