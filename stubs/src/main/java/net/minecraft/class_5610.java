// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ModelPartData, one part of a
// model definition with its cuboids, transform and named children; builds the model part. A plain
// host class written from the mod's calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_5610 {
    private final class_5606 builder;
    private final class_5603 transform;
    private final Map<String, class_5610> children = new LinkedHashMap<>();

    class_5610(class_5606 builder, class_5603 transform) {
        this.builder = builder;
        this.transform = transform;
    }

    public class_5610 method_32117(String name, class_5606 builder, class_5603 transform) {  // addChild
        class_5610 child = new class_5610(builder, transform);
        this.children.put(name, child);
        return child;
    }

    class_630 createPart() {
        Map<String, class_630> parts = new LinkedHashMap<>();
        this.children.forEach((name, child) -> parts.put(name, child.createPart()));
        return new class_630(this.builder.cuboids, parts, this.transform);
    }
}
