/*
 * Holds one contact between two ship hulls: a world point, a normal and an overlap depth.
 */
package trep.got.vehicle.collision;

import net.minecraft.class_243;

public record VesselCollisionContact(class_243 point, class_243 normal, double penetration) {
}
