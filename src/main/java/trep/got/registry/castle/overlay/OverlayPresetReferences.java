/*
 * Pairs the same preset references keyed by legacy id and by castle id.
 */
package trep.got.registry.castle.overlay;

import java.util.Map;

public record OverlayPresetReferences(
		Map<String, OverlayPresetReference> byLegacyId,
		Map<String, OverlayPresetReference> byCastleId
) {
}
