/*
 * Gives many kingdoms one shared layout: 16 house paths across four materials, plains blacksmith,
 * cafe and arena. Subclasses only pass a kingdom path and an optional wall plan.
 */
package trep.got.castle.city;

import java.util.List;

import net.minecraft.class_2960;

abstract class DefaultStyleCastleKingdomCityPlanProvider extends AbstractCastleKingdomCityPlanProvider {
	/**
	 * With 16 paths, a settlement's 14 houses are all different, and a capital's 21 houses use one
	 * full pass plus 5 more.
	 */
	private static final List<String> HOUSE_PATHS = List.of(
		"new/sandstone_house_1",
		"new/sandstone_house_2",
		"new/sandstone_house_3",
		"new/spruce_house_1",
		"new/spruce_house_2",
		"new/spruce_house_3",
		"new/diorite_house_1",
		"new/diorite_house_2",
		"new/diorite_house_3",
		"new/diorite_house_4",
		"new/plains_house_1",
		"new/plains_house_2",
		"new/plains_house_3",
		"new/plains_house_4",
		"new/plains_house_5",
		"new/plains_house_6"
	);

	private final class_2960 kingdomId;
	private final CastleWallStructurePlan wallStructurePlan;

	protected DefaultStyleCastleKingdomCityPlanProvider(String kingdomPath) {
		// Kingdoms that pass no wall plan get stone walls.
		this(kingdomPath, CastleWallStructurePlan.stone());
	}

	protected DefaultStyleCastleKingdomCityPlanProvider(String kingdomPath, CastleWallStructurePlan wallStructurePlan) {
		// The id is built once here, and matches compares the given string with its toString.
		this.kingdomId = class_2960.method_60655("agob", kingdomPath);
		this.wallStructurePlan = wallStructurePlan;
	}

	@Override
	public boolean matches(String kingdomId) {
		return this.kingdomId.toString().equals(kingdomId);
	}

	@Override
	public CastleWallStructurePlan wallStructurePlan() {
		return wallStructurePlan;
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
