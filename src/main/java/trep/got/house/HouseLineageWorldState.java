/*
 * Stores one lineage profile per house in world-saved data, keyed by the combined kingdom and
 * house key from HouseLordWorldState. get returns the shared instance under STATE_ID, and
 * getLineage and getAllLineages read from it. putLineage replaces a house's profile, bumps
 * revision and calls method_80 only when the new profile differs. method_75 writes each profile
 * under "lineages", and fromNbt rebuilds the map, skipping entries without kingdom or house ids.
 * The three records turn null fields into blanks or EMPTY in their constructors, so reads and
 * equality checks need no null handling.
 */
package trep.got.house;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

import trep.got.castle.HouseLordWorldState;
import trep.got.character.NpcAppearanceProfile;
import trep.got.character.NpcAttributeProfile;

public final class HouseLineageWorldState extends class_18 {
	public static final String STATE_ID = "gotmod.house_lineages";
	/**
	 * Pairs the empty constructor, used for a fresh state, with fromNbt, used for loading saved
	 * data.
	 */
	private static final class_18.class_8645<HouseLineageWorldState> TYPE = new class_18.class_8645<>(
		HouseLineageWorldState::new,
		HouseLineageWorldState::fromNbt,
		class_4284.field_45077
	);

	/**
	 * Insertion order is kept, so getAllLineages, id scans and saves all visit houses in the order
	 * they were first stored; replacing an existing key keeps its place.
	 */
	private final Map<String, HouseLineageProfile> lineagesByHouseKey = new LinkedHashMap<>();
	/**
	 * Counts accepted changes in memory only: method_75 does not write it, and it starts at 0
	 * after loading.
	 */
	private long revision;

	public static HouseLineageWorldState get(class_3218 world) {
		return world.method_17983().method_17924(TYPE, STATE_ID);
	}

	public HouseLineageProfile getLineage(String kingdomId, String houseId) {
		String key = HouseLordWorldState.houseKey(kingdomId, houseId);
		// A blank key returns null without looking up the map.
		return key.isBlank() ? null : lineagesByHouseKey.get(key);
	}

	public List<HouseLineageProfile> getAllLineages() {
		// A snapshot copy, so later puts do not change the returned list.
		return List.copyOf(lineagesByHouseKey.values());
	}

	public long getRevision() {
		return revision;
	}

	public void putLineage(HouseLineageProfile lineage) {
		// Profiles without kingdom or house ids are ignored, including the empty one ensureLineage
		// returns for bad input.
		if (lineage == null || lineage.kingdomId().isBlank() || lineage.houseId().isBlank()) {
			return;
		}
		String key = HouseLordWorldState.houseKey(lineage.kingdomId(), lineage.houseId());
		// Equal profiles are skipped, so revision and method_80 only see real changes.
		if (lineage.equals(lineagesByHouseKey.get(key))) {
			return;
		}
		lineagesByHouseKey.put(key, lineage);
		++revision;
		method_80();
	}

