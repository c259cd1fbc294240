/*
 * Places and measures structure templates and provides geometry for block boxes and chunks.
 * Placement starts from a template's bounds under a given rotation and shifts the origin so that
 * the rotated box's minimum corner lands on a chosen block. Other helpers centre a template inside
 * a chunk, test overlap between boxes and chunks, and measure horizontal distances. smoothstep
 * gives an easing curve for values derived from those distances.
 */
package trep.got.registry;

import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3532;
import net.minecraft.class_3793;

final class CastleStructurePlacementHelper {
    private CastleStructurePlacementHelper() {
    }

    /**
     * Subtracting the rotated local minimum moves the box's minimum corner to the target. If local
     * minX is -4 and the target is 100, the origin X is 104, and -4 + 104 = 100.
     */
    static class_2338 structurePlacementOriginForMin(class_3341 localBounds, int minX, int y, int minZ) {
        return new class_2338(minX - localBounds.method_35415(), y - localBounds.method_35416(), minZ - localBounds.method_35417());
    }

    /**
     * Shifts the box by the origin on all three axes, keeping its size.
     */
    static class_3341 offsetBlockBox(class_3341 bounds, class_2338 origin) {
        return new class_3341(bounds.method_35415() + origin.method_10263(), bounds.method_35416() + origin.method_10264(), bounds.method_35417() + origin.method_10260(),
                bounds.method_35418() + origin.method_10263(), bounds.method_35419() + origin.method_10264(), bounds.method_35420() + origin.method_10260());
    }

    /**
     * Returns false for an empty list and stops at the first overlap.
     */
    static boolean intersectsAnyBlockBox(class_3341 bounds, List<class_3341> others) {
        for (class_3341 other : others) {
            if (blockBoxesIntersect(bounds, other)) {
                return true;
            }
        }
        return false;
    }

    /**
     * All bounds are inclusive, so boxes that only share a face coordinate count as intersecting.
     * A first maxX of 10 and a second minX of 10 overlap.
     */
    static boolean blockBoxesIntersect(class_3341 first, class_3341 second) {
        return first.method_35415() <= second.method_35418() && first.method_35418() >= second.method_35415()
                && first.method_35416() <= second.method_35419() && first.method_35419() >= second.method_35416()
                && first.method_35417() <= second.method_35420() && first.method_35420() >= second.method_35417();
    }

    /**
     * Uses the same origin formula as structurePlacementOriginForMin, with bounds computed about
     * the zero position and a fixed mirror constant. Returns the template placement call's result.
     */
    static boolean placeStructureAtMin(class_3218 world, class_3499 template, class_2470 rotation, int minX, int y, int minZ) {
        class_3341 localBounds = template.method_27267(class_2338.field_10980, rotation, class_2338.field_10980, class_2415.field_11302);
        class_2338 origin = new class_2338(minX - localBounds.method_35415(), y - localBounds.method_35416(), minZ - localBounds.method_35417());
        class_3492 placement = new class_3492()
                .method_15133(false)
                .method_15131(true)
                .method_27264(false)
                .method_15123(rotation)
                .method_16184(class_3793.field_16721);
        return template.method_15172(world, origin, origin, placement, world.field_9229, 3);
    }

    /**
     * The size is read from the template's bounding box under the given rotation, so it matches
     * the footprint that placeStructureAtMin uses.
     */
    static class_2382 rotatedTemplateSize(class_3499 template, class_2470 rotation) {
        class_3341 bounds = template.method_27267(class_2338.field_10980, rotation, class_2338.field_10980, class_2415.field_11302);
        return new class_2382(bounds.method_35414(), bounds.method_14660(), bounds.method_14663());
    }

    /**
     * Centres the footprint inside the chunk horizontally. A width of 10 leaves 6 spare blocks, so
     * X = chunk start + 3. A template wider than 16 starts at the chunk edge. Y comes from the
     * heightmap at the footprint's centre.
     */
    static class_2338 findChunkStructureOrigin(class_3218 world, class_1923 chunkPos, class_2382 templateSize) {
        int availableX = Math.max(0, 16 - templateSize.method_10263());
        int availableZ = Math.max(0, 16 - templateSize.method_10260());
        int x = chunkPos.method_8326() + availableX / 2;
        int z = chunkPos.method_8328() + availableZ / 2;
        int y = world.method_8624(class_2902.class_2903.field_13203, x + templateSize.method_10263() / 2, z + templateSize.method_10260() / 2);
        return new class_2338(x, y, z);
    }

    /**
     * Same centring as findChunkStructureOrigin, but with the caller's Y instead of a heightmap
     * lookup.
     */
    static class_2338 findChunkStructureOriginAtY(class_1923 chunkPos, class_2382 templateSize, int y) {
        int availableX = Math.max(0, 16 - templateSize.method_10263());
        int availableZ = Math.max(0, 16 - templateSize.method_10260());
        int x = chunkPos.method_8326() + availableX / 2;
        int z = chunkPos.method_8328() + availableZ / 2;
        return new class_2338(x, y, z);
    }

    /**
     * Measures from the chunk's middle at start + 8 and ignores Y. The square is returned, which
     * keeps comparisons cheap.
     */
    static double squaredDistanceToChunkCenter(class_1923 chunkPos, class_2338 pos) {
        double dx = (chunkPos.method_8326() + 8.0D) - pos.method_10263();
        double dz = (chunkPos.method_8328() + 8.0D) - pos.method_10260();
        return dx * dx + dz * dz;
    }

    /**
     * Compares only X and Z ranges, inclusive, so any chunk column inside the box counts.
     */
    static boolean chunkIntersectsBlockBox(class_1923 chunkPos, class_3341 bounds) {
        return chunkPos.method_8326() <= bounds.method_35418() && chunkPos.method_8327() >= bounds.method_35415()
                && chunkPos.method_8328() <= bounds.method_35420() && chunkPos.method_8329() >= bounds.method_35417();
    }

    /**
     * The + 1 on the max sides covers the full width of the last block. Chunk X 0 to 15 with
     * expansion 2 spans -2 to 18.
     */
    static double distanceToExpandedChunk(class_1923 chunkPos, double x, double z, double expansion) {
        double minX = chunkPos.method_8326() - expansion;
        double maxX = chunkPos.method_8327() + expansion + 1.0D;
        double minZ = chunkPos.method_8328() - expansion;
        double maxZ = chunkPos.method_8329() + expansion + 1.0D;
        return distanceToRect(x, z, minX, maxX, minZ, maxZ);
    }

    /**
     * Returns 0 inside or on the rectangle, otherwise the straight-line gap. For x 21 against maxX
     * 18, with z inside, the result is 3.
     */
    static double distanceToRect(double x, double z, double minX, double maxX, double minZ, double maxZ) {
        double dx = 0.0D;
        if (x < minX) {
            dx = minX - x;
        } else if (x > maxX) {
            dx = x - maxX;
        }
        double dz = 0.0D;
        if (z < minZ) {
            dz = minZ - z;
        } else if (z > maxZ) {
            dz = z - maxZ;
        }
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * The input is clamped to 0..1, then 3t^2 - 2t^3 is returned. 0.25 gives 0.15625, and 0.5
     * gives 0.5.
     */
    static double smoothstep(double value) {
        double clamped = class_3532.method_15350(value, 0.0D, 1.0D);
        return clamped * clamped * (3.0D - 2.0D * clamped);
    }
}
