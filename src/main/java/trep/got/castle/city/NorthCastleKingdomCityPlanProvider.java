/*
 * Gives "the_north" its own city style, with spruce houses, a spruce blacksmith, plains cafe and
 * arena, and wooden walls.
 */
package trep.got.castle.city;

import java.util.List;

import net.minecraft.class_2960;

public final class NorthCastleKingdomCityPlanProvider extends AbstractCastleKingdomCityPlanProvider {
	private static final class_2960 KINGDOM_ID = class_2960.method_60655("agob", "the_north");
	/**
	 * A lordship's 18 houses split evenly into six full passes, so each of the three spruce houses
	 * appears exactly six times.
	 */
	private static final List<String> HOUSE_PATHS = List.of(
		"new/spruce_house_1",
		"new/spruce_house_2",
		"new/spruce_house_3"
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
		return "new/spruce_blacksmith";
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
		return CastleWallStructurePlan.wood();
	}
}
