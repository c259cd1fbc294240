/*
 * Bundles a dimension key, a banner position and a player UUID for a claim check still waiting to
 * be run.
 */
package trep.got.registry;

import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_5321;

record PendingClaimCheck(class_5321<class_1937> dimension, class_2338 bannerPos, UUID playerUuid) {
}
