/*
 * Names the wall, corner and gate structure paths for each castle wall material.
 */
package trep.got.castle.city;

public record CastleWallStructurePlan(String wallPath, String cornerPath, String gatePath) {
	public static CastleWallStructurePlan stone() {
		return variant("stone", "stone");
	}

	public static CastleWallStructurePlan wood() {
		return variant("wood", "wood");
	}

	public static CastleWallStructurePlan sandstone() {
		return variant("sandstone", "sandstone");
	}

	public static CastleWallStructurePlan brick() {
		return variant("brick", "brick");
	}

	public static CastleWallStructurePlan mossy() {
		return variant("mossy", "mossy");
	}

	/**
	 * Written out directly instead of built through variant.
	 */
	public static CastleWallStructurePlan deepslate() {
		return new CastleWallStructurePlan(
			"castle/deepslate/deepslate_wall_wall",
			"castle/deepslate/deepslate_wall_corner",
			"castle/deepslate/deepslate_wall_gate_"
		);
	}

	/**
	 * Builds paths as castle/folder/prefix_wall_kind, so stone() gives
	 * "castle/stone/stone_wall_wall", "castle/stone/stone_wall_corner" and
	 * "castle/stone/stone_wall_gate".
	 */
	private static CastleWallStructurePlan variant(String folder, String prefix) {
		return new CastleWallStructurePlan(
			"castle/" + folder + "/" + prefix + "_wall_wall",
			"castle/" + folder + "/" + prefix + "_wall_corner",
			"castle/" + folder + "/" + prefix + "_wall_gate"
		);
	}
}
