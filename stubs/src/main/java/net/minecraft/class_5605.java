// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): Dilation, how far a cuboid
// grows on each side. A plain host class written from the mod's calls.
package net.minecraft;

public class class_5605 {
    final float radiusX;
    final float radiusY;
    final float radiusZ;

    public class_5605(float radius) {
        this.radiusX = radius;
        this.radiusY = radius;
        this.radiusZ = radius;
    }
}
