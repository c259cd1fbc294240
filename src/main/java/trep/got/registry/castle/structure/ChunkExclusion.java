package trep.got.registry.castle.structure;

import net.minecraft.class_1923;

/** A group of chunks that can be tested for membership. */
public interface ChunkExclusion {
	/**
	 * Returns true when the chunk belongs to this group.
	 */
	boolean contains(class_1923 chunkPos);
}
