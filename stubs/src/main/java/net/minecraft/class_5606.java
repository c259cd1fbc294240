// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ModelPartBuilder; records the
// cuboids of a model part (texture offset, mirror flag, box, dilation or shown faces). A plain host
// class written from the mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class class_5606 {
    final List<Cuboid> cuboids = new ArrayList<>();
    private int textureX;
    private int textureY;
    private boolean mirror;

    public static class_5606 method_32108() { return new class_5606(); }  // create

    public class_5606 method_32101(int textureX, int textureY) {  // uv
        this.textureX = textureX;
        this.textureY = textureY;
        return this;
    }

    public class_5606 method_32096() { return this.method_32106(true); }  // mirrored

    public class_5606 method_32106(boolean mirror) {  // mirrored
        this.mirror = mirror;
        return this;
    }

    public class_5606 method_32098(float offsetX, float offsetY, float offsetZ, float sizeX, float sizeY, float sizeZ, class_5605 extra) {  // cuboid
        this.cuboids.add(new Cuboid(this.textureX, this.textureY, offsetX, offsetY, offsetZ, sizeX, sizeY, sizeZ, extra, this.mirror, null));
        return this;
    }

    public class_5606 method_49304(float offsetX, float offsetY, float offsetZ, float sizeX, float sizeY, float sizeZ, Set<class_2350> directions) {  // cuboid
        this.cuboids.add(new Cuboid(this.textureX, this.textureY, offsetX, offsetY, offsetZ, sizeX, sizeY, sizeZ, new class_5605(0.0F), this.mirror, Set.copyOf(directions)));
        return this;
    }

    record Cuboid(int textureX, int textureY, float offsetX, float offsetY, float offsetZ, float sizeX, float sizeY, float sizeZ,
                  class_5605 extra, boolean mirror, Set<class_2350> directions) {
    }
}
