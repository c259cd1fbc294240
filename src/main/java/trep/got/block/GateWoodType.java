/*
 * Lists the wood types a gate can be built from. Each type ties together a lowercase id, which
 * serves as its state and translation name, a display name, a vanilla trapdoor identifier used for
 * textures and a vanilla stripped log item used to pick the type. Id and item lookups fall back to
 * SPRUCE, the same default the mechanism block starts with, except fromItem, which returns null
 * when nothing matches.
 */
package trep.got.block;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_3542;
import net.minecraft.class_7923;

public enum GateWoodType implements class_3542 {
	OAK("oak", "Oak", "oak_trapdoor", "stripped_oak_log"),
	SPRUCE("spruce", "Spruce", "spruce_trapdoor", "stripped_spruce_log"),
	BIRCH("birch", "Birch", "birch_trapdoor", "stripped_birch_log"),
	JUNGLE("jungle", "Jungle", "jungle_trapdoor", "stripped_jungle_log"),
	ACACIA("acacia", "Acacia", "acacia_trapdoor", "stripped_acacia_log"),
	DARK_OAK("dark_oak", "Dark Oak", "dark_oak_trapdoor", "stripped_dark_oak_log"),
	MANGROVE("mangrove", "Mangrove", "mangrove_trapdoor", "stripped_mangrove_log"),
	CHERRY("cherry", "Cherry", "cherry_trapdoor", "stripped_cherry_log"),
	/**
	 * Bamboo has no stripped log, so its stripped block serves as the matching item.
	 */
	BAMBOO("bamboo", "Bamboo", "bamboo_trapdoor", "stripped_bamboo_block"),
	CRIMSON("crimson", "Crimson", "crimson_trapdoor", "stripped_crimson_stem"),
	WARPED("warped", "Warped", "warped_trapdoor", "stripped_warped_stem");

	private final String id;
	private final String displayName;
	private final class_2960 trapdoorId;
	private final class_2960 strippedLogId;

	GateWoodType(String id, String displayName, String trapdoorName, String strippedLogName) {
		this.id = id;
		this.displayName = displayName;
		// Both names resolve in the default vanilla namespace.
		this.trapdoorId = class_2960.method_60656(trapdoorName);
		this.strippedLogId = class_2960.method_60656(strippedLogName);
	}

	public String displayName() {
		return this.displayName;
	}

	public String translationSuffix() {
		return this.id;
	}

	public class_2960 trapdoorTextureId() {
		// Returns a fresh identifier built from the stored namespace and path.
		return class_2960.method_60655(this.trapdoorId.method_12836(), this.trapdoorId.method_12832());
	}

	public class_1792 strippedLogItem() {
		// Looks the item up in the item registry on every call rather than caching it.
		return class_7923.field_41178.method_10223(this.strippedLogId);
	}

	public static GateWoodType fromItem(class_1792 item) {
		// Linear search over every constant, comparing items by identity.
		for (GateWoodType type : values()) {
			if (type.strippedLogItem() == item) {
				return type;
			}
		}
		return null;
	}

	public static GateWoodType byId(String id) {
		if (id == null || id.isBlank()) return SPRUCE;
		for (GateWoodType type : values()) {
			if (type.id.equals(id)) {
				return type;
			}
		}
		return SPRUCE;
	}

	public static GateWoodType fromItemOrDefault(class_1792 item) {
		GateWoodType type = fromItem(item);
		return type == null ? SPRUCE : type;
	}

	/**
	 * The id doubles as the serialized name, so renaming one changes saved block states.
	 */
	@Override
	public String method_15434() {
		return this.id;
	}
}
