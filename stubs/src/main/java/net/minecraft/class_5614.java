// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): BlockEntityRendererFactory and
// its context. A plain host type written from the mod's calls.
package net.minecraft;

@FunctionalInterface
public interface class_5614<T extends class_2586> {
    class_827<T> create(class_5614.class_5615 context);

    class class_5615 {  // Context
        private final class_776 renderManager = new class_776();
        private final class_918 itemRenderer = new class_918();

        public class_776 method_32141() { return this.renderManager; }  // getRenderManager
        public class_918 method_43335() { return this.itemRenderer; }  // getItemRenderer
    }
}
