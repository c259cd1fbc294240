/*
 * Holds one computed stone-wall layout: the outer rectangle, the gate axis, the road coordinates
 * and the set of interior chunk keys.
 */
package trep.got.registry;

import java.util.Set;

record DynamicStoneWallPlan(
    int outerMinX,
    int outerMinZ,
    int outerWidth,
    int outerDepth,
    boolean northSouthGates,
    int roadX,
    int roadZ,
    Set<Long> interiorChunkKeys
) {
}
