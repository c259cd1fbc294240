/*
 * Tracks a platform's current and previous transforms and its broad-phase box. update shifts the
 * current transform into previous before calling refresh, while refresh alone replaces only the
 * current one. Both recompute the box as the hull's world bounds grown by 0.5 and publish it to
 * PlatformSpatialIndex.
 */
package trep.got.vehicle.platform;

import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_243;

public final class PlatformRuntime {
   private PlatformTransform previousTransform;
   private PlatformTransform currentTransform;
   private class_238 broadPhaseBox = class_238.method_30048(class_243.field_1353, 0.0, 0.0, 0.0);

   public void update(class_1297 entity, PlatformTransform nextTransform, PlatformHull hull) {
      this.previousTransform = this.currentTransform;
      this.refresh(entity, nextTransform, hull);
   }

   public void refresh(class_1297 entity, PlatformTransform nextTransform, PlatformHull hull) {
      this.currentTransform = nextTransform;
      this.broadPhaseBox = nextTransform.worldBounds(hull.localBounds()).method_1014(0.5);
      PlatformSpatialIndex.update(entity, this.broadPhaseBox);
   }

   public PlatformTransform previousTransform() {
      // Before the second update there is no previous transform, so the current one is returned
      // and the motion between them is zero.
      return this.previousTransform == null ? this.currentTransform : this.previousTransform;
   }

   public PlatformTransform currentTransform() {
      return this.currentTransform;
   }

   public class_238 broadPhaseBox() {
      return this.broadPhaseBox;
   }
}
