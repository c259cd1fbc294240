/*
 * Maps a kingdom id string to a city plan provider by scanning a fixed list in order and returning
 * the first provider whose matches accepts the id.
 */
package trep.got.castle.city;

import java.util.List;

import net.minecraft.class_2960;

import trep.got.registry.GotKingdoms;

public final class CastleKingdomCityPlanRegistry {
	/**
	 * Order matters because the first match wins. DefaultCastleKingdomCityPlanProvider accepts any
	 * id, so it sits last, after every kingdom-specific provider.
	 */
	private static final List<CastleKingdomCityPlanProvider> PROVIDERS = List.of(
		new NorthCastleKingdomCityPlanProvider(),
		new NightsWatchCastleKingdomCityPlanProvider(),
		new WildlingCastleKingdomCityPlanProvider(),
		new ValeCastleKingdomCityPlanProvider(),
		new RiverlandsCastleKingdomCityPlanProvider(),
		new WesterlandsCastleKingdomCityPlanProvider(),
		new IronIslandsCastleKingdomCityPlanProvider(),
		new ReachCastleKingdomCityPlanProvider(),
		new StormlandsCastleKingdomCityPlanProvider(),
		new DorneCastleKingdomCityPlanProvider(),
		new CrownlandsCastleKingdomCityPlanProvider(),
		new TargaryenCastleKingdomCityPlanProvider(),
		new BraavosCastleKingdomCityPlanProvider(),
		new PentosCastleKingdomCityPlanProvider(),
		new VolantisCastleKingdomCityPlanProvider(),
		new TyroshCastleKingdomCityPlanProvider(),
		new MyrCastleKingdomCityPlanProvider(),
		new BlackfyreCastleKingdomCityPlanProvider(),
		new GoldenCompanyCastleKingdomCityPlanProvider(),
		new MeereenCastleKingdomCityPlanProvider(),
		new YunkaiCastleKingdomCityPlanProvider(),
		new AstaporCastleKingdomCityPlanProvider(),
		new QarthCastleKingdomCityPlanProvider(),
		new DefaultCastleKingdomCityPlanProvider()
	);

	private CastleKingdomCityPlanRegistry() {
	}

	public static CastleKingdomCityPlanProvider resolve(String kingdomId) {
		// Each provider compares the whole id string for exact equality, so ids differing only in
		// case or namespace do not match.
		for (CastleKingdomCityPlanProvider provider : PROVIDERS) {
			if (provider.matches(kingdomId)) {
				return provider;
			}
		}

		// Fall back to the provider of the kingdom's culture before using the default one.
		class_2960 parsed = class_2960.method_12829(kingdomId);
		class_2960 cultureKingdomId = GotKingdoms.cultureKingdomId(parsed);
		if (cultureKingdomId != null && !cultureKingdomId.toString().equals(kingdomId)) {
			for (CastleKingdomCityPlanProvider provider : PROVIDERS) {
				if (provider.matches(cultureKingdomId.toString())) {
					return provider;
				}
			}
		}

		return PROVIDERS.getLast();
	}
}
