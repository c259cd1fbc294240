/*
 * A detour target point paired with an integer score for that choice.
 */
package trep.got.registry;

import net.minecraft.class_243;

record VoyageAvoidanceDecision(class_243 detourTarget, int score) {
        }
