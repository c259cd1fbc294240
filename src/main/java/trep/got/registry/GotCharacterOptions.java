/*
 * Loads the character house options a player can choose: one JSON resource per kingdom in
 * GotKingdoms.CHARACTER_OPTION_KINGDOMS, plus options supplied by AgobAddonRegistry. initialize
 * checks the combined list and publishes immutable lookup tables: by option id, by kingdom, and
 * the single primary option per kingdom. Until it runs, every getter returns empty results.
 * parseOptions reads each file's shared defaults, then builds one option per entry in its houses
 * array, with house fields overriding the defaults. Kingdom lookups that miss retry once with the
 * culture kingdom id from GotKingdoms.
 */
package trep.got.registry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.class_2960;

import trep.got.GotMod;
import trep.got.api.internal.AgobAddonRegistry;
import trep.got.character.CharacterEquipmentPreset;
import trep.got.character.CharacterSelectionOption;
import trep.got.kingdom.Kingdom;
import trep.got.skill.SkillAttributeType;
import trep.got.util.ClasspathResourceHelper;

public final class GotCharacterOptions {
	private static final String RESOURCE_ROOT = "character_options";
	/**
	 * Upper bound for each attribute's starting points; their sum has no limit.
	 */
	private static final int MAX_STARTING_POINTS = 20;
	/**
	 * Upper bound on the sum of all cap bonuses for one house.
	 */
	private static final int MAX_CAP_BONUS_TOTAL = 20;

	private static Map<String, CharacterSelectionOption> byId = Map.of();
	/**
	 * Holds primary options only, at most one per kingdom id.
	 */
	private static Map<class_2960, CharacterSelectionOption> byKingdomId = Map.of();
	private static Map<class_2960, List<CharacterSelectionOption>> byKingdom = Map.of();
	private static List<CharacterSelectionOption> options = List.of();
	private static List<CharacterSelectionOption> primaryOptions = List.of();

	private GotCharacterOptions() {
	}

	public static void initialize() {
		List<CharacterSelectionOption> loadedOptions = new ArrayList<>();
		for (Kingdom kingdom : GotKingdoms.CHARACTER_OPTION_KINGDOMS) {
			loadedOptions.addAll(parseOptions(kingdom));
		}
		// Addon options are added after the built-in ones and pass the same checks, so an addon
		// option with a clashing id, or a second primary for a kingdom, stops initialization.
		loadedOptions.addAll(AgobAddonRegistry.characterOptions());

		Map<String, CharacterSelectionOption> loadedById = new LinkedHashMap<>();
		Map<class_2960, CharacterSelectionOption> loadedByKingdomId = new LinkedHashMap<>();
		Map<class_2960, List<CharacterSelectionOption>> loadedByKingdom = new LinkedHashMap<>();
		List<CharacterSelectionOption> loadedPrimaryOptions = new ArrayList<>();
		for (CharacterSelectionOption option : loadedOptions) {
			if (GotKingdoms.get(option.kingdomId()) == null) {
				throw new IllegalStateException("Character option " + option.id() + " references unknown kingdom " + option.kingdomId());
			}
			// putIfAbsent returns the existing entry on a clash, which turns a duplicate id into
			// an error instead of a silent replacement.
			CharacterSelectionOption previous = loadedById.putIfAbsent(option.id(), option);
			if (previous != null) {
				throw new IllegalStateException("Duplicate character option id: " + option.id());
			}
			loadedByKingdom.computeIfAbsent(option.kingdomId(), unused -> new ArrayList<>()).add(option);
			if (option.primary()) {
				CharacterSelectionOption kingdomPrevious = loadedByKingdomId.putIfAbsent(option.kingdomId(), option);
				if (kingdomPrevious != null) {
					throw new IllegalStateException("Duplicate primary character option for kingdom id: " + option.kingdomId());
				}
				loadedPrimaryOptions.add(option);
			}
		}

		// A kingdom with no options is allowed, but one with any options must have a primary. Only
		// kingdoms in CHARACTER_OPTION_KINGDOMS are checked here, so a kingdom outside that list
		// may have addon options and no primary.
		for (Kingdom kingdom : GotKingdoms.CHARACTER_OPTION_KINGDOMS) {
			if (!loadedByKingdom.containsKey(kingdom.getId())) {
				continue;
			}
			if (!loadedByKingdomId.containsKey(kingdom.getId())) {
				throw new IllegalStateException("Missing primary character option for kingdom id: " + kingdom.getId());
			}
		}

		// The fields are assigned only after every check passes, so a failed initialize leaves the
		// previous tables in place.
		options = List.copyOf(loadedOptions);
		primaryOptions = List.copyOf(loadedPrimaryOptions);
		byId = Map.copyOf(loadedById);
		byKingdomId = Map.copyOf(loadedByKingdomId);
		// Each per-kingdom list is copied immutable, so callers of getByKingdom cannot change it.
		byKingdom = loadedByKingdom.entrySet().stream()
			.collect(Collectors.toMap(Map.Entry::getKey, entry -> List.copyOf(entry.getValue())));
		GotMod.LOGGER.info("Loaded {} character options", options.size());
	}

