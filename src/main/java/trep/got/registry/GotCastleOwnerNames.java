/*
 * Builds repeatable character names from per-kingdom pools of first names, commoner surnames and
 * bastard surnames, read from JSON resources. initialize must run first: until it fills the shared
 * byKingdomId map, every lookup misses and each creator returns its fallback text. Seed-based
 * creators draw from a seeded Random. Key-based creators start at an index derived from the key's
 * hash and step through the pool until they find a name not in the caller's used set. A missing
 * pool leads to a name from any loaded pool or to fixed text.
 */
package trep.got.registry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_2960;

import trep.got.GotMod;
import trep.got.entity.CastleOwnerNamePool;
import trep.got.kingdom.Kingdom;

public final class GotCastleOwnerNames {
	private static final String RESOURCE_ROOT = "data/agob/npc/names/";
	/**
	 * load reads every id here and throws if one has no resource or an empty list, so each added
	 * id needs a matching JSON file.
	 */
	private static final List<String> KINGDOM_IDS = List.of(
		"agob:the_north",
		"agob:the_vale",
		"agob:the_riverlands",
		"agob:the_westerlands",
		"agob:iron_islands",
		"agob:the_reach",
		"agob:the_stormlands",
		"agob:dorne",
		"agob:the_crownlands",
		"agob:the_nights_watch",
		"agob:wildling",
		"agob:targaryen",
		"agob:braavos",
		"agob:pentos",
		"agob:volantis",
		"agob:tyrosh",
		"agob:myr",
		"agob:blackfyre",
		"agob:golden_company",
		"agob:meereen",
		"agob:yunkai",
		"agob:astapor",
		"agob:qarth"
	);

	/**
	 * Keyed by the kingdom id's toString form, which every lookup below also uses.
	 */
	private static Map<String, CastleOwnerNamePool> byKingdomId = Map.of();

	private GotCastleOwnerNames() {
	}

	public static void initialize() {
		// load throws IllegalStateException on a missing or empty pool, so a bad resource stops
		// initialization and the map stays empty.
		byKingdomId = Map.copyOf(load());
		GotMod.LOGGER.info("Loaded {} kingdom name pools", byKingdomId.size());
	}

	public static String createFullName(Kingdom kingdom, long seed) {
		if (kingdom == null) {
			return "Unknown Lord";
		}

		CastleOwnerNamePool pool = byKingdomId.get(kingdom.getId().toString());
		if (pool == null || pool.firstNames().isEmpty() || pool.commonerLastNames().isEmpty()) {
			return kingdom.getName() + " Lord";
		}

		// XOR with the id's hash gives one seed different names in different kingdoms, while the
		// same seed and kingdom always give the same name.
		Random random = new Random(seed ^ kingdom.getId().toString().hashCode());
		String firstName = pool.firstNames().get(random.nextInt(pool.firstNames().size()));
		String lastName = pool.commonerLastNames().get(random.nextInt(pool.commonerLastNames().size()));
		return firstName + " " + lastName;
	}

	public static String createFullName(Kingdom kingdom, String lastName, long seed) {
		if (kingdom == null) {
			return "Unknown Lord";
		}

		String normalizedLastName = lastName == null ? "" : lastName.trim();
		if (normalizedLastName.isBlank()) {
			return createFullName(kingdom, seed);
		}

		CastleOwnerNamePool pool = byKingdomId.get(kingdom.getId().toString());
		if (pool == null || pool.firstNames().isEmpty()) {
			return kingdom.getName() + " " + normalizedLastName;
		}

		// Seeded as in the two-argument overload, so the first name here matches the one that
		// overload picks for the same seed and kingdom.
		Random random = new Random(seed ^ kingdom.getId().toString().hashCode());
		String firstName = pool.firstNames().get(random.nextInt(pool.firstNames().size()));
		return firstName + " " + normalizedLastName;
	}

