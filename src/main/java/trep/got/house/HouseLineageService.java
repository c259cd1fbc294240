/*
 * Builds and keeps the family record of each house. For a house's lords it assigns a gender, a
 * birth day and a look, marks one lord as leader and the rest as its siblings, and tops up a small
 * set of children born to married lords. ensureLineage is the entry point: it sorts the lords by
 * index, reuses values already stored in HouseLineageWorldState for the same lord ids, and fills
 * in missing children through ensureChildren and createChild. It writes the result back only when
 * it differs. Genders, looks, child ids and ages come from seeded hashes, so repeated calls with
 * the same inputs give the same values. createAiLineageMemberEntries turns every stored child into
 * a member entry for the house state payload.
 */
package trep.got.house;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_3218;

import trep.got.castle.HouseLordWorldState;
import trep.got.character.NpcAppearanceProfile;
import trep.got.character.NpcAttributeProfile;
import trep.got.kingdom.Kingdom;
import trep.got.network.PlayerHouseStatePayload;
import trep.got.registry.GotCastleOwnerNames;
import trep.got.registry.GotCastles;
import trep.got.registry.GotCharacterOptions;
import trep.got.registry.GotDynastyNpcs;
import trep.got.registry.GotKingdoms;
import trep.got.registry.GotNpcMarriage;
import trep.got.skill.SkillAttributeType;

public final class HouseLineageService {
	/**
	 * Heritage tags for lord profiles; HERITAGE_CHILD is also the single tag put on child member
	 * entries.
	 */
	public static final String HERITAGE_HOUSE_LEADER = "house_leader";
	public static final String HERITAGE_SIBLING = "sibling";
	public static final String HERITAGE_CHILD = "child";

	private HouseLineageService() {
	}

	/**
	 * Returns one house's lineage, creating or refreshing it from the current lord list. Each lord
	 * keeps its stored gender, birth day and appearance when present and usable, but heritage and
	 * related lord are recomputed on every call, so a change of leader relabels everyone. Lords no
	 * longer in houseLords drop out of the result, while every stored child is kept.
	 */
	public static HouseLineageWorldState.HouseLineageProfile ensureLineage(
		class_3218 world,
		String kingdomId,
		String houseId,
		List<HouseLordWorldState.HouseLordProfile> houseLords
	) {
		// Missing world, ids or lords give an empty profile that is never stored, with a blank
		// leader id and no lords or children.
		if (world == null || kingdomId == null || kingdomId.isBlank() || houseId == null || houseId.isBlank()
			|| houseLords == null || houseLords.isEmpty()) {
			return new HouseLineageWorldState.HouseLineageProfile(kingdomId, houseId, "", List.of(), List.of());
		}

		// Sorting by index makes the lowest-index lord the fallback leader and fixes the order in
		// which lord profiles are saved.
		List<HouseLordWorldState.HouseLordProfile> orderedLords = houseLords.stream()
			.sorted(Comparator.comparingInt(HouseLordWorldState.HouseLordProfile::index))
			.toList();
		// The first lord flagged as leader wins; if none is flagged, the lowest-index lord leads.
		HouseLordWorldState.HouseLordProfile leader = orderedLords.stream()
			.filter(HouseLordWorldState.HouseLordProfile::leader)
			.findFirst()
			.orElse(orderedLords.get(0));

		HouseLineageWorldState worldState = HouseLineageWorldState.get(world);
		HouseLineageWorldState.HouseLineageProfile existing = worldState.getLineage(kingdomId, houseId);
		// Stored lords are keyed by id so each current lord can pick up its earlier values; if an
		// id was stored twice, the later entry is kept.
		Map<String, HouseLineageWorldState.LordHeritageProfile> existingLords = new LinkedHashMap<>();
		if (existing != null) {
			for (HouseLineageWorldState.LordHeritageProfile profile : existing.lords()) {
				existingLords.put(profile.lordId(), profile);
			}
		}

		long currentDay = GotDynastyNpcs.currentTrackedDay(world);
		List<HouseLineageWorldState.LordHeritageProfile> lordProfiles = new ArrayList<>();
		for (HouseLordWorldState.HouseLordProfile lord : orderedLords) {
			HouseLineageWorldState.LordHeritageProfile current = existingLords.get(lord.id());
			// A blank stored gender counts as unset and is drawn again from the id and index.
			String gender = current == null || current.gender().isBlank()
				? deterministicLordGender(lord.id(), lord.index())
				: current.gender();
			String heritage = lord.id().equals(leader.id()) ? HERITAGE_HOUSE_LEADER : HERITAGE_SIBLING;
			String relatedLordId = lord.id().equals(leader.id()) ? "" : leader.id();
			// New lords get a birth day from their index. With 3 lords and current day 100, index
			// 0 is born on day 100 - (45 + 3*5) = 40 and index 2 on day 100 - (45 + 1*5) = 50, so
			// lower indices are older. The result is clamped at 0.
			long bornDay = current == null
				? Math.max(0L, currentDay - (45L + ((long) (orderedLords.size() - lord.index()) * 5L)))
				: current.bornDay();
			// Appearance is seeded by the lord id, so regenerating an unassigned look gives the
			// same result for the same gender.
			NpcAppearanceProfile appearance = current == null || !current.appearance().isAssigned()
				? generateAppearance(kingdomId, lord.id(), gender)
				: current.appearance();
			lordProfiles.add(new HouseLineageWorldState.LordHeritageProfile(
				lord.id(),
				gender,
				heritage,
				relatedLordId,
				bornDay,
				appearance
			));
		}

		// Copied into a mutable list because ensureChildren appends to it; the stored list is
		// unmodifiable, since the record constructor copies it.
		List<HouseLineageWorldState.ChildProfile> children = new ArrayList<>(existing == null ? List.of() : existing.children());
		// Names of lords, spouses and existing children are gathered first so that new children
		// get names not already taken in this house.
		LinkedHashSet<String> usedNames = collectUsedNames(orderedLords, children);
		ensureChildren(world, kingdomId, houseId, leader, orderedLords, children, usedNames);

		HouseLineageWorldState.HouseLineageProfile updated = new HouseLineageWorldState.HouseLineageProfile(
			kingdomId,
			houseId,
			leader.id(),
			lordProfiles,
			children
		);
		// Record equality compares every field and list, so an unchanged lineage causes no write;
		// putLineage also repeats this check itself.
		if (!updated.equals(existing)) {
			worldState.putLineage(updated);
		}
		return updated;
	}

