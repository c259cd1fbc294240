package trep.got.registry;

import net.minecraft.class_2338;

/**
 * Localizações resolvidas para NPCs do módulo harbour.
 */
record HarbourNpcPlacement(class_2338 pointOfInterest, class_2338 spawnPos) {
}
