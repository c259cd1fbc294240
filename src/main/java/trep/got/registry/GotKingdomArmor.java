package trep.got.registry;

import java.util.Locale;

import net.minecraft.class_1792;
import net.minecraft.class_2960;

public final class GotKingdomArmor {
	private GotKingdomArmor() {
	}

	public static class_1792[] armorForId(String armorId) {
		if (armorId == null || armorId.isBlank()) {
			return null;
		}

		String normalized = armorId.trim().toLowerCase(Locale.ROOT);
		if (normalized.endsWith("_armor")) {
			normalized = normalized.substring(0, normalized.length() - "_armor".length());
		}

		return switch (normalized) {
			case "baratheon", "the_stormlands"           -> new class_1792[]{GotItems.BARATHEON_HELMET, GotItems.BARATHEON_CHESTPLATE, GotItems.BARATHEON_LEGGINGS, GotItems.BARATHEON_BOOTS};
			case "nights_watch", "the_nights_watch"      -> new class_1792[]{GotItems.THE_NIGHTS_WATCH_HELMET, GotItems.THE_NIGHTS_WATCH_CHESTPLATE, GotItems.THE_NIGHTS_WATCH_LEGGINGS, GotItems.THE_NIGHTS_WATCH_BOOTS};
			case "arryn", "the_vale"                     -> new class_1792[]{GotItems.ARRYN_HELMET, GotItems.ARRYN_CHESTPLATE, GotItems.ARRYN_LEGGINGS, GotItems.ARRYN_BOOTS};
			case "martell", "dorne"                      -> new class_1792[]{GotItems.MARTELL_HELMET, GotItems.MARTELL_CHESTPLATE, GotItems.MARTELL_LEGGINGS, GotItems.MARTELL_BOOTS};
			case "pyke", "iron_islands"                  -> new class_1792[]{GotItems.PYKE_HELMET, GotItems.PYKE_CHESTPLATE, GotItems.PYKE_LEGGINGS, GotItems.PYKE_BOOTS};
			case "lannister", "the_westerlands"          -> new class_1792[]{GotItems.LANNISTER_HELMET, GotItems.LANNISTER_CHESTPLATE, GotItems.LANNISTER_LEGGINGS, GotItems.LANNISTER_BOOTS};
			case "tyrell", "the_reach"                   -> new class_1792[]{GotItems.TYRELL_HELMET, GotItems.TYRELL_CHESTPLATE, GotItems.TYRELL_LEGGINGS, GotItems.TYRELL_BOOTS};
			case "dragonstone", "the_crownlands"         -> new class_1792[]{GotItems.DRAGONSTONE_HELMET, GotItems.DRAGONSTONE_CHESTPLATE, GotItems.DRAGONSTONE_LEGGINGS, GotItems.DRAGONSTONE_BOOTS};
			case "tully", "the_riverlands"               -> new class_1792[]{GotItems.TULLY_HELMET, GotItems.TULLY_CHESTPLATE, GotItems.TULLY_LEGGINGS, GotItems.TULLY_BOOTS};
			case "targaryen"                             -> new class_1792[]{GotItems.TARGARYEN_HELMET, GotItems.TARGARYEN_CHESTPLATE, GotItems.TARGARYEN_LEGGINGS, GotItems.TARGARYEN_BOOTS};
			case "yunkai"                                -> new class_1792[]{GotItems.YUNKAI_HELMET, GotItems.YUNKAI_CHESTPLATE, GotItems.YUNKAI_LEGGINGS, GotItems.YUNKAI_BOOTS};
			case "astapor"                               -> new class_1792[]{GotItems.ASTAPOR_HELMET, GotItems.ASTAPOR_CHESTPLATE, GotItems.ASTAPOR_LEGGINGS, GotItems.ASTAPOR_BOOTS};
			case "qarth"                                 -> new class_1792[]{GotItems.QARTH_HELMET, GotItems.QARTH_CHESTPLATE, GotItems.QARTH_LEGGINGS, GotItems.QARTH_BOOTS};
			case "faithmilitant"                         -> new class_1792[]{GotItems.FAITHMILITANT_HELMET, GotItems.FAITHMILITANT_CHESTPLATE, GotItems.FAITHMILITANT_LEGGINGS, GotItems.FAITHMILITANT_BOOTS};
			case "kingsguard"                            -> new class_1792[]{GotItems.KINGSGUARD_HELMET, GotItems.KINGSGUARD_CHESTPLATE, GotItems.KINGSGUARD_LEGGINGS, GotItems.KINGSGUARD_BOOTS};
			case "wildling"                              -> new class_1792[]{GotItems.WILDLING_HELMET, GotItems.WILDLING_CHESTPLATE, GotItems.WILDLING_LEGGINGS, GotItems.WILDLING_BOOTS};
			case "goldcloak"                             -> new class_1792[]{GotItems.GOLDCLOAK_HELMET, GotItems.GOLDCLOAK_CHESTPLATE, GotItems.GOLDCLOAK_LEGGINGS, GotItems.GOLDCLOAK_BOOTS};
			case "clegane"                               -> new class_1792[]{GotItems.CLEGANE_HELMET, GotItems.CLEGANE_CHESTPLATE, GotItems.CLEGANE_LEGGINGS, GotItems.CLEGANE_BOOTS};
			case "velaryon"                              -> new class_1792[]{GotItems.VELARYON_HELMET, GotItems.VELARYON_CHESTPLATE, GotItems.VELARYON_LEGGINGS, GotItems.VELARYON_BOOTS};
			case "myr"                                   -> new class_1792[]{GotItems.MYR_HELMET, GotItems.MYR_CHESTPLATE, GotItems.MYR_LEGGINGS, GotItems.MYR_BOOTS};
			case "tyrosh"                                -> new class_1792[]{GotItems.TYROSH_HELMET, GotItems.TYROSH_CHESTPLATE, GotItems.TYROSH_LEGGINGS, GotItems.TYROSH_BOOTS};
			case "blackfyre"                             -> new class_1792[]{GotItems.BLACKFYRE_HELMET, GotItems.BLACKFYRE_CHESTPLATE, GotItems.BLACKFYRE_LEGGINGS, GotItems.BLACKFYRE_BOOTS};
			case "marbrand"                              -> new class_1792[]{GotItems.MARBRAND_HELMET, GotItems.MARBRAND_CHESTPLATE, GotItems.MARBRAND_LEGGINGS, GotItems.MARBRAND_BOOTS};
			case "yronwood"                              -> new class_1792[]{GotItems.YRONWOOD_HELMET, GotItems.YRONWOOD_CHESTPLATE, GotItems.YRONWOOD_LEGGINGS, GotItems.YRONWOOD_BOOTS};
			case "dayne"                                 -> new class_1792[]{GotItems.DAYNE_HELMET, GotItems.DAYNE_CHESTPLATE, GotItems.DAYNE_LEGGINGS, GotItems.DAYNE_BOOTS};
			case "volantis"                              -> new class_1792[]{GotItems.VOLANTIS_HELMET, GotItems.VOLANTIS_CHESTPLATE, GotItems.VOLANTIS_LEGGINGS, GotItems.VOLANTIS_BOOTS};
			case "braavos"                               -> new class_1792[]{GotItems.BRAAVOS_HELMET, GotItems.BRAAVOS_CHESTPLATE, GotItems.BRAAVOS_LEGGINGS, GotItems.BRAAVOS_BOOTS};
			case "pentos"                                -> new class_1792[]{GotItems.PENTOS_HELMET, GotItems.PENTOS_CHESTPLATE, GotItems.PENTOS_LEGGINGS, GotItems.PENTOS_BOOTS};
			case "golden_company"                        -> new class_1792[]{GotItems.GOLDEN_COMPANY_HELMET, GotItems.GOLDEN_COMPANY_CHESTPLATE, GotItems.GOLDEN_COMPANY_LEGGINGS, GotItems.GOLDEN_COMPANY_BOOTS};
			case "meereen"                               -> new class_1792[]{GotItems.MEEREEN_HELMET, GotItems.MEEREEN_CHESTPLATE, GotItems.MEEREEN_LEGGINGS, GotItems.MEEREEN_BOOTS};
			case "hightower"                             -> new class_1792[]{GotItems.HIGHTOWER_HELMET, GotItems.HIGHTOWER_CHESTPLATE, GotItems.HIGHTOWER_LEGGINGS, GotItems.HIGHTOWER_BOOTS};
			case "stark", "the_north"                    -> new class_1792[]{GotItems.STARK_HELMET, GotItems.STARK_CHESTPLATE, GotItems.STARK_LEGGINGS, GotItems.STARK_BOOTS};
			case "karstark"                              -> new class_1792[]{GotItems.KARSTARK_HELMET, GotItems.KARSTARK_CHESTPLATE, GotItems.KARSTARK_LEGGINGS, GotItems.KARSTARK_BOOTS};
			case "blackwood"                             -> new class_1792[]{GotItems.BLACKWOOD_HELMET, GotItems.BLACKWOOD_CHESTPLATE, GotItems.BLACKWOOD_LEGGINGS, GotItems.BLACKWOOD_BOOTS};
			case "harlaw"                                -> new class_1792[]{GotItems.HARLAW_HELMET, GotItems.HARLAW_CHESTPLATE, GotItems.HARLAW_LEGGINGS, GotItems.HARLAW_BOOTS};
			case "gambeson"                              -> new class_1792[]{GotItems.GAMBESON_HELMET, GotItems.GAMBESON_CHESTPLATE, GotItems.GAMBESON_LEGGINGS, GotItems.GAMBESON_BOOTS};
			default -> null;
		};
	}

	public static class_1792[] armorForKingdom(class_2960 kingdomId) {
		if (kingdomId == null) {
			return null;
		}

		class_1792[] armor = armorForId(kingdomId.method_12832());
		if (armor != null) {
			return armor;
		}

		class_2960 cultureKingdomId = GotKingdoms.cultureKingdomId(kingdomId);
		if (cultureKingdomId == null || cultureKingdomId.equals(kingdomId)) {
			return null;
		}

		return armorForId(cultureKingdomId.method_12832());
	}
}