	/**
	 * Pairs a first name with a fixed surname, skipping names in usedNames; the result depends
	 * only on uniqueKey and the pool. A blank or null surname sends the request to the commoner
	 * path.
	 */
	public static String createHouseLordName(Kingdom kingdom, String lastName, String uniqueKey, Set<String> usedNames) {
		if (kingdom == null) {
			return "Unknown Lord";
		}

		String normalizedLastName = lastName == null ? "" : lastName.trim();
		if (normalizedLastName.isBlank()) {
			return createCommonerName(kingdom, uniqueKey, usedNames);
		}

		CastleOwnerNamePool pool = byKingdomId.get(kingdom.getId().toString());
		if (pool == null || pool.firstNames().isEmpty()) {
			return kingdom.getName() + " " + normalizedLastName;
		}
		// The caller's set is copied and only read; a null set blocks nothing.
		Set<String> blocked = usedNames == null ? Set.of() : new LinkedHashSet<>(usedNames);
		long baseSeed = uniqueKey == null ? 0L : uniqueKey.hashCode();
		int firstSize = pool.firstNames().size();
		// A step coprime to the size makes the firstSize attempts visit each first name once. With
		// 10 names, step 7 and start 3, the indexes run 3, 0, 7, 4, 1, 8, 5, 2, 9, 6.
		int firstStep = coprimeStep(firstSize, 7);
		int startFirst = Math.floorMod((int) baseSeed, firstSize);
		String fallback = pool.firstNames().get(startFirst) + " " + normalizedLastName;
		for (int attempt = 0; attempt < firstSize; attempt++) {
			String candidate = pool.firstNames().get(Math.floorMod(startFirst + attempt * firstStep, firstSize)) + " " + normalizedLastName;
			if (!blocked.contains(candidate)) {
				return candidate;
			}
			// When every candidate is blocked, the last one tried is returned, so the result can
			// equal a used name.
			fallback = candidate;
		}
		return fallback;
	}

	/**
	 * A null id becomes an empty key, which matches no pool and goes to the fallback.
	 */
	public static String createCommonerName(class_2960 kingdomId, String uniqueKey, Set<String> usedNames) {
		String key = kingdomId == null ? "" : kingdomId.toString();
		CastleOwnerNamePool pool = byKingdomId.get(key);
		if (pool == null) {
			return createFallbackCommonerName(uniqueKey, usedNames);
		}
		return createCommonerName(pool, uniqueKey, usedNames);
	}

	public static String createCommonerName(Kingdom kingdom, String uniqueKey, Set<String> usedNames) {
		if (kingdom == null) {
			return createFallbackCommonerName(uniqueKey, usedNames);
		}
		CastleOwnerNamePool pool = byKingdomId.get(kingdom.getId().toString());
		if (pool == null) {
			return createFallbackCommonerName(uniqueKey, usedNames);
		}
		return createCommonerName(pool, uniqueKey, usedNames);
	}

	/**
	 * Sorting by key keeps the pick from depending on Map.copyOf's unspecified iteration order, so
	 * a seed always lands on the same pool. One Random supplies the pool index, then the first and
	 * last name indexes.
	 */
	public static String createFullNameFromAnyPool(long seed) {
		if (byKingdomId.isEmpty()) {
			return "Unknown Lord";
		}
		List<Map.Entry<String, CastleOwnerNamePool>> entries = byKingdomId.entrySet().stream()
			.sorted(Map.Entry.comparingByKey(Comparator.naturalOrder()))
			.toList();
		Random random = new Random(seed);
		CastleOwnerNamePool pool = entries.get(random.nextInt(entries.size())).getValue();
		if (pool.firstNames().isEmpty() || pool.commonerLastNames().isEmpty()) {
			return "Unknown Lord";
		}
		String firstName = pool.firstNames().get(random.nextInt(pool.firstNames().size()));
		String lastName = pool.commonerLastNames().get(random.nextInt(pool.commonerLastNames().size()));
		return firstName + " " + lastName;
	}

	private static String createCommonerName(CastleOwnerNamePool pool, String uniqueKey, Set<String> usedNames) {
		if (pool.firstNames().isEmpty() || pool.commonerLastNames().isEmpty()) {
			return createFallbackCommonerName(uniqueKey, usedNames);
		}
		Set<String> blocked = usedNames == null ? Set.of() : new LinkedHashSet<>(usedNames);
		long baseSeed = uniqueKey == null ? 0L : uniqueKey.hashCode();
		int firstSize = pool.firstNames().size();
		// The surname list is chosen once from the key's hash, so a given key always gets either a
		// commoner or a bastard surname.
		List<String> surnamePool = shouldUseBastardSurname(baseSeed, pool) ? pool.bastardLastNames() : pool.commonerLastNames();
		int lastSize = surnamePool.size();
		int firstStep = coprimeStep(firstSize, 7);
		// Different preferred steps, and a surname start scaled by 31, keep the two indexes from
		// moving in lockstep; both advance on each attempt.
		int lastStep = coprimeStep(lastSize, 11);
		int startFirst = Math.floorMod((int) baseSeed, firstSize);
		int startLast = Math.floorMod((int) (baseSeed * 31L), lastSize);
		int attempts = Math.max(1, firstSize * lastSize);
		String fallback = pool.firstNames().get(startFirst) + " " + surnamePool.get(startLast);
		for (int attempt = 0; attempt < attempts; attempt++) {
			String candidate = pool.firstNames().get(Math.floorMod(startFirst + attempt * firstStep, firstSize))
				+ " "
				+ surnamePool.get(Math.floorMod(startLast + attempt * lastStep, lastSize));
			if (!blocked.contains(candidate)) {
				return candidate;
			}
			fallback = candidate;
		}
		return fallback;
	}

