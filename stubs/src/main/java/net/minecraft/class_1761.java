// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

public class class_1761 {
    private final class_2561 displayName;
    private final java.util.function.Supplier<class_1799> iconSupplier;

    // Made by class_7913.method_47324 (build).
    public class_1761(class_2561 displayName, java.util.function.Supplier<class_1799> iconSupplier) {
        this.displayName = displayName;
        this.iconSupplier = iconSupplier;
    }

    public class_2561 getDisplayName() { return displayName; }
    /**
     * The supplier runs on every call here and a missing one gives null; the game calls it once
     * and keeps the stack.
     */
    public class_1799 getIcon() { return iconSupplier == null ? null : iconSupplier.get(); }

    public interface class_7704 {
        void method_45421(class_1935 arg0);  // add
    }

    // yarn: item/ItemGroup$Builder (made by Fabric's FabricItemGroup.builder())
    public static class class_7913 {
        private class_2561 displayName;
        private java.util.function.Supplier<class_1799> iconSupplier;

        public class_7913 method_47321(class_2561 displayName) { this.displayName = displayName; return this; }  // displayName
        public class_7913 method_47320(java.util.function.Supplier<class_1799> iconSupplier) { this.iconSupplier = iconSupplier; return this; }  // icon
        public class_1761 method_47324() { return new class_1761(displayName, iconSupplier); }  // build
    }
}
