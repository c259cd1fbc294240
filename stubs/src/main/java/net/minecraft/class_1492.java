// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/passive/AbstractDonkeyEntity (can carry a chest: 15 more slots)
public abstract class class_1492 extends class_1496 {
    protected class_1492(class_1299<? extends class_1492> type, class_1937 world) {
        super(type, world);
    }

    /**
     * Always 17 here; Minecraft gives 17 only with a chest.
     */
    @Override
    protected int getInventorySize() { return 17; }
}
