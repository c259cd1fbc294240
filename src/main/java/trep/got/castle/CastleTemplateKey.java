/*
 * LORDSHIP and CAPITAL always map to castle_stone and ignore the wood type. Other tiers map to
 * castle_wood_ followed by the wood type's id.
 */
package trep.got.castle;

import net.minecraft.class_2960;

public record CastleTemplateKey(CastleTier tier, CastleWoodType woodType) {
	public class_2960 structureId() {
		if (this.tier == CastleTier.LORDSHIP || this.tier == CastleTier.CAPITAL) {
			return class_2960.method_60655("agob", "castle_stone");
		}
		return class_2960.method_60655("agob", "castle_wood_" + woodType.getId());
	}
}
