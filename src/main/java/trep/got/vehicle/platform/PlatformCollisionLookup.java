/*
 * Gathers collision shapes from nearby platform hulls that touch an entity's movement box.
 * Candidates come from PlatformSpatialIndex using a query box 1.5 larger than the movement box, or
 * from a world entity scan when the index returns null. Each candidate is then checked to be alive
 * with a broad-phase box that touches the movement box. Only hull boxes that touch the movement
 * box in world space become shapes.
 */
package trep.got.vehicle.platform;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_259;
import net.minecraft.class_265;

public final class PlatformCollisionLookup {
   private static final double BROAD_PHASE_MARGIN = 1.5;

   private PlatformCollisionLookup() {
   }

   public static List<class_265> collect(class_1297 entity, class_238 movementBox) {
      class_1937 world = entity.method_37908();
      class_238 queryBox = movementBox.method_1014(BROAD_PHASE_MARGIN);
      List<? extends class_1297> nearby = PlatformSpatialIndex.findCandidates(entity, queryBox);
      if (nearby == null) {
         nearby = world.method_8333(
            entity,
            queryBox,
            candidate -> candidate instanceof PlatformEntity candidatePlatform && (
                  candidate.method_5805() && candidatePlatform.agob$getPlatformBroadPhaseBox().method_994(movementBox)
               )
         );
      }
      if (nearby.isEmpty()) {
         return List.of();
      } else {
         List<class_265> shapes = new ArrayList<>();

         // Results from the index are not filtered, so this check is repeated here; the cast
         // expects every candidate to be a PlatformEntity.
         for (class_1297 other : nearby) {
            PlatformEntity platform = (PlatformEntity)other;
            if (other.method_5805() && platform.agob$getPlatformBroadPhaseBox().method_994(movementBox)) {
               PlatformTransform transform = platform.agob$getPlatformTransform();

               for (PlatformLocalBox localBox : platform.agob$getPlatformHull().boxes()) {
                  class_238 worldBox = transform.localBoxToWorldAabb(localBox);
                  if (worldBox.method_994(movementBox)) {
                     shapes.add(class_259.method_1078(worldBox));
                  }
               }
            }
         }

         return shapes;
      }
   }
}
