/*
 * Keeps an inclusive rectangle on the X/Z plane, checked on construction, with conversion from a
 * world box, outward growth, and point and overlap tests.
 */
package trep.got.world.structure.castle.road;

import net.minecraft.class_3341;

/** Small immutable X/Z bounds. */
public record CastleRoadBounds(int minX, int minZ, int maxX, int maxZ) {
    public CastleRoadBounds {
        // Equal min and max are allowed, giving a strip one block wide.
        if (minX > maxX || minZ > maxZ) {
            throw new IllegalArgumentException("Invalid castle road bounds");
        }
    }

    /**
     * Copies only the box's minimum and maximum X and Z; its vertical extent is dropped.
     */
    public static CastleRoadBounds from(class_3341 box) {
        return new CastleRoadBounds(box.method_35415(), box.method_35417(), box.method_35418(), box.method_35420());
    }

    /**
     * Negative amounts act as 0, so expand(-2) returns the same extents.
     */
    public CastleRoadBounds expand(int amount) {
        int expansion = Math.max(0, amount);
        return new CastleRoadBounds(minX - expansion, minZ - expansion, maxX + expansion, maxZ + expansion);
    }

    public boolean contains(int x, int z) {
        return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
    }

    /**
     * Edges are inclusive, so X ranges 0..5 and 5..9 share column 5 and count as intersecting.
     */
    public boolean intersects(CastleRoadBounds other) {
        return minX <= other.maxX
                && maxX >= other.minX
                && minZ <= other.maxZ
                && maxZ >= other.minZ;
    }
}
