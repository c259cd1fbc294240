/*
 * Result of a placement search: the template to build, the corner origin and floor height, and the
 * sampled surface range of the chosen footprint.
 */
package trep.got.castle;

import net.minecraft.class_2338;

public record CastlePlacementPlan(
	String castleId,
	CastleTier tier,
	CastleTemplateKey templateKey,
	class_2338 origin,
	int floorY,
	int minSurfaceY,
	int maxSurfaceY,
	int footprintChunks,
	int footprintBlocks,
	int blendRadius
) {
}
