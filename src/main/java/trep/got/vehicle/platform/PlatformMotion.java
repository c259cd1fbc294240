/*
 * Platform movement between two transforms, as an origin translation and a yaw change; NONE means
 * no motion.
 */
package trep.got.vehicle.platform;

import net.minecraft.class_243;

public record PlatformMotion(class_243 translation, float deltaYaw) {
   public static final PlatformMotion NONE = new PlatformMotion(class_243.field_1353, 0.0F);
}
