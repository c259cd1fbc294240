/*
 * Holds a castle's outer block rectangle, gate orientation, road crossing and packed interior
 * chunk keys, and derives its chunk and block extents from the rectangle.
 */
package trep.got.world.structure.castle;

import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_3341;

import trep.got.world.structure.plan.StructureChunkFootprint;

public record DynamicCastleWallPlan(
        int outerMinX,
        int outerMinZ,
        int outerWidth,
        int outerDepth,
        boolean northSouthGates,
        int roadX,
        int roadZ,
        Set<Long> interiorChunkKeys
) {
    /**
     * Inclusive chunk range of the rectangle, measured from its last block rather than one past
     * it. Example: outerMinX -20 with width 40 gives chunks -2 to 1.
     */
    public StructureChunkFootprint chunkFootprint() {
        int minChunkX = outerMinX >> 4;
        int minChunkZ = outerMinZ >> 4;
        int maxChunkX = (outerMinX + outerWidth - 1) >> 4;
        int maxChunkZ = (outerMinZ + outerDepth - 1) >> 4;
        return new StructureChunkFootprint(minChunkX, minChunkZ, maxChunkX, maxChunkZ);
    }

    /**
     * Inclusive block box; a height below 1 is treated as 1.
     */
    public class_3341 blockBounds(int y, int height) {
        return new class_3341(
                outerMinX,
                y,
                outerMinZ,
                outerMinX + outerWidth - 1,
                y + Math.max(1, height) - 1,
                outerMinZ + outerDepth - 1
        );
    }

    public boolean intersectsChunk(class_1923 chunkPos) {
        return chunkFootprint().contains(chunkPos);
    }
}
