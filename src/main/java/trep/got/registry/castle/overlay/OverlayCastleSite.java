package trep.got.registry.castle.overlay;

import net.minecraft.class_2338;

/**
 * Anchor discovered from an overlay image together with its castle identity.
 * The anchor is the world-space center of a single marker blob.
 */
public record OverlayCastleSite(String castleId, String definitionId, int index, class_2338 anchor) {
}
