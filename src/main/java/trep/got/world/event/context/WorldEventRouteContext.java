/*
 * Describes where a player stands relative to roads and harbours: whether on a road and how far
 * from one, whether near a harbour, which harbour is closest and how far, and whether it is a sea
 * route node. Each field is saved to and from an NBT compound under its own key.
 */
package trep.got.world.event.context;

import net.minecraft.class_2487;

/**
 * As filled by the context service, both distances hold Integer.MAX_VALUE when no road was in
 * range or no harbour exists.
 */
public record WorldEventRouteContext(
		boolean onRoad,
		int roadDistanceBlocks,
		boolean nearHarbour,
		String nearestHarbourId,
		int harbourDistanceBlocks,
		boolean seaRouteNode
) {
	public class_2487 toNbt() {
		class_2487 nbt = new class_2487();
		nbt.method_10556("on_road", this.onRoad);
		nbt.method_10569("road_distance_blocks", this.roadDistanceBlocks);
		nbt.method_10556("near_harbour", this.nearHarbour);
		nbt.method_10582("nearest_harbour_id", this.nearestHarbourId);
		nbt.method_10569("harbour_distance_blocks", this.harbourDistanceBlocks);
		nbt.method_10556("sea_route_node", this.seaRouteNode);
		return nbt;
	}

	/**
	 * Reads the keys toNbt writes, in the constructor's order.
	 */
	public static WorldEventRouteContext fromNbt(class_2487 nbt) {
		return new WorldEventRouteContext(
				nbt.method_10577("on_road"),
				nbt.method_10550("road_distance_blocks"),
				nbt.method_10577("near_harbour"),
				nbt.method_10558("nearest_harbour_id"),
				nbt.method_10550("harbour_distance_blocks"),
				nbt.method_10577("sea_route_node")
		);
	}
}
