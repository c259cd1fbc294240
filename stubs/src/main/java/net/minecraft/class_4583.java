// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): OverlayVertexConsumer, the
// damage-overlay wrapper; it passes every vertex element on to the wrapped consumer. A plain host
// class written from the mod's calls.
package net.minecraft;

public class class_4583 implements class_4588 {
    private final class_4588 delegate;
    private final class_4587.class_4665 matrix;
    private final float textureScale;

    public class_4583(class_4588 delegate, class_4587.class_4665 matrix, float textureScale) {
        this.delegate = delegate;
        this.matrix = matrix;
        this.textureScale = textureScale;
    }

    @Override public class_4588 method_22912(float x, float y, float z) { this.delegate.method_22912(x, y, z); return this; }
    @Override public class_4588 method_1336(int red, int green, int blue, int alpha) { this.delegate.method_1336(red, green, blue, alpha); return this; }
    @Override public class_4588 method_22913(float u, float v) { this.delegate.method_22913(u, v); return this; }
    @Override public class_4588 method_60796(int u, int v) { this.delegate.method_60796(u, v); return this; }
    @Override public class_4588 method_22921(int u, int v) { this.delegate.method_22921(u, v); return this; }
    @Override public class_4588 method_22914(float x, float y, float z) { this.delegate.method_22914(x, y, z); return this; }
}
