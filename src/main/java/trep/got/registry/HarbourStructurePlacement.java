package trep.got.registry;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2382;

/**
 * Dados consolidados de um cais gerado para uso nos sistemas de harbour.
 */
record HarbourStructurePlacement(class_1923 waterChunk, class_2338 origin, class_2382 size, class_2338 pointOfInterest) {
}
