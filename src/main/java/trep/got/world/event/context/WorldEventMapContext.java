/*
 * Records a player's dimension, block position and world-map pixel, and whether that pixel lies
 * inside the known map. Each field is written to and read from an NBT compound under its own key.
 */
package trep.got.world.event.context;

import net.minecraft.class_2487;

public record WorldEventMapContext(
		String dimensionId,
		int blockX,
		int blockY,
		int blockZ,
		int mapPixelX,
		int mapPixelZ,
		boolean insideKnownMap
) {
	/**
	 * Keys written here must match the ones fromNbt reads.
	 */
	public class_2487 toNbt() {
		class_2487 nbt = new class_2487();
		nbt.method_10582("dimension_id", this.dimensionId);
		nbt.method_10569("block_x", this.blockX);
		nbt.method_10569("block_y", this.blockY);
		nbt.method_10569("block_z", this.blockZ);
		nbt.method_10569("map_pixel_x", this.mapPixelX);
		nbt.method_10569("map_pixel_z", this.mapPixelZ);
		nbt.method_10556("inside_known_map", this.insideKnownMap);
		return nbt;
	}

	/**
	 * Reads the keys toNbt writes, in the constructor's order.
	 */
	public static WorldEventMapContext fromNbt(class_2487 nbt) {
		return new WorldEventMapContext(
				nbt.method_10558("dimension_id"),
				nbt.method_10550("block_x"),
				nbt.method_10550("block_y"),
				nbt.method_10550("block_z"),
				nbt.method_10550("map_pixel_x"),
				nbt.method_10550("map_pixel_z"),
				nbt.method_10577("inside_known_map")
		);
	}
}
