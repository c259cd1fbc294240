/*
 * Serves as the catch-all city style, with plains houses, blacksmith, cafe and arena and the
 * interface's default stone walls.
 */
package trep.got.castle.city;

import java.util.List;

public final class DefaultCastleKingdomCityPlanProvider extends AbstractCastleKingdomCityPlanProvider {
	/**
	 * A settlement's 14 houses from these 6 paths make two full passes and then 2 more, so each
	 * house appears two or three times.
	 */
	private static final List<String> HOUSE_PATHS = List.of(
		"new/plains_house_1",
		"new/plains_house_2",
		"new/plains_house_3",
		"new/plains_house_4",
		"new/plains_house_5",
		"new/plains_house_6"
	);

	@Override
	public boolean matches(String kingdomId) {
		// Accepts any id, which is why the registry lists this provider last.
		return true;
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
}
