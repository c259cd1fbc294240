// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): AbstractInventoryScreen, a
// handled screen that also shows the player's inventory. A plain host class written from the
// mod's calls; rendering draws nothing.
package net.minecraft;

public abstract class class_485<T extends class_1703> extends class_465<T> {
    public class_485(T handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
    }
}
