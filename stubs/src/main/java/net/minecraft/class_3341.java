// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/math/BlockBox (inclusive bounds)
public class class_3341 {
    private final int minX, minY, minZ, maxX, maxY, maxZ;

    public class_3341(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        // Inverted bounds are reordered here without a word; the game reorders them too but
        // reports an error.
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
        this.maxZ = Math.max(minZ, maxZ);
    }

    public int method_35415() { return minX; }  // getMinX
    public int method_35416() { return minY; }  // getMinY
    public int method_35417() { return minZ; }  // getMinZ
    public int method_35418() { return maxX; }  // getMaxX
    public int method_35419() { return maxY; }  // getMaxY
    public int method_35420() { return maxZ; }  // getMaxZ
    public int method_35414() { return maxX - minX + 1; }  // getBlockCountX
    public int method_14660() { return maxY - minY + 1; }  // getBlockCountY
    public int method_14663() { return maxZ - minZ + 1; }  // getBlockCountZ

    public boolean method_14662(class_2382 arg0) {  // contains
        return arg0.x >= minX && arg0.x <= maxX && arg0.y >= minY && arg0.y <= maxY && arg0.z >= minZ && arg0.z <= maxZ;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_3341 b && b.minX == minX && b.minY == minY && b.minZ == minZ && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ;
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ); }

    @Override
    public String toString() { return "BlockBox[" + minX + ", " + minY + ", " + minZ + " -> " + maxX + ", " + maxY + ", " + maxZ + "]"; }
}
