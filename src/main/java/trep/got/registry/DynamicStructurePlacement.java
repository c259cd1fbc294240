/*
 * Pairs a chunk position with the structure placement result chosen for it.
 */
package trep.got.registry;

import net.minecraft.class_1923;

record DynamicStructurePlacement(class_1923 chunkPos, StructurePlacementResult placement) {
}