	public static NpcAppearanceProfile lordAppearance(
		class_3218 world,
		String kingdomId,
		String houseId,
		HouseLordWorldState.HouseLordProfile lord,
		List<HouseLordWorldState.HouseLordProfile> houseLords
	) {
		// A null lord yields EMPTY without reading or touching the stored lineage.
		if (lord == null) {
			return NpcAppearanceProfile.EMPTY;
		}
		HouseLineageWorldState.HouseLineageProfile lineage = ensureLineage(world, kingdomId, houseId, houseLords);
		HouseLineageWorldState.LordHeritageProfile lordProfile = lineage.lord(lord.id());
		// When the lord is missing from the lineage, for example because ensureLineage returned
		// the empty profile, the look is computed the same way ensureLineage computes it for a new
		// lord, but it is not stored.
		return lordProfile == null
			? generateAppearance(kingdomId, lord.id(), deterministicLordGender(lord.id(), lord.index()))
			: lordProfile.appearance();
	}

	public static HouseLineageWorldState.LordHeritageProfile findLordHeritage(class_3218 world, String lordId) {
		if (world == null || lordId == null || lordId.isBlank()) {
			return null;
		}
		// Scans lineages in stored order and returns the first lord profile with this id, or null
		// when none has it.
		for (HouseLineageWorldState.HouseLineageProfile lineage : HouseLineageWorldState.get(world).getAllLineages()) {
			HouseLineageWorldState.LordHeritageProfile lordProfile = lineage.lord(lordId);
			if (lordProfile != null) {
				return lordProfile;
			}
		}
		return null;
	}

	// Hash-mixes the lord id and index so that roughly one lord in four is female, stable across calls.
	public static String deterministicLordGender(String lordId, int lordIndex) {
		long mixed = 0x5DEECE66DL
			^ (long) (lordId == null ? 0 : lordId.hashCode())
			^ ((long) lordIndex * 0x9E3779B97F4A7C15L);
		// Only the low 32 bits of the mix reach floorMod, which keeps the result in 0..3 even for
		// negative values.
		return Math.floorMod((int) mixed, 4) == 0 ? "Female" : "Male";
	}

	public static String oppositeGender(String gender) {
		// The gender first passes through NpcAppearanceProfile's constructor; only a result of
		// exactly "Female" gives "Male", and anything else gives "Female".
		return "Female".equals(new NpcAppearanceProfile(gender, 1, 1, 0).gender()) ? "Male" : "Female";
	}

