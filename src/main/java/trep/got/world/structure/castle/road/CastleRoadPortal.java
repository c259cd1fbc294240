/*
 * Describes one castle gate opening for road planning: an id, an outward facing, sizes, three
 * anchor positions and the aperture bounds.
 */
package trep.got.world.structure.castle.road;

import net.minecraft.class_2338;
import net.minecraft.class_2350;

public record CastleRoadPortal(
        String id,
        class_2350 outwardFacing,
        int apertureWidth,
        int apronLength,
        class_2338 threshold,
        class_2338 interiorCenter,
        class_2338 exteriorCenter,
        CastleRoadBounds aperture
) {
    public CastleRoadPortal {
        // A null or blank id or any null reference component is rejected, and widths and apron
        // lengths below 1 become 1.
        if (id == null || id.isBlank() || outwardFacing == null || threshold == null || interiorCenter == null
                || exteriorCenter == null || aperture == null) {
            throw new IllegalArgumentException("Incomplete castle road portal");
        }
        apertureWidth = Math.max(1, apertureWidth);
        apronLength = Math.max(1, apronLength);
    }
}
