/*
 * Contract for entities that carry a platform hull, exposing the hull, current and previous
 * transforms and a broad-phase box.
 */
package trep.got.vehicle.platform;

import net.minecraft.class_238;

public interface PlatformEntity {
   PlatformHull agob$getPlatformHull();

   PlatformTransform agob$getPlatformTransform();

   PlatformTransform agob$getPreviousPlatformTransform();

   class_238 agob$getPlatformBroadPhaseBox();

   /**
    * Motion is the origin difference and yaw change from the previous transform to the current
    * one; it is NONE if either is null.
    */
   default PlatformMotion agob$getPlatformMotion() {
      PlatformTransform previous = this.agob$getPreviousPlatformTransform();
      PlatformTransform current = this.agob$getPlatformTransform();
      return previous != null && current != null
         ? new PlatformMotion(current.origin().method_1020(previous.origin()), current.deltaYaw(previous))
         : PlatformMotion.NONE;
   }
}
