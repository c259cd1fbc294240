/*
 * Gives "dorne" its own city style, with sandstone houses only, plains work buildings and
 * sandstone walls.
 */
package trep.got.castle.city;

import java.util.List;

import net.minecraft.class_2960;

public final class DorneCastleKingdomCityPlanProvider extends AbstractCastleKingdomCityPlanProvider {
	private static final class_2960 KINGDOM_ID = class_2960.method_60655("agob", "dorne");
	/**
	 * With only three paths, a settlement's 14 houses come out as four passes plus 2, so two
	 * designs appear five times and one appears four.
	 */
	private static final List<String> HOUSE_PATHS = List.of(
		"new/sandstone_house_1",
		"new/sandstone_house_2",
		"new/sandstone_house_3"
	);

	@Override
	public boolean matches(String kingdomId) {
		return KINGDOM_ID.toString().equals(kingdomId);
	}

	@Override
	protected List<String> houseStructurePaths() {
		return HOUSE_PATHS;
	}

	@Override
	protected String blacksmithStructurePath() {
		return "new/plains_blacksmith";
	}

	@Override
	protected String tavernStructurePath() {
		return "new/plains_cafe";
	}

	@Override
	protected String arenaStructurePath() {
		return "new/plains_arena";
	}

	@Override
	public CastleWallStructurePlan wallStructurePlan() {
		return CastleWallStructurePlan.sandstone();
	}
}
