/*
 * Supplies the single barn structure for the castle outskirts, with a CART_RIDER resident and a
 * 32-block radius.
 */
package trep.got.castle.city;

import trep.got.entity.KingdomNpcRole;

public final class CastleOutskirtsPlanRegistry {
	private static final int BARN_POI_RADIUS = 32;
	private static final CastleStructureResidentPlan BARN_STRUCTURE = new CastleStructureResidentPlan(
		"farm/barn",
		KingdomNpcRole.CART_RIDER,
		BARN_POI_RADIUS
	);

	private CastleOutskirtsPlanRegistry() {
	}

	public static CastleStructureResidentPlan barnStructure() {
		// Returns the same shared instance on every call.
		return BARN_STRUCTURE;
	}
}