	private static boolean shouldUseBastardSurname(long seed, CastleOwnerNamePool pool) {
		// Folds the high 16 bits into the low ones and takes the value mod 100; results 0 to 49
		// choose bastard surnames, but only when that list has entries.
		return !pool.bastardLastNames().isEmpty() && Math.floorMod((int) (seed ^ (seed >>> 16)), 100) < 50;
	}

	/**
	 * Returns the first step at or above preferred % size, wrapping to 1, that shares no factor
	 * with size. For size 14 and preferred 7, the step tries 7, then 8, then 9, whose gcd with 14
	 * is 1, so 9. For size 7 the start is 0, raised to 1.
	 */
	private static int coprimeStep(int size, int preferred) {
		if (size <= 1) {
			return 1;
		}
		int step = Math.max(1, preferred % size);
		while (gcd(step, size) != 1) {
			step++;
			if (step >= size) {
				step = 1;
			}
		}
		return step;
	}

	/**
	 * Euclid's algorithm; a result of 0, which happens only when both inputs are 0, is reported as
	 * 1.
	 */
	private static int gcd(int left, int right) {
		int a = Math.abs(left);
		int b = Math.abs(right);
		while (b != 0) {
			int next = a % b;
			a = b;
			b = next;
		}
		return a == 0 ? 1 : a;
	}

	/**
	 * Seeds the any-pool draw with the key's hash. If that name is already used, the key's hash
	 * mod 97 (0 to 96) is appended, and the result is returned as is.
	 */
	private static String createFallbackCommonerName(String uniqueKey, Set<String> usedNames) {
		String candidate = createFullNameFromAnyPool(uniqueKey == null ? 0L : uniqueKey.hashCode());
		if (usedNames == null || !usedNames.contains(candidate)) {
			return candidate;
		}
		return candidate + " " + Math.abs(uniqueKey == null ? 0 : uniqueKey.hashCode() % 97);
	}

	private static Map<String, CastleOwnerNamePool> load() {
		Map<String, CastleOwnerNamePool> loaded = new HashMap<>();

		for (String kingdomId : KINGDOM_IDS) {
			class_2960 id = class_2960.method_12829(kingdomId);
			if (id == null) {
				continue;
			}

			// The path is the value method_12832 gives for the parsed id, plus .json; when
			// method_12829 returns null, the id is skipped.
			String resourcePath = RESOURCE_ROOT + id.method_12832() + ".json";
			try (InputStream stream = GotCastleOwnerNames.class.getClassLoader().getResourceAsStream(resourcePath)) {
				if (stream == null) {
					throw new IllegalStateException("Missing kingdom name pool resource " + resourcePath);
				}

				JsonObject entry = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
				List<String> firstNames = parseStringArray(entry.getAsJsonArray("first_names"));
				List<String> commonerLastNames = parseStringArray(entry.getAsJsonArray("commoner_last_names"));
				List<String> bastardLastNames = parseStringArray(entry.getAsJsonArray("bastard_last_names"));
				if (firstNames.isEmpty() || commonerLastNames.isEmpty() || bastardLastNames.isEmpty()) {
					throw new IllegalStateException("Kingdom name pool cannot be empty for " + kingdomId);
				}
				loaded.put(kingdomId, new CastleOwnerNamePool(firstNames, commonerLastNames, bastardLastNames));
			} catch (IOException e) {
				throw new IllegalStateException("Failed to read kingdom name pool resource " + resourcePath, e);
			}
		}

		return loaded;
	}

	private static List<String> parseStringArray(JsonArray array) {
		List<String> values = new ArrayList<>();
		for (int index = 0; index < array.size(); index++) {
			values.add(array.get(index).getAsString());
		}
		return values;
	}
}
