/*
 * Builds a hull holding one local box per input box, ordered by minimum Y.
 */
package trep.got.vehicle.platform;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_238;

public final class PlatformHullFactory {
   private PlatformHullFactory() {
   }

   public static PlatformHull mergeBoxes(List<class_238> boxes, double supportThreshold) {
      // Sorting a copy leaves the caller's list untouched.
      List<class_238> sorted = new ArrayList<>(boxes);
      sorted.sort(Comparator.comparingDouble(box -> box.field_1322));
      List<PlatformLocalBox> merged = new ArrayList<>();

      for (class_238 box : sorted) {
         // Every box is marked blocking, and a box whose top reaches supportThreshold is also
         // marked support; for example, threshold 0.9 and maxY 1.0 give flags 3.
         byte flags = 2;
         if (box.field_1325 >= supportThreshold) {
            flags = (byte)(flags | 1);
         }

         merged.add(new PlatformLocalBox(box.field_1323, box.field_1322, box.field_1321, box.field_1320, box.field_1325, box.field_1324, flags));
      }

      return new PlatformHull(merged);
   }
}
