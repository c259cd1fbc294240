/*
 * Gives the inclusive rectangle of chunk coordinates that a structure covers, built from a block
 * box.
 */
package trep.got.world.structure.plan;

import net.minecraft.class_1923;
import net.minecraft.class_3341;

public record StructureChunkFootprint(int minChunkX, int minChunkZ, int maxChunkX, int maxChunkZ) {
    public static StructureChunkFootprint fromBlockBox(class_3341 bounds) {
        // Shifting right by 4 floors the value divided by 16, so block -1 maps to chunk -1 and
        // block 31 to chunk 1.
        return new StructureChunkFootprint(
                bounds.method_35415() >> 4,
                bounds.method_35417() >> 4,
                bounds.method_35418() >> 4,
                bounds.method_35420() >> 4
        );
    }

    public boolean contains(class_1923 chunkPos) {
        if (chunkPos == null) {
            return false;
        }
        return chunkPos.field_9181 >= minChunkX
                && chunkPos.field_9181 <= maxChunkX
                && chunkPos.field_9180 >= minChunkZ
                && chunkPos.field_9180 <= maxChunkZ;
    }

    public boolean intersectsChunkWindow(int minX, int minZ, int maxX, int maxZ) {
        // Inclusive ranges overlap when each maximum reaches the other's minimum on both axes;
        // footprint 2..4 meets window 4..6 but not 5..6.
        return maxChunkX >= minX
                && minChunkX <= maxX
                && maxChunkZ >= minZ
                && minChunkZ <= maxZ;
    }
}
