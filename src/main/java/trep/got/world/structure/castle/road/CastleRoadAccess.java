/*
 * Holds one road link to a castle building: the structure and obstacle it serves, that building's
 * X/Z footprint, the outward facing, a road width and two end points.
 */
package trep.got.world.structure.castle.road;

import net.minecraft.class_2338;
import net.minecraft.class_2350;

/** A generated road connection for a castle structure. */
public record CastleRoadAccess(
        String id,
        String structurePath,
        String obstacleId,
        CastleRoadBounds structureFootprint,
        class_2350 outwardFacing,
        int width,
        class_2338 threshold,
        class_2338 exteriorCenter
) {
    public CastleRoadAccess {
        // Any null reference or blank string among these fields makes construction fail.
        if (id == null || id.isBlank()
                || structurePath == null || structurePath.isBlank()
                || obstacleId == null || obstacleId.isBlank()
                || structureFootprint == null
                || outwardFacing == null
                || threshold == null
                || exteriorCenter == null) {
            throw new IllegalArgumentException("Incomplete castle structure access");
        }
        // Width is clamped rather than rejected, so 0 or -3 both become 1.
        width = Math.max(1, width);
    }
}
