/*
 * Tests membership by packing a chunk's X and Z into the long key form stored in the set.
 */
package trep.got.registry.castle.structure;

import java.util.Set;

import net.minecraft.class_1923;

/** Chunks identified by their packed chunk-position keys. */
public record ChunkSetArea(Set<Long> chunkKeys) implements ChunkExclusion {
	public boolean contains(class_1923 chunkPos) {
		return this.chunkKeys.contains(class_1923.method_8331(chunkPos.field_9181, chunkPos.field_9180));
	}
}
