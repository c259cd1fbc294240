/*
 * An obstacle on a voyage, given as a position with a radius around it.
 */
package trep.got.registry;

import net.minecraft.class_243;

record VoyageObstacle(class_243 position, double radius) {
        }