	public static NpcAppearanceProfile generateAppearance(String kingdomId, String seedKey, String gender) {
		class_2960 kingdomIdentifier = class_2960.method_12829(kingdomId);
		// Seeded only by seedKey, so the same key always draws the same clothes, skin and hair; a
		// null key is treated as an empty string.
		Random random = new Random(((long) (seedKey == null ? "" : seedKey).hashCode() * 31L) ^ 0x7A7C15E3779B97F4L);
		String resolvedGender = new NpcAppearanceProfile(gender, 1, 1, 0).gender();
		// Female and male looks draw from separate clothes lists for the kingdom.
		List<Integer> clothesOptions = "Female".equals(resolvedGender)
			? NpcAppearanceProfile.availableClothesVariants(kingdomIdentifier)
			: NpcAppearanceProfile.availableMaleClothesVariants(kingdomIdentifier);
		int clothesVariant = clothesOptions.get(random.nextInt(clothesOptions.size()));
		// Skin and hair fall in 1 to 5. The draw order of clothes, then skin, then hair is part of
		// the result, so reordering the calls would change every generated look.
		return new NpcAppearanceProfile(resolvedGender, 1 + random.nextInt(5), 1 + random.nextInt(5), clothesVariant);
	}

	/**
	 * Gives one member entry per stored child across every house; lords are not included here.
	 */
	public static List<PlayerHouseStatePayload.MemberEntry> createAiLineageMemberEntries(class_3218 world) {
		if (world == null) {
			return List.of();
		}
		List<PlayerHouseStatePayload.MemberEntry> entries = new ArrayList<>();
		for (HouseLineageWorldState.HouseLineageProfile lineage : HouseLineageWorldState.get(world).getAllLineages()) {
			for (HouseLineageWorldState.ChildProfile child : lineage.children()) {
				String parentLine = parentLine(child);
				// Age in days is the tracked day minus the birth day, clamped at 0: a child born
				// on day 40 with current day 46 is 6. Fields the lineage does not track are passed
				// as blank, false or 0.
				entries.add(new PlayerHouseStatePayload.MemberEntry(
					child.id(),
					"",
					child.displayName(),
					child.kingdomId(),
					child.houseId(),
					"",
					"",
					childLocationName(world, child),
					parentLine,
					Math.max(0, (int) (GotDynastyNpcs.currentTrackedDay(world) - child.bornDay())),
					GotDynastyNpcs.FamilyStage.CHILD.id(),
					List.of(HERITAGE_CHILD),
					false,
					0L,
					true,
					child.appearance().gender(),
					child.appearance().skinVariant(),
					child.appearance().hairVariant(),
					child.appearance().clothesVariant(),
					skillPoints(child.attributes().skillPoints()),
					defaultSkillMaxPoints()
				));
			}
		}
		// Returned as an unmodifiable copy.
		return List.copyOf(entries);
	}

	// Tops the house up to 2-4 children, giving the married leader at least one.
	private static void ensureChildren(
		class_3218 world,
		String kingdomId,
		String houseId,
		HouseLordWorldState.HouseLordProfile leader,
		List<HouseLordWorldState.HouseLordProfile> orderedLords,
		List<HouseLineageWorldState.ChildProfile> children,
		LinkedHashSet<String> usedNames
	) {
		// Only lords with a spouse can be parents; with none, no children are added even if the
		// house has none.
		List<HouseLordWorldState.HouseLordProfile> marriedLords = orderedLords.stream()
			.filter(HouseLordWorldState.HouseLordProfile::hasSpouse)
			.toList();
		if (marriedLords.isEmpty()) {
			return;
		}
		// Seeded from the world's method_8412 value, the house key hash and a constant, so the
		// target count and the parent picks repeat for the same world and house.
		Random random = new Random(world.method_8412() ^ HouseLordWorldState.houseKey(kingdomId, houseId).hashCode() ^ 0x42E1C0FFEEBABEL);
		// An empty house draws a target of 2 to 4. Otherwise the current count clamped to 2..4 is
		// the target, so a house with 1 child grows to 2 and one with 5 or more gets no more.
		int targetChildCount = children.isEmpty() ? 2 + random.nextInt(3) : Math.max(2, Math.min(4, children.size()));
		boolean leaderHasChild = children.stream().anyMatch(child -> leader.id().equals(child.parentLordId()));
		// The leader's child is added before the target loop and can go past the target: a house
		// holding 4 children by other lords still gains a fifth here.
		if (!leaderHasChild && leader.hasSpouse()) {
			children.add(createChild(world, kingdomId, houseId, leader, children.size(), usedNames));
		}
		while (children.size() < targetChildCount) {
			// Parents are drawn uniformly from the married lords, the leader included.
			HouseLordWorldState.HouseLordProfile parent = marriedLords.get(random.nextInt(marriedLords.size()));
			children.add(createChild(world, kingdomId, houseId, parent, children.size(), usedNames));
		}
	}

