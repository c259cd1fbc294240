/*
 * Keeps an entity attached to a platform at its stored platform-local position. Each tick it maps
 * that position through the platform's current transform and moves the entity toward the result. A
 * large gap is closed at once, while a small one is closed by horizontal movement plus a vertical
 * step that applies only when the entity is grounded and not rising. If the platform is gone or
 * dead, the attachment is cleared.
 */
package trep.got.vehicle.platform;

import net.minecraft.class_1297;
import net.minecraft.class_1313;
import net.minecraft.class_243;

public final class PlatformMotionController {
   private static final double MAX_CORRECTION = 1.25;

   private PlatformMotionController() {
   }

   public static void tickEntity(class_1297 entity) {
      if (entity instanceof PlatformStateHolder holder) {
         PlayerPlatformState state = holder.agob$getPlatformState();
         if (state.isAttached() && state.platformEntityId() >= 0) {
            class_1297 platformEntity = entity.method_37908().method_8469(state.platformEntityId());
            if (platformEntity instanceof PlatformEntity platform && platformEntity.method_5805()) {
               PlatformTransform current = platform.agob$getPlatformTransform();
               PlatformTransform previous = platform.agob$getPreviousPlatformTransform();
               // With no previous transform yet, the entity is left alone this tick.
               if (previous == null) {
                  return;
               }

               class_243 expectedPos = current.localToWorld(state.localPos());
               class_243 actualPos = entity.method_19538();
               class_243 correction = expectedPos.method_1020(actualPos);
               // 1.5625 is 1.25 squared, so a gap over 1.25 blocks is closed by passing
               // expectedPos straight to method_5808.
               if (correction.method_1027() > 1.5625) {
                  entity.method_5808(expectedPos.field_1352, expectedPos.field_1351, expectedPos.field_1350, entity.method_36454(), entity.method_36455());
                  return;
               }

               class_243 horizontalCorrection = new class_243(correction.field_1352, 0.0, correction.field_1350);
               if (horizontalCorrection.method_1027() > 1.0E-8) {
                  entity.method_5784(class_1313.field_6308, horizontalCorrection);
               }

               // Vertical snapping is limited to grounded entities whose vertical velocity is not
               // upward, so upward motion is not cancelled.
               if (state.grounded() && Math.abs(correction.field_1351) > 1.0E-4 && entity.method_18798().field_1351 <= 0.0) {
                  entity.method_5814(entity.method_23317(), entity.method_23318() + correction.field_1351, entity.method_23321());
               }
               return;
            }

            // Reached when the id no longer resolves to a live platform entity.
            state.clear();
            return;
         }
         return;
      }
   }
}
