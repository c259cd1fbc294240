// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): VertexConsumerProvider and its
// Immediate buffer. The immediate buffer hands out vertex consumers that draw nothing. A plain host
// type written from the mod's calls.
package net.minecraft;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    class class_4598 implements class_4597 {  // Immediate
        private static final class_4588 DISCARD = new class_4588() {
            @Override public class_4588 method_22912(float x, float y, float z) { return this; }
            @Override public class_4588 method_1336(int red, int green, int blue, int alpha) { return this; }
            @Override public class_4588 method_22913(float u, float v) { return this; }
            @Override public class_4588 method_60796(int u, int v) { return this; }
            @Override public class_4588 method_22921(int u, int v) { return this; }
            @Override public class_4588 method_22914(float x, float y, float z) { return this; }
        };

        @Override
        public class_4588 getBuffer(class_1921 layer) { return DISCARD; }

        public void method_22993() { }  // draw
    }
}
