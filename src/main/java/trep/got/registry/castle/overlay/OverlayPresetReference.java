package trep.got.registry.castle.overlay;

/**
 * Overlay preset identity parsed from the castle definitions file.
 * Colors are optional; when present, anchors are matched by color instead of the generic marker color.
 */
public record OverlayPresetReference(String castleId, String legacyId, String definitionId, int index, Integer color) {
}
