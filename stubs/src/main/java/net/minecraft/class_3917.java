// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: screen/ScreenHandlerType: makes the client-side handler of a screen.
public class class_3917<T extends class_1703> {
    public static final class_3917<class_1707> field_18664 = generic(1);  // GENERIC_9X1
    public static final class_3917<class_1707> field_18665 = generic(2);  // GENERIC_9X2
    public static final class_3917<class_1707> field_17326 = generic(3);  // GENERIC_9X3
    public static final class_3917<class_1707> field_18666 = generic(4);  // GENERIC_9X4
    private final class_3917.class_3918<T> factory;
    private final class_7699 requiredFeatures;

    public class_3917(class_3917.class_3918<T> factory, class_7699 requiredFeatures) {
        this.factory = factory;
        this.requiredFeatures = requiredFeatures;
    }

    private static class_3917<class_1707> generic(int rows) {
        class_3917<?>[] self = new class_3917<?>[1];
        class_3917<class_1707> type = new class_3917<>((syncId, inv) -> new class_1707(self[0], syncId, inv, new class_1277(9 * rows), rows), class_7701.field_40182);
        self[0] = type;
        return class_2378.method_10230(class_7923.field_41187, class_2960.method_60656("generic_9x" + rows), type);
    }

    // For subclasses that make their handlers another way (Fabric's extended screen handler types).
    protected class_3917() {
        this(null, class_7701.field_40182);
    }

    public T create(int syncId, class_1661 playerInventory) { return factory.create(syncId, playerInventory); }

    // yarn: screen/ScreenHandlerType$Factory
    @FunctionalInterface
    public interface class_3918<T extends class_1703> {
        T create(int syncId, class_1661 playerInventory);
    }
}
