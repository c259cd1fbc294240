// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): VertexConsumers; union sends
// each vertex element to both consumers. A plain host class written from the mod's calls.
package net.minecraft;

public class class_4720 {
    public static class_4588 method_24037(class_4588 first, class_4588 second) {  // union
        // No check that the two consumers differ; the game rejects the same consumer passed twice.
        return new class_4588() {
            @Override public class_4588 method_22912(float x, float y, float z) { first.method_22912(x, y, z); second.method_22912(x, y, z); return this; }
            @Override public class_4588 method_1336(int r, int g, int b, int a) { first.method_1336(r, g, b, a); second.method_1336(r, g, b, a); return this; }
            @Override public class_4588 method_22913(float u, float v) { first.method_22913(u, v); second.method_22913(u, v); return this; }
            @Override public class_4588 method_60796(int u, int v) { first.method_60796(u, v); second.method_60796(u, v); return this; }
            @Override public class_4588 method_22921(int u, int v) { first.method_22921(u, v); second.method_22921(u, v); return this; }
            @Override public class_4588 method_22914(float x, float y, float z) { first.method_22914(x, y, z); second.method_22914(x, y, z); return this; }
        };
    }
}