	public static List<CharacterSelectionOption> getAll() {
		return options;
	}

	public static List<CharacterSelectionOption> getPrimaryOptions() {
		return primaryOptions;
	}

	public static CharacterSelectionOption get(String optionId) {
		return byId.get(optionId);
	}

	/**
	 * Tries the exact kingdom first, then makes one retry with the culture kingdom id. The retry
	 * is skipped when that id is null or the same, and its result is not looked up any further.
	 */
	public static CharacterSelectionOption getByKingdomId(class_2960 kingdomId) {
		if (kingdomId == null) {
			return null;
		}
		CharacterSelectionOption option = byKingdomId.get(kingdomId);
		if (option != null) {
			return option;
		}
		class_2960 cultureKingdomId = GotKingdoms.cultureKingdomId(kingdomId);
		if (cultureKingdomId == null || cultureKingdomId.equals(kingdomId)) {
			return null;
		}
		return byKingdomId.get(cultureKingdomId);
	}

	public static List<CharacterSelectionOption> getByKingdom(class_2960 kingdomId) {
		if (kingdomId == null) {
			return List.of();
		}
		List<CharacterSelectionOption> options = byKingdom.get(kingdomId);
		if (options != null) {
			return options;
		}
		class_2960 cultureKingdomId = GotKingdoms.cultureKingdomId(kingdomId);
		if (cultureKingdomId == null || cultureKingdomId.equals(kingdomId)) {
			return List.of();
		}
		return byKingdom.getOrDefault(cultureKingdomId, List.of());
	}

	/**
	 * Returns an empty string rather than null when no primary option resolves for the kingdom or
	 * its culture kingdom.
	 */
	public static String getPrimaryHouseId(class_2960 kingdomId) {
		CharacterSelectionOption option = getByKingdomId(kingdomId);
		return option != null ? option.id() : "";
	}

	/**
	 * Uses the chosen option's own armor id first. If the option is unknown or its id is blank, it
	 * uses the kingdom's primary option, whose id may also be blank.
	 */
	public static String resolveHouseArmorId(String optionId, class_2960 kingdomId) {
		CharacterSelectionOption option = get(optionId);
		if (option != null && !option.houseArmorId().isBlank()) {
			return option.houseArmorId();
		}

		CharacterSelectionOption kingdomOption = getByKingdomId(kingdomId);
		return kingdomOption != null ? kingdomOption.houseArmorId() : "";
	}

