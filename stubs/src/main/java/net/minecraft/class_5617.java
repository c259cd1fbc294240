// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): EntityRendererFactory and its
// context, which hands renderers the parts of the client they draw with and the model parts of
// model layers. A plain host type written from the mod's calls.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5617.class_5618 context);

    class class_5618 {  // Context
        private final class_898 renderDispatcher;
        /**
         * A new item renderer for each context, where the game hands every renderer the client's
         * shared one.
         */
        private final class_918 itemRenderer = new class_918();
        private final class_776 blockRenderManager = new class_776();
        private final class_759 heldItemRenderer = new class_759(this.itemRenderer);
        private final class_1092 modelManager = new class_1092();
        private final class_5599 modelLoader;

        public class_5618(class_310 client) {
            this.renderDispatcher = client.method_1561();
            this.modelLoader = client.method_31974();
        }

        public class_898 method_32166() { return this.renderDispatcher; }  // getRenderDispatcher
        public class_918 method_32168() { return this.itemRenderer; }  // getItemRenderer
        public class_776 method_43337() { return this.blockRenderManager; }  // getBlockRenderManager
        public class_759 method_43338() { return this.heldItemRenderer; }  // getHeldItemRenderer
        public class_1092 method_48481() { return this.modelManager; }  // getModelManager
        public class_630 method_32167(class_5601 layer) { return this.modelLoader.method_32072(layer); }  // getPart
    }
}