	private static HouseLineageWorldState.ChildProfile createChild(
		class_3218 world,
		String kingdomId,
		String houseId,
		HouseLordWorldState.HouseLordProfile parent,
		int childIndex,
		LinkedHashSet<String> usedNames
	) {
		// The id comes from the child's position in the list, so it stays unique within the house
		// only while children are appended and never removed or reordered.
		String id = "house_lineage_child:" + kingdomId + ":" + houseId + ":" + childIndex;
		class_2960 kingdomIdentifier = class_2960.method_12829(kingdomId);
		Kingdom kingdom = kingdomIdentifier == null ? null : GotKingdoms.get(kingdomIdentifier);
		String houseSurname = GotNpcMarriage.normalizeHouseSurname(
			GotNpcMarriage.resolveHouseName(world, houseId, kingdomId)
		);
		// usedNames is passed to the name helper, and the new name is added to it at once, so
		// later children in the same call see the name as taken.
		String displayName = GotCastleOwnerNames.createHouseLordName(kingdom, houseSurname, id, usedNames);
		usedNames.add(displayName);
		NpcAppearanceProfile appearance = NpcAppearanceProfile.generate(kingdomIdentifier, id);
		long currentDay = GotDynastyNpcs.currentTrackedDay(world);
		// Age is 1 to 9 days from the id hash: floorMod keeps a negative hash in 0..8 before the 1
		// is added. The birth day is then clamped at 0.
		long ageDays = 1L + Math.floorMod(id.hashCode(), 9);
		// The UUID uses the same name-based formula as ChildProfile's constructor. The castle id
		// starts blank, so the child's location falls back to the parent's.
		return new HouseLineageWorldState.ChildProfile(
			id,
			UUID.nameUUIDFromBytes(("house_lineage_child:" + id).getBytes(StandardCharsets.UTF_8)),
			kingdomId,
			houseId,
			displayName,
			parent.id(),
			parent.displayName(),
			parent.spouseId(),
			parent.spouseDisplayName(),
			Math.max(0L, currentDay - ageDays),
			"",
			NpcAttributeProfile.generate(GotCharacterOptions.get(houseId), id),
			appearance
		);
	}

	/**
	 * Blank lord and child names are skipped, but a spouse name is added whenever the lord has a
	 * spouse.
	 */
	private static LinkedHashSet<String> collectUsedNames(
		List<HouseLordWorldState.HouseLordProfile> lords,
		List<HouseLineageWorldState.ChildProfile> children
	) {
		LinkedHashSet<String> usedNames = new LinkedHashSet<>();
		for (HouseLordWorldState.HouseLordProfile lord : lords) {
			if (!lord.displayName().isBlank()) {
				usedNames.add(lord.displayName());
			}
			if (lord.hasSpouse()) {
				usedNames.add(lord.spouseDisplayName());
			}
		}
		for (HouseLineageWorldState.ChildProfile child : children) {
			if (!child.displayName().isBlank()) {
				usedNames.add(child.displayName());
			}
		}
		return usedNames;
	}

	/**
	 * Joins both parent names with " / ", or returns whichever one is set; when both are blank the
	 * result is an empty string.
	 */
	private static String parentLine(HouseLineageWorldState.ChildProfile child) {
		if (child == null) {
			return "";
		}
		if (child.parentName().isBlank()) {
			return child.otherParentName();
		}
		if (child.otherParentName().isBlank()) {
			return child.parentName();
		}
		return child.parentName() + " / " + child.otherParentName();
	}

	private static String childLocationName(class_3218 world, HouseLineageWorldState.ChildProfile child) {
		if (child == null) {
			return "";
		}
		// A set castle id names the location directly; otherwise the location is looked up from
		// the house and the parent's display name.
		if (!child.castleId().isBlank()) {
			return GotCastles.resolveCastleLocationName(world, child.castleId());
		}
		return GotCastles.resolveHouseLordLocationName(world, child.kingdomId(), child.houseId(), child.parentName());
	}

	/**
	 * Lays the points out in SkillAttributeType.ALL order, with 0 for any skill missing from the
	 * map, so the array lines up with defaultSkillMaxPoints.
	 */
	private static int[] skillPoints(Map<SkillAttributeType, Integer> skillPoints) {
		int[] values = new int[SkillAttributeType.ALL.size()];
		for (int index = 0; index < SkillAttributeType.ALL.size(); ++index) {
			values[index] = skillPoints.getOrDefault(SkillAttributeType.ALL.get(index), 0);
		}
		return values;
	}

	private static int[] defaultSkillMaxPoints() {
		int[] values = new int[SkillAttributeType.ALL.size()];
		for (int index = 0; index < values.length; ++index) {
			values[index] = 100;
		}
		return values;
	}
}