	private static List<CharacterSelectionOption> parseOptions(Kingdom kingdom) {
		class_2960 resourceId = class_2960.method_60655("agob", RESOURCE_ROOT + "/" + kingdom.getId().method_12832() + ".json");
		String classpathPath = "data/" + resourceId.method_12836() + "/" + resourceId.method_12832();
		// A kingdom without a resource gets no options, which initialize accepts.
		if (!ClasspathResourceHelper.resourceExists(GotCharacterOptions.class.getClassLoader(), classpathPath)) {
			return List.of();
		}

		try (InputStream stream = GotCharacterOptions.class.getClassLoader().getResourceAsStream(classpathPath)) {
			if (stream == null) {
				return List.of();
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
			JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
			// The options record the file's kingdom_id, not the kingdom used to find the file; an
			// unknown kingdom drops the whole file with a warning.
			class_2960 kingdomId = class_2960.method_60654(root.get("kingdom_id").getAsString());
			String displayName = root.get("display_name").getAsString();
			if (GotKingdoms.get(kingdomId) == null) {
				GotMod.LOGGER.warn("Ignoring character option {} with unknown kingdom {}", resourceId, kingdomId);
				return List.of();
			}
			// File-level defaults: equipment, spawn_biomes, preview skin and small_arms, each of
			// which a house can override. spawn_biomes is required at file level even if every
			// house sets its own.
			JsonObject defaultEquipmentObject = root.has("equipment") ? root.getAsJsonObject("equipment") : new JsonObject();
			List<String> defaultSpawnBiomes = parseSpawnBiomes(resourceId, root);
			String defaultPreviewSkinTextureValue = getString(root, "preview_skin_texture");
			class_2960 defaultPreviewSkinTexture = defaultPreviewSkinTextureValue.isBlank() ? null : class_2960.method_60654(defaultPreviewSkinTextureValue);
			boolean defaultSmallArms = root.has("small_arms") && root.get("small_arms").getAsBoolean();
			if (!root.has("houses")) {
				throw new IllegalStateException("Missing houses in " + resourceId);
			}

			List<CharacterSelectionOption> options = new ArrayList<>();
			boolean foundPrimary = false;
			for (JsonElement housesElement : root.getAsJsonArray("houses")) {
				JsonObject houseObject = housesElement.getAsJsonObject();
				String id = houseObject.get("id").getAsString();
				class_2960 texture = class_2960.method_60654(houseObject.get("texture").getAsString());
				String previewSkinTextureValue = getString(houseObject, "preview_skin_texture");
				class_2960 previewSkinTexture = previewSkinTextureValue.isBlank() ? defaultPreviewSkinTexture : class_2960.method_60654(previewSkinTextureValue);
				boolean smallArms = houseObject.has("small_arms") ? houseObject.get("small_arms").getAsBoolean() : defaultSmallArms;
				String houseDisplayName = houseObject.get("house_display_name").getAsString();
				boolean primary = houseObject.has("primary") && houseObject.get("primary").getAsBoolean();
				// A house equipment object replaces the default object whole, so any slot it omits
				// becomes an empty string rather than taking the file's slot.
				JsonObject equipmentObject = houseObject.has("equipment") ? houseObject.getAsJsonObject("equipment") : defaultEquipmentObject;
				if (!houseObject.has("starting_skill_points")) {
					throw new IllegalStateException("Missing starting_skill_points for house " + id + " in " + resourceId);
				}
				JsonObject skillsObject = houseObject.getAsJsonObject("starting_skill_points");
				JsonObject maxSkillCapBonusesObject = houseObject.has("max_skill_cap_bonuses")
					? houseObject.getAsJsonObject("max_skill_cap_bonuses")
					: new JsonObject();
				List<String> spawnBiomes = houseObject.has("spawn_biomes") ? parseSpawnBiomes(resourceId, houseObject) : defaultSpawnBiomes;
				options.add(new CharacterSelectionOption(
					id,
					kingdomId,
					texture,
					previewSkinTexture,
					smallArms,
					displayName,
					houseDisplayName,
					primary,
					new CharacterEquipmentPreset(
						getString(equipmentObject, "head"),
						getString(equipmentObject, "chest"),
						getString(equipmentObject, "legs"),
						getString(equipmentObject, "feet"),
						getString(equipmentObject, "main_hand"),
						getString(equipmentObject, "off_hand")
					),
					parseStartingSkillPoints(resourceId, skillsObject),
					parseMaxSkillCapBonuses(resourceId, id, maxSkillCapBonusesObject),
					getString(houseObject, "house_armor_id"),
					spawnBiomes
				));
				// Each file needs at least one primary house; initialize rejects more than one per
				// kingdom.
				foundPrimary |= primary;
			}
			if (!foundPrimary) {
				throw new IllegalStateException("Missing primary house option in " + resourceId);
			}
			return List.copyOf(options);
		} catch (IOException | IllegalStateException e) {
			GotMod.LOGGER.error("Failed to parse character option {}", resourceId, e);
			return List.of();
		}
	}

	/**
	 * Every attribute in SkillAttributeType.ALL starts at 0, so omitted attributes come back as 0.
	 * A given value must be from 0 to 20, and an unknown name throws.
	 */
	private static Map<SkillAttributeType, Integer> parseStartingSkillPoints(class_2960 resourceId, JsonObject skillsObject) {
		EnumMap<SkillAttributeType, Integer> points = new EnumMap<>(SkillAttributeType.class);
		for (SkillAttributeType type : SkillAttributeType.ALL) {
			points.put(type, 0);
		}

		for (Map.Entry<String, JsonElement> entry : skillsObject.entrySet()) {
			SkillAttributeType type = SkillAttributeType.byId(entry.getKey());
			if (type == null) {
				throw new IllegalStateException("Unknown skill attribute '" + entry.getKey() + "' in " + resourceId);
			}
			int value = entry.getValue().getAsInt();
			if (value < 0 || value > MAX_STARTING_POINTS) {
				throw new IllegalStateException("Invalid starting points " + value + " for " + type.getId() + " in " + resourceId);
			}
			points.put(type, value);
		}

		return points;
	}

	private static List<String> parseSpawnBiomes(class_2960 resourceId, JsonObject root) {
		if (!root.has("spawn_biomes")) {
			throw new IllegalStateException("Missing spawn_biomes in " + resourceId);
		}

		List<String> spawnBiomes = new ArrayList<>();
		for (JsonElement element : root.getAsJsonArray("spawn_biomes")) {
			String biome = element.getAsString();
			if (biome.isBlank()) {
				throw new IllegalStateException("Blank spawn biome in " + resourceId);
			}
			spawnBiomes.add(biome);
		}

		if (spawnBiomes.isEmpty()) {
			throw new IllegalStateException("spawn_biomes cannot be empty in " + resourceId);
		}

		return List.copyOf(spawnBiomes);
	}

	/**
	 * Returns an empty string for a missing key; a present key must hold a value that getAsString
	 * accepts.
	 */
	private static String getString(JsonObject json, String key) {
		return json.has(key) ? json.get(key).getAsString() : "";
	}

	/**
	 * Values must be non-negative multiples of 5 that add up to at most 20. Two attributes at 10
	 * each total 20 and pass; adding a third at 5 makes 25 and throws. Missing attributes stay 0.
	 */
	private static Map<SkillAttributeType, Integer> parseMaxSkillCapBonuses(class_2960 resourceId, String houseId, JsonObject bonusesObject) {
		EnumMap<SkillAttributeType, Integer> bonuses = new EnumMap<>(SkillAttributeType.class);
		for (SkillAttributeType type : SkillAttributeType.ALL) {
			bonuses.put(type, 0);
		}
		int totalBonus = 0;

		for (Map.Entry<String, JsonElement> entry : bonusesObject.entrySet()) {
			SkillAttributeType type = SkillAttributeType.byId(entry.getKey());
			if (type == null) {
				throw new IllegalStateException("Unknown max skill cap attribute '" + entry.getKey() + "' in " + resourceId + " for house " + houseId);
			}
			int value = entry.getValue().getAsInt();
			if (value < 0 || value % 5 != 0) {
				throw new IllegalStateException("Invalid max skill cap bonus " + value + " for " + type.getId() + " in " + resourceId + " for house " + houseId + ". Must be a non-negative multiple of 5.");
			}
			totalBonus += value;
			bonuses.put(type, value);
		}

		if (totalBonus > MAX_CAP_BONUS_TOTAL) {
			throw new IllegalStateException("Total max skill cap bonus " + totalBonus + " exceeds " + MAX_CAP_BONUS_TOTAL + " in " + resourceId + " for house " + houseId);
		}

		return bonuses;
	}
}
