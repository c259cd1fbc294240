/*
 * Supplies the harbour structures of a castle city, which are one fisherman hut housing a
 * FISHERMAN within a 32-block radius.
 */
package trep.got.castle.city;

import java.util.List;

import trep.got.entity.KingdomNpcRole;

public final class CastleHarbourPlanRegistry {
	private static final int HARBOUR_POI_RADIUS = 32;
	private static final List<CastleStructureResidentPlan> STRUCTURES = List.of(
		new CastleStructureResidentPlan("new/fisherman_hut", KingdomNpcRole.FISHERMAN, HARBOUR_POI_RADIUS)
	);

	private CastleHarbourPlanRegistry() {
	}

	public static List<CastleStructureResidentPlan> structures() {
		// Returns the same immutable list on every call.
		return STRUCTURES;
	}
}
