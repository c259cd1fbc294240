/*
 * A centre block position paired with a radius counted in chunks.
 */
package trep.got.registry;

import net.minecraft.class_2338;

record PendingGenerationLoadRequirement(class_2338 center, int radiusChunks) {
    }
