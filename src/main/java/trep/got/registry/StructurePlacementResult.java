/*
 * Records where a structure was placed: its footprint box, origin, size, a point of interest and a
 * resident spawn position.
 */
package trep.got.registry;

import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_3341;

record StructurePlacementResult(class_3341 footprint, class_2338 origin, class_2382 size,
                                            class_2338 pointOfInterest, class_2338 residentSpawnPos) {
    }
