/*
 * Bundles what was captured about one player at one world tick: identity, biome and the six
 * context records. toNbt nests each context as a child compound under its own key. fromNbt
 * rebuilds each one through that record's own fromNbt, so the nested formats are defined by those
 * records, and both methods must use the same keys.
 */
package trep.got.world.event.context;

import java.util.UUID;

import net.minecraft.class_2487;

public record WorldEventPlayerSnapshot(
		UUID playerUuid,
		String playerName,
		long worldTick,
		String biomeId,
		WorldEventMapContext map,
		WorldEventClaimContext claim,
		WorldEventRouteContext route,
		WorldEventTravelContext travel,
		WorldEventVitalsContext vitals,
		WorldEventProgressContext progress
) {
	/**
	 * Each context is written as its own child compound.
	 */
	public class_2487 toNbt() {
		class_2487 nbt = new class_2487();
		nbt.method_25927("player_uuid", this.playerUuid);
		nbt.method_10582("player_name", this.playerName);
		nbt.method_10544("world_tick", this.worldTick);
		nbt.method_10582("biome_id", this.biomeId);
		nbt.method_10566("map", this.map.toNbt());
		nbt.method_10566("claim", this.claim.toNbt());
		nbt.method_10566("route", this.route.toNbt());
		nbt.method_10566("travel", this.travel.toNbt());
		nbt.method_10566("vitals", this.vitals.toNbt());
		nbt.method_10566("progress", this.progress.toNbt());
		return nbt;
	}

	/**
	 * Each child compound is read back under the key toNbt gave it.
	 */
	public static WorldEventPlayerSnapshot fromNbt(class_2487 nbt) {
		return new WorldEventPlayerSnapshot(
				nbt.method_25926("player_uuid"),
				nbt.method_10558("player_name"),
				nbt.method_10537("world_tick"),
				nbt.method_10558("biome_id"),
				WorldEventMapContext.fromNbt(nbt.method_10562("map")),
				WorldEventClaimContext.fromNbt(nbt.method_10562("claim")),
				WorldEventRouteContext.fromNbt(nbt.method_10562("route")),
				WorldEventTravelContext.fromNbt(nbt.method_10562("travel")),
				WorldEventVitalsContext.fromNbt(nbt.method_10562("vitals")),
				WorldEventProgressContext.fromNbt(nbt.method_10562("progress"))
		);
	}
}
