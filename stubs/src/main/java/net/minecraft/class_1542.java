// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/ItemEntity: a stack lying in the world.
public class class_1542 extends class_1297 implements class_8046 {
    private class_1799 stack = class_1799.field_8037;
    private class_1297 owner;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
    }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.ITEM, world);
        method_5814(x, y, z);
        this.stack = stack;
    }

    public class_1799 getStack() { return stack; }
    public void setStack(class_1799 stack) { this.stack = stack; }
    public class_1297 method_24921() { return owner; }  // getOwner
    protected void method_5693(class_2945.class_9222 arg0) { }
    /**
     * Keeps only the stack; the game also saves age and pickup delay.
     */
    protected void method_5652(class_2487 arg0) { if (!stack.method_7960()) arg0.method_10566("Item", stack.method_57358(class_7923.REGISTRY_MANAGER)); }
    protected void method_5749(class_2487 arg0) { stack = class_1799.method_57359(class_7923.REGISTRY_MANAGER, arg0.method_10562("Item")); }
}
