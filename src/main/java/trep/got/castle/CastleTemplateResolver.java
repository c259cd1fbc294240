/*
 * Picks a template key: stone tiers get OAK, and other tiers get a wood type guessed from the
 * biome path, limited to the definition's preferred wood types.
 */
package trep.got.castle;

import java.util.Set;

import net.minecraft.class_1959;
import net.minecraft.class_6880;

public final class CastleTemplateResolver {
	private CastleTemplateResolver() {
	}

	public static CastleTemplateKey resolve(CastleDefinition definition, class_6880<class_1959> biome) {
		if (definition.tier() == CastleTier.LORDSHIP || definition.tier() == CastleTier.CAPITAL) {
			return new CastleTemplateKey(definition.tier(), CastleWoodType.OAK);
		}

		CastleWoodType preferred = suggestedWoodType(biome);
		Set<CastleWoodType> allowed = definition.preferredWoodTypes();
		if (allowed.isEmpty() || allowed.contains(preferred)) {
			// Every non-stone definition is keyed as SETTLEMENT, whatever its own tier.
			return new CastleTemplateKey(CastleTier.SETTLEMENT, preferred);
		}

		// The fallback is the first element in the set's iteration order.
		CastleWoodType fallback = allowed.iterator().next();
		return new CastleTemplateKey(CastleTier.SETTLEMENT, fallback);
	}

	public static CastleWoodType suggestedWoodType(class_6880<class_1959> biome) {
		String path = biome.method_40230().map(key -> key.method_29177().method_12832()).orElse("");
		// The checks run in order and the first match wins, so a path with both "north" and "vale"
		// gives SPRUCE. A biome with no key has an empty path and gets OAK.
		if (path.contains("north") || path.contains("winter") || path.contains("stormlands") || path.contains("iron_islands")) {
			return CastleWoodType.SPRUCE;
		}
		if (path.contains("vale") || path.contains("braavos")) {
			return CastleWoodType.BIRCH;
		}
		if (path.contains("dorne") || path.contains("slavers_bay") || path.contains("step_stones") || path.contains("volantis")) {
			return CastleWoodType.ACACIA;
		}
		if (path.contains("reach")) {
			return CastleWoodType.DARK_OAK;
		}
		return CastleWoodType.OAK;
	}
}
