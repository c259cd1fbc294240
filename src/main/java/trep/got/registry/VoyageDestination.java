/*
 * A named voyage destination with an arrival centre and radius, where travelPos returns that same
 * centre position.
 */
package trep.got.registry;

import net.minecraft.class_2338;

record VoyageDestination(String id, String name, class_2338 arrivalCenter, int arrivalRadiusBlocks) {
        class_2338 travelPos() {
            return this.arrivalCenter;
        }
    }
