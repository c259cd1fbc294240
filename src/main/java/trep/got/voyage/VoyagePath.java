/*
 * Record describing a voyage route between two harbour ids: its stops, point lists and total
 * length.
 */
package trep.got.voyage;

import java.util.List;

public record VoyagePath(
        String fromId,
        String toId,
        List<String> harbourStops,
        List<net.minecraft.class_243> worldPoints,
        List<net.minecraft.class_243> keypoints,
        double totalLengthBlocks
) {
}
