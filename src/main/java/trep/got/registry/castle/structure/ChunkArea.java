package trep.got.registry.castle.structure;

import net.minecraft.class_1923;

/**
 * Describes a rectangular region of chunks; both bounds are inclusive.
 */
public record ChunkArea(int minChunkX, int minChunkZ, int maxChunkX, int maxChunkZ) implements ChunkExclusion {
	/**
	 * Both edges count as inside.
	 */
	public boolean contains(class_1923 chunkPos) {
		return chunkPos.field_9181 >= this.minChunkX
				&& chunkPos.field_9181 <= this.maxChunkX
				&& chunkPos.field_9180 >= this.minChunkZ
				&& chunkPos.field_9180 <= this.maxChunkZ;
	}
}
