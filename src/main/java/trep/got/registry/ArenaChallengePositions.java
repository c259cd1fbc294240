/*
 * Pairs a player position and a lord position as class_2338 values.
 */
package trep.got.registry;

import net.minecraft.class_2338;

record ArenaChallengePositions(class_2338 playerPos, class_2338 lordPos) {
}