	public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
		class_2499 lineageList = new class_2499();
		for (HouseLineageProfile lineage : lineagesByHouseKey.values()) {
			lineageList.add(lineage.toNbt());
		}
		nbt.method_10566("lineages", lineageList);
		return nbt;
	}

	private static HouseLineageWorldState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
		HouseLineageWorldState state = new HouseLineageWorldState();
		// Entries are added in saved order, which restores the map's insertion order.
		class_2499 lineageList = nbt.method_10554("lineages", 10);
		for (int index = 0; index < lineageList.size(); ++index) {
			HouseLineageProfile profile = HouseLineageProfile.fromNbt(lineageList.method_10602(index));
			if (profile == null || profile.kingdomId().isBlank() || profile.houseId().isBlank()) {
				continue;
			}
			state.lineagesByHouseKey.put(HouseLordWorldState.houseKey(profile.kingdomId(), profile.houseId()), profile);
		}
		return state;
	}

	public record HouseLineageProfile(
		String kingdomId,
		String houseId,
		String leaderLordId,
		List<LordHeritageProfile> lords,
		List<ChildProfile> children
	) {
		/**
		 * Nulls become blanks and both lists are copied into unmodifiable lists, so callers must
		 * copy before appending, and later edits to the input lists do not leak in.
		 */
		public HouseLineageProfile {
			kingdomId = kingdomId == null ? "" : kingdomId;
			houseId = houseId == null ? "" : houseId;
			leaderLordId = leaderLordId == null ? "" : leaderLordId;
			lords = lords == null ? List.of() : List.copyOf(lords);
			children = children == null ? List.of() : List.copyOf(children);
		}

		/**
		 * Linear search by id; a null, blank or unknown id gives null.
		 */
		public LordHeritageProfile lord(String lordId) {
			if (lordId == null || lordId.isBlank()) {
				return null;
			}
			for (LordHeritageProfile lord : lords) {
				if (lordId.equals(lord.lordId())) {
					return lord;
				}
			}
			return null;
		}

		/**
		 * Lords and children are nested as lists of their own compounds, in list order.
		 */
		private class_2487 toNbt() {
			class_2487 nbt = new class_2487();
			nbt.method_10582("kingdom_id", kingdomId);
			nbt.method_10582("house_id", houseId);
			nbt.method_10582("leader_lord_id", leaderLordId);
			class_2499 lordList = new class_2499();
			for (LordHeritageProfile lord : lords) {
				lordList.add(lord.toNbt());
			}
			nbt.method_10566("lords", lordList);
			class_2499 childList = new class_2499();
			for (ChildProfile child : children) {
				childList.add(child.toNbt());
			}
			nbt.method_10566("children", childList);
			return nbt;
		}

		/**
		 * An empty compound reads as null. Lords and children without ids are dropped one by one,
		 * so a single bad entry does not discard the whole house.
		 */
		private static HouseLineageProfile fromNbt(class_2487 nbt) {
			if (nbt == null || nbt.method_33133()) {
				return null;
			}
			List<LordHeritageProfile> lords = new ArrayList<>();
			class_2499 lordList = nbt.method_10554("lords", 10);
			for (int index = 0; index < lordList.size(); ++index) {
				LordHeritageProfile lord = LordHeritageProfile.fromNbt(lordList.method_10602(index));
				if (lord != null && !lord.lordId().isBlank()) {
					lords.add(lord);
				}
			}
			List<ChildProfile> children = new ArrayList<>();
			class_2499 childList = nbt.method_10554("children", 10);
			for (int index = 0; index < childList.size(); ++index) {
				ChildProfile child = ChildProfile.fromNbt(childList.method_10602(index));
				if (child != null && !child.id().isBlank()) {
					children.add(child);
				}
			}
			return new HouseLineageProfile(
				nbt.method_10558("kingdom_id"),
				nbt.method_10558("house_id"),
				nbt.method_10558("leader_lord_id"),
				lords,
				children
			);
		}
	}

	public record LordHeritageProfile(
		String lordId,
		String gender,
		String heritage,
		String relatedLordId,
		long bornDay,
		NpcAppearanceProfile appearance
	) {
		public LordHeritageProfile {
			lordId = lordId == null ? "" : lordId;
			// Gender goes through NpcAppearanceProfile's constructor, so stored and compared
			// genders use its normalised form rather than the raw string.
			gender = new NpcAppearanceProfile(gender, 1, 1, 0).gender();
			heritage = heritage == null ? "" : heritage;
			relatedLordId = relatedLordId == null ? "" : relatedLordId;
			appearance = appearance == null ? NpcAppearanceProfile.EMPTY : appearance;
		}

		private class_2487 toNbt() {
			class_2487 nbt = new class_2487();
			nbt.method_10582("lord_id", lordId);
			nbt.method_10582("gender", gender);
			nbt.method_10582("heritage", heritage);
			nbt.method_10582("related_lord_id", relatedLordId);
			nbt.method_10544("born_day", bornDay);
			nbt.method_10566("appearance", appearance.toNbt());
			return nbt;
		}

		private static LordHeritageProfile fromNbt(class_2487 nbt) {
			if (nbt == null || nbt.method_33133()) {
				return null;
			}
			// A missing appearance compound reads as EMPTY rather than failing.
			return new LordHeritageProfile(
				nbt.method_10558("lord_id"),
				nbt.method_10558("gender"),
				nbt.method_10558("heritage"),
				nbt.method_10558("related_lord_id"),
				nbt.method_10537("born_day"),
				nbt.method_10573("appearance", 10) ? NpcAppearanceProfile.fromNbt(nbt.method_10562("appearance")) : NpcAppearanceProfile.EMPTY
			);
		}
	}

	public record ChildProfile(
		String id,
		UUID uuid,
		String kingdomId,
		String houseId,
		String displayName,
		String parentLordId,
		String parentName,
		String otherParentId,
		String otherParentName,
		long bornDay,
		String castleId,
		NpcAttributeProfile attributes,
		NpcAppearanceProfile appearance
	) {
		public ChildProfile {
			id = id == null ? "" : id;
			kingdomId = kingdomId == null ? "" : kingdomId;
			houseId = houseId == null ? "" : houseId;
			displayName = displayName == null ? "" : displayName;
			parentLordId = parentLordId == null ? "" : parentLordId;
			parentName = parentName == null ? "" : parentName;
			otherParentId = otherParentId == null ? "" : otherParentId;
			otherParentName = otherParentName == null ? "" : otherParentName;
			castleId = castleId == null ? "" : castleId;
			// A missing uuid is rebuilt from the id with the same formula createChild uses, so a
			// child saved without one gets back the same UUID. This relies on id being defaulted
			// first, which the order of the lines above ensures.
			uuid = uuid == null ? UUID.nameUUIDFromBytes(("house_lineage_child:" + id).getBytes(StandardCharsets.UTF_8)) : uuid;
			attributes = attributes == null ? NpcAttributeProfile.EMPTY : attributes;
			appearance = appearance == null ? NpcAppearanceProfile.EMPTY : appearance;
		}

		private class_2487 toNbt() {
			class_2487 nbt = new class_2487();
			nbt.method_10582("id", id);
			// The uuid can always be written, because the constructor never leaves it null.
			nbt.method_25927("uuid", uuid);
			nbt.method_10582("kingdom_id", kingdomId);
			nbt.method_10582("house_id", houseId);
			nbt.method_10582("display_name", displayName);
			nbt.method_10582("parent_lord_id", parentLordId);
			nbt.method_10582("parent_name", parentName);
			nbt.method_10582("other_parent_id", otherParentId);
			nbt.method_10582("other_parent_name", otherParentName);
			nbt.method_10544("born_day", bornDay);
			nbt.method_10582("castle_id", castleId);
			nbt.method_10566("attributes", attributes.toNbt());
			nbt.method_10566("appearance", appearance.toNbt());
			return nbt;
		}

		private static ChildProfile fromNbt(class_2487 nbt) {
			if (nbt == null || nbt.method_33133()) {
				return null;
			}
			// A missing uuid is passed as null so the constructor derives it from the id; missing
			// attribute or appearance compounds read as EMPTY.
			return new ChildProfile(
				nbt.method_10558("id"),
				nbt.method_25928("uuid") ? nbt.method_25926("uuid") : null,
				nbt.method_10558("kingdom_id"),
				nbt.method_10558("house_id"),
				nbt.method_10558("display_name"),
				nbt.method_10558("parent_lord_id"),
				nbt.method_10558("parent_name"),
				nbt.method_10558("other_parent_id"),
				nbt.method_10558("other_parent_name"),
				nbt.method_10537("born_day"),
				nbt.method_10558("castle_id"),
				nbt.method_10573("attributes", 10) ? NpcAttributeProfile.fromNbt(nbt.method_10562("attributes")) : NpcAttributeProfile.EMPTY,
				nbt.method_10573("appearance", 10) ? NpcAppearanceProfile.fromNbt(nbt.method_10562("appearance")) : NpcAppearanceProfile.EMPTY
			);
		}
	}
}
