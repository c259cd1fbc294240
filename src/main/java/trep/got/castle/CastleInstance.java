/*
 * Holds the saved state of one castle or player settlement: placement data fixed at construction,
 * ownership strings, member and subtype sets, raid and day counters, a settlement tier and level,
 * settler, profile and claim lists, and an item storage of rows times 9 slots. toNbt writes all of
 * it to a class_2487 under string keys, and fromNbt rebuilds an instance from such a tag, keeping
 * declared defaults or fallbacks where keys are absent. Storage is first sized from the castle
 * tier; for the definition id "player_claim", setSettlementTier resizes it to the settlement
 * tier's rows and keeps items in slots that still fit. The member, subtype, settler, profile and
 * claim getters return copies or read-only views, so changes go through the add, remove and set
 * methods, while getStorageItems hands out the live slot list.
 */
package trep.got.castle;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_2960;
import net.minecraft.class_7225;

public final class CastleInstance {
	private final String id;
	private final String definitionId;
	private final CastleTier tier;
	private final class_2960 templateId;
	private final class_2338 origin;
	private final class_2338 bannerPos;
	private final int footprintChunks;
	/**
	 * The only placement value that can change after construction; setClaimRadiusChunks raises
	 * negatives to 0, while the constructor stores the value it is given.
	 */
	private int claimRadiusChunks;
	private final int areaRadiusBlocks;
	private final boolean naturalClaim;
	private final CastleTitle title;
	private final class_2960 lootTableId;
	private UUID ownerPlayerUuid;
	private String ownerKingdomId;
	private String ownerHouseId;
	private String ownerReligionId;
	private String lordName;
	/**
	 * Insertion order is kept, so toNbt writes members in the order they were added and fromNbt
	 * restores that order; adding a UUID already present changes nothing.
	 */
	private final Set<UUID> memberUuids = new LinkedHashSet<>();
	/**
	 * Same ordering and duplicate rules as the member set, applied to subtypes.
	 */
	private final Set<CastleSubtype> subtypes = new LinkedHashSet<>();
	/**
	 * Starts as rows times 9 slots filled with class_1799.field_8037, and is reassigned only by
	 * resizeStorage.
	 */
	private class_2371<class_1799> storageItems;
	private CastleRaidState raidState = CastleRaidState.PEACE;
	private long raidEndsAtTick = 0L;
	/**
	 * Both start at -1 and stay there when fromNbt finds no key;
	 * setLastObservedPopulationTimeOfDay never stores less than -1.
	 */
	private long lastPopulationRefreshDay = -1L;
	private long lastObservedPopulationTimeOfDay = -1L;
	private PlayerSettlementTier settlementTier = PlayerSettlementTier.PLAYER_SETTLEMENT;
	/**
	 * Kept within 1 to 5 by setSettlementLevel.
	 */
	private int settlementLevel = 1;
	private long createdDay = -1L;
	private long lastSettlerOfferDay = -1L;
	private long lastSettlerProductionDay = -1L;
	/**
	 * Ordered lists that allow duplicates, since the add methods reject only null.
	 */
	private final java.util.List<SettlerProfile> settlers = new java.util.ArrayList<>();
	private final java.util.List<CastleNpcProfile> castleNpcProfiles = new java.util.ArrayList<>();
	private final java.util.List<CityStructureClaim> cityStructureClaims = new java.util.ArrayList<>();
	private final java.util.List<WallGateClaim> wallGateClaims = new java.util.ArrayList<>();

	public CastleInstance(String id, String definitionId, CastleTier tier, class_2960 templateId, class_2338 origin, class_2338 bannerPos, int footprintChunks, int claimRadiusChunks, int areaRadiusBlocks, boolean naturalClaim, CastleTitle title, class_2960 lootTableId) {
		this.id = id;
		this.definitionId = definitionId;
		this.tier = tier;
		this.templateId = templateId;
		this.origin = origin.method_10062();
		this.bannerPos = bannerPos.method_10062();
		this.footprintChunks = footprintChunks;
		this.claimRadiusChunks = claimRadiusChunks;
		this.areaRadiusBlocks = areaRadiusBlocks;
		this.naturalClaim = naturalClaim;
		this.title = title;
		this.lootTableId = lootTableId;
		// For example a tier with 3 storage rows gets 27 slots. This uses the castle tier even for
		// "player_claim", so a settlement's storage matches its own rows only after
		// setSettlementTier runs.
		this.storageItems = class_2371.method_10213(tier.getStorageRows() * 9, class_1799.field_8037);
	}

	public String getId() {
		return this.id;
	}

	public String getDefinitionId() {
		return this.definitionId;
	}

	public CastleTier getTier() {
		return this.tier;
	}

	public class_2960 getTemplateId() {
		return this.templateId;
	}

	public class_2338 getOrigin() {
		return this.origin;
	}

	public class_2338 getBannerPos() {
		return this.bannerPos;
	}

	public int getFootprintChunks() {
		return this.footprintChunks;
	}

	public int getClaimRadiusChunks() {
		return this.claimRadiusChunks;
	}

	public void setClaimRadiusChunks(int claimRadiusChunks) {
		// Negative radii are stored as 0, for example -2 becomes 0.
		this.claimRadiusChunks = Math.max(0, claimRadiusChunks);
	}

	public int getAreaRadiusBlocks() {
		return this.areaRadiusBlocks;
	}

	public boolean isNaturalClaim() {
		return this.naturalClaim;
	}

	public CastleTitle getTitle() {
		return this.title;
	}

	public class_2960 getLootTableId() {
		return this.lootTableId;
	}

	public UUID getOwnerPlayerUuid() {
		return this.ownerPlayerUuid;
	}

	public void setOwnerPlayerUuid(UUID ownerPlayerUuid) {
		this.ownerPlayerUuid = ownerPlayerUuid;
	}

	public String getOwnerKingdomId() {
		// The field stays null until a setter runs, and this getter and the setter both turn null
		// into "", so callers never receive null; the house, religion and lord name accessors
		// below follow the same rule.
		return this.ownerKingdomId == null ? "" : this.ownerKingdomId;
	}

	public void setOwnerKingdomId(String ownerKingdomId) {
		this.ownerKingdomId = ownerKingdomId == null ? "" : ownerKingdomId;
	}

	public String getOwnerHouseId() {
		return this.ownerHouseId == null ? "" : this.ownerHouseId;
	}

	public void setOwnerHouseId(String ownerHouseId) {
		this.ownerHouseId = ownerHouseId == null ? "" : ownerHouseId;
	}

	public String getOwnerReligionId() {
		return this.ownerReligionId == null ? "" : this.ownerReligionId;
	}

	public void setOwnerReligionId(String ownerReligionId) {
		this.ownerReligionId = ownerReligionId == null ? "" : ownerReligionId;
	}

	public String getLordName() {
		return this.lordName == null ? "" : this.lordName;
	}

	public void setLordName(String lordName) {
		this.lordName = lordName == null ? "" : lordName;
	}

	public Set<UUID> getMemberUuids() {
		// A snapshot copy: later additions or removals do not show in the returned set, and the
		// copy itself cannot be edited.
		return Set.copyOf(this.memberUuids);
	}

	public void addMember(UUID playerUuid) {
		if (playerUuid != null) {
			this.memberUuids.add(playerUuid);
		}
	}

	public void removeMember(UUID playerUuid) {
		this.memberUuids.remove(playerUuid);
	}

	public Set<CastleSubtype> getSubtypes() {
		// A read-only view that does reflect later addSubtype calls, unlike the copies returned by
		// the other collection getters.
		return Collections.unmodifiableSet(this.subtypes);
	}

	public boolean hasSubtype(CastleSubtype subtype) {
		// A null subtype answers false without touching the set.
		return subtype != null && this.subtypes.contains(subtype);
	}

	public void addSubtype(CastleSubtype subtype) {
		if (subtype != null) {
			this.subtypes.add(subtype);
		}
	}

	public CastleRaidState getRaidState() {
		return this.raidState;
	}

	public void setRaidState(CastleRaidState raidState) {
		// Null falls back to PEACE, so toNbt can always write raidState.name().
		this.raidState = raidState == null ? CastleRaidState.PEACE : raidState;
	}

	public long getRaidEndsAtTick() {
		return this.raidEndsAtTick;
	}

	public void setRaidEndsAtTick(long raidEndsAtTick) {
		this.raidEndsAtTick = raidEndsAtTick;
	}

	public long getLastPopulationRefreshDay() {
		return this.lastPopulationRefreshDay;
	}

	public void setLastPopulationRefreshDay(long lastPopulationRefreshDay) {
		this.lastPopulationRefreshDay = lastPopulationRefreshDay;
	}

	public long getLastObservedPopulationTimeOfDay() {
		return this.lastObservedPopulationTimeOfDay;
	}

	public void setLastObservedPopulationTimeOfDay(long lastObservedPopulationTimeOfDay) {
		// Values below -1 are raised to -1, for example -5 becomes -1.
		this.lastObservedPopulationTimeOfDay = Math.max(-1L, lastObservedPopulationTimeOfDay);
	}

	public int getStorageRows() {
		// Only "player_claim" castles take their rows from the settlement tier; every other castle
		// uses its castle tier's rows whatever settlementTier holds.
		return this.isPlayerSettlement() ? settlementStorageRows(this.settlementTier) : this.tier.getStorageRows();
	}

	public PlayerSettlementTier getSettlementTier() {
		return this.settlementTier;
	}

	public void setSettlementTier(PlayerSettlementTier settlementTier) {
		// Null falls back to PLAYER_SETTLEMENT.
		this.settlementTier = settlementTier == null ? PlayerSettlementTier.PLAYER_SETTLEMENT : settlementTier;
		// For "player_claim" this resizes storage to the new tier's rows, for example LORDSHIP
		// gives 3 rows and 27 slots; for other castles getStorageRows returns the castle tier's
		// rows, which equal the current slot count, so resizeStorage returns without change.
		this.resizeStorage(this.getStorageRows() * 9);
	}

	public int getSettlementLevel() {
		return this.settlementLevel;
	}

	public void setSettlementLevel(int settlementLevel) {
		// Clamped into 1 to 5, for example 0 becomes 1 and 9 becomes 5.
		this.settlementLevel = Math.max(1, Math.min(5, settlementLevel));
	}

	public long getCreatedDay() {
		return this.createdDay;
	}

	public void setCreatedDay(long createdDay) {
		this.createdDay = createdDay;
	}

	public long getLastSettlerOfferDay() {
		return this.lastSettlerOfferDay;
	}

	public void setLastSettlerOfferDay(long lastSettlerOfferDay) {
		this.lastSettlerOfferDay = lastSettlerOfferDay;
	}

	public long getLastSettlerProductionDay() {
		return this.lastSettlerProductionDay;
	}

	public void setLastSettlerProductionDay(long lastSettlerProductionDay) {
		this.lastSettlerProductionDay = lastSettlerProductionDay;
	}

	public java.util.List<SettlerProfile> getSettlers() {
		// Returns a copy, so edits must go through setSettlers, addSettler or removeSettler.
		return java.util.List.copyOf(this.settlers);
	}

	public void setSettlers(java.util.List<SettlerProfile> settlers) {
		// Replaces the whole list; a null argument leaves it empty.
		this.settlers.clear();
		if (settlers != null) {
			this.settlers.addAll(settlers);
		}
	}

	public void addSettler(SettlerProfile settler) {
		if (settler != null) {
			this.settlers.add(settler);
		}
	}

	public void removeSettler(String settlerId) {
		// Removes every settler whose id equals settlerId, not only the first; with no match the
		// list is unchanged.
		this.settlers.removeIf((settler) -> settler.id().equals(settlerId));
	}

	public java.util.List<CastleNpcProfile> getCastleNpcProfiles() {
		return java.util.List.copyOf(this.castleNpcProfiles);
	}

	public void setCastleNpcProfiles(java.util.List<CastleNpcProfile> profiles) {
		this.castleNpcProfiles.clear();
		if (profiles != null) {
			this.castleNpcProfiles.addAll(profiles);
		}
	}

	public void addCastleNpcProfile(CastleNpcProfile profile) {
		if (profile != null) {
			this.castleNpcProfiles.add(profile);
		}
	}

	public java.util.List<CityStructureClaim> getCityStructureClaims() {
		return java.util.List.copyOf(this.cityStructureClaims);
	}

	public void setCityStructureClaims(java.util.List<CityStructureClaim> claims) {
		this.cityStructureClaims.clear();
		if (claims != null) {
			this.cityStructureClaims.addAll(claims);
		}
	}

	public void addCityStructureClaim(CityStructureClaim claim) {
		if (claim != null) {
			this.cityStructureClaims.add(claim);
		}
	}

	public java.util.List<WallGateClaim> getWallGateClaims() {
		return java.util.List.copyOf(this.wallGateClaims);
	}

	public void setWallGateClaims(java.util.List<WallGateClaim> claims) {
		this.wallGateClaims.clear();
		if (claims != null) {
			this.wallGateClaims.addAll(claims);
		}
	}

	public void addWallGateClaim(WallGateClaim claim) {
		if (claim != null) {
			this.wallGateClaims.add(claim);
		}
	}

	public int getStorageSize() {
		// Reflects the current list, so after a settlement tier change it can differ from the size
		// set at construction.
		return this.storageItems.size();
	}

	public class_2371<class_1799> getStorageItems() {
		// The live list is returned, so callers can edit slots in place. Its size is fixed, and
		// only resizeStorage replaces it with a list of another size.
		return this.storageItems;
	}

	private boolean isPlayerSettlement() {
		// Only this exact definition id counts as a player settlement, and it decides where the
		// storage rows come from.
		return "player_claim".equals(this.definitionId);
	}

	private static int settlementStorageRows(PlayerSettlementTier tier) {
		// Null is read as PLAYER_SETTLEMENT; the four tiers map to 1 to 4 rows, that is 9 to 36
		// slots.
		return switch (tier == null ? PlayerSettlementTier.PLAYER_SETTLEMENT : tier) {
			case PLAYER_SETTLEMENT -> 1;
			case SETTLEMENT -> 2;
			case LORDSHIP -> 3;
			case CAPITAL -> 4;
		};
	}

	private void resizeStorage(int newSize) {
		// A non-positive or unchanged size keeps the current list and its items untouched.
		if (newSize <= 0 || newSize == this.storageItems.size()) {
			return;
		}

		class_2371<class_1799> resized = class_2371.method_10213(newSize, class_1799.field_8037);
		// Copies slot by slot up to the smaller size: growing keeps every item and pads with empty
		// stacks, shrinking drops items past the new end, for example 36 to 18 slots loses slots
		// 18 to 35.
		for (int slot = 0; slot < Math.min(this.storageItems.size(), resized.size()); slot++) {
			resized.set(slot, this.storageItems.get(slot));
		}

		// The list has a fixed size, so it is replaced by the resized one. Callers must fetch it
		// again from getStorageItems after a tier change.
		this.storageItems = resized;
	}

	/**
	 * Writes every field under a fixed key, passing registries on to encode item stacks; null
	 * owner strings are written as "" so each string key is present.
	 */
	public class_2487 toNbt(class_7225.class_7874 registries) {
		class_2487 nbt = new class_2487();
		nbt.method_10582("id", this.id);
		nbt.method_10582("definition_id", this.definitionId);
		nbt.method_10582("tier", this.tier.getId());
		nbt.method_10582("template_id", this.templateId.toString());
		nbt.method_10544("origin", this.origin.method_10063());
		nbt.method_10544("banner_pos", this.bannerPos.method_10063());
		nbt.method_10569("footprint_chunks", this.footprintChunks);
		nbt.method_10569("claim_radius_chunks", this.claimRadiusChunks);
		nbt.method_10569("area_radius_blocks", this.areaRadiusBlocks);
		nbt.method_10556("natural_claim", this.naturalClaim);
		nbt.method_10566("title", this.title.toNbt());
		nbt.method_10582("loot_table_id", this.lootTableId.toString());

		// The owner UUID key is written only when an owner is set, and fromNbt checks for the key
		// before reading it.
		if (this.ownerPlayerUuid != null) {
			nbt.method_25927("owner_player_uuid", this.ownerPlayerUuid);
		}
		nbt.method_10582("owner_kingdom_id", this.ownerKingdomId == null ? "" : this.ownerKingdomId);
		nbt.method_10582("owner_house_id", this.ownerHouseId == null ? "" : this.ownerHouseId);
		nbt.method_10582("owner_religion_id", this.ownerReligionId == null ? "" : this.ownerReligionId);
		nbt.method_10582("lord_name", this.lordName == null ? "" : this.lordName);

		class_2499 members = new class_2499();
		for (UUID memberUuid : this.memberUuids) {
			// Members are stored as UUID strings, which fromNbt parses back with UUID.fromString.
			members.add(class_2519.method_23256(memberUuid.toString()));
		}
		nbt.method_10566("member_uuids", members);

		class_2499 subtypes = new class_2499();
		for (CastleSubtype subtype : this.subtypes) {
			subtypes.add(class_2519.method_23256(subtype.getId()));
		}
		nbt.method_10566("subtypes", subtypes);

		nbt.method_10582("raid_state", this.raidState.name());
		nbt.method_10544("raid_ends_at_tick", this.raidEndsAtTick);
		nbt.method_10544("last_population_refresh_day", this.lastPopulationRefreshDay);
		nbt.method_10544("last_observed_population_time_of_day", this.lastObservedPopulationTimeOfDay);
		// settlementTier is never null here because its setter replaces null with
		// PLAYER_SETTLEMENT.
		nbt.method_10582("settlement_tier_id", this.settlementTier.getId());
		nbt.method_10569("settlement_level", this.settlementLevel);
		nbt.method_10544("created_day", this.createdDay);
		nbt.method_10544("last_settler_offer_day", this.lastSettlerOfferDay);
		nbt.method_10544("last_settler_production_day", this.lastSettlerProductionDay);

		class_2499 settlersList = new class_2499();
		for (SettlerProfile settler : this.settlers) {
			settlersList.add(settler.toNbt());
		}
		nbt.method_10566("settlers", settlersList);

		class_2499 castleNpcList = new class_2499();
		for (CastleNpcProfile profile : this.castleNpcProfiles) {
			castleNpcList.add(profile.toNbt());
		}
		nbt.method_10566("castle_npcs", castleNpcList);

		class_2499 cityStructureList = new class_2499();
		for (CityStructureClaim claim : this.cityStructureClaims) {
			cityStructureList.add(claim.toNbt());
		}
		nbt.method_10566("city_structures", cityStructureList);

		class_2499 wallGateList = new class_2499();
		for (WallGateClaim claim : this.wallGateClaims) {
			wallGateList.add(claim.toNbt());
		}
		nbt.method_10566("wall_gates", wallGateList);

		class_2499 items = new class_2499();
		for (int slot = 0; slot < this.storageItems.size(); slot++) {
			class_1799 stack = this.storageItems.get(slot);
			// Empty slots are skipped, so the list holds only filled slots.
			if (stack.method_7960()) {
				continue;
			}

			class_2520 encoded = stack.method_57358(registries);
			// Each stack tag gets a "slot" key holding its index so fromNbt can return it to the
			// same slot; an encoding that is not a class_2487 is left out.
			if (encoded instanceof class_2487 stackNbt) {
				stackNbt.method_10569("slot", slot);
				items.add(stackNbt);
			}
		}
		nbt.method_10566("storage_items", items);
		return nbt;
	}

	/**
	 * Rebuilds an instance from a tag written by toNbt; fields after the constructor go through
	 * the setters, so their null handling and clamping also apply on load.
	 */
	public static CastleInstance fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
		// A tag without banner_pos uses origin for the banner position, and one without
		// claim_radius_chunks gets a radius of 4.
		CastleInstance instance = new CastleInstance(
			nbt.method_10558("id"),
			nbt.method_10558("definition_id"),
			CastleTier.byId(nbt.method_10558("tier")),
			class_2960.method_60654(nbt.method_10558("template_id")),
			class_2338.method_10092(nbt.method_10537("origin")),
			nbt.method_10545("banner_pos")
				? class_2338.method_10092(nbt.method_10537("banner_pos"))
				: class_2338.method_10092(nbt.method_10537("origin")),
			nbt.method_10550("footprint_chunks"),
			nbt.method_10545("claim_radius_chunks") ? nbt.method_10550("claim_radius_chunks") : 4,
			nbt.method_10550("area_radius_blocks"),
			nbt.method_10577("natural_claim"),
			CastleTitle.fromNbt(nbt.method_10562("title")),
			class_2960.method_60654(nbt.method_10558("loot_table_id"))
		);

		if (nbt.method_25928("owner_player_uuid")) {
			instance.setOwnerPlayerUuid(nbt.method_25926("owner_player_uuid"));
		}
		instance.setOwnerKingdomId(nbt.method_10558("owner_kingdom_id"));
		instance.setOwnerHouseId(nbt.method_10558("owner_house_id"));
		instance.setOwnerReligionId(nbt.method_10558("owner_religion_id"));
		instance.setLordName(nbt.method_10558("lord_name"));

		class_2499 members = nbt.method_10554("member_uuids", 8);
		for (int index = 0; index < members.size(); index++) {
			// An entry that is not a valid UUID string makes UUID.fromString throw
			// IllegalArgumentException, which ends the whole load.
			instance.addMember(UUID.fromString(members.method_10608(index)));
		}

		class_2499 subtypes = nbt.method_10554("subtypes", 8);
		for (int index = 0; index < subtypes.size(); index++) {
			CastleSubtype subtype = CastleSubtype.byId(subtypes.method_10608(index));
			// Subtype ids that byId does not resolve are skipped rather than stored.
			if (subtype != null) {
				instance.addSubtype(subtype);
			}
		}

		instance.setRaidState(CastleRaidState.byId(nbt.method_10558("raid_state")));
		instance.setRaidEndsAtTick(nbt.method_10537("raid_ends_at_tick"));
		// Each key from here on is optional; when it is absent the field keeps the default from
		// its declaration.
		if (nbt.method_10545("last_population_refresh_day")) {
			instance.setLastPopulationRefreshDay(nbt.method_10537("last_population_refresh_day"));
		}
		if (nbt.method_10545("last_observed_population_time_of_day")) {
			instance.setLastObservedPopulationTimeOfDay(nbt.method_10537("last_observed_population_time_of_day"));
		}
		// This must run before storage items are read, so a "player_claim" storage already has its
		// settlement-tier size when slots are filled; otherwise items in higher slots would fall
		// outside the range check below.
		if (nbt.method_10545("settlement_tier_id")) {
			instance.setSettlementTier(PlayerSettlementTier.byId(nbt.method_10558("settlement_tier_id")));
		}
		if (nbt.method_10545("settlement_level")) {
			instance.setSettlementLevel(nbt.method_10550("settlement_level"));
		}
		if (nbt.method_10545("created_day")) {
			instance.setCreatedDay(nbt.method_10537("created_day"));
		}
		if (nbt.method_10545("last_settler_offer_day")) {
			instance.setLastSettlerOfferDay(nbt.method_10537("last_settler_offer_day"));
		}
		if (nbt.method_10545("last_settler_production_day")) {
			instance.setLastSettlerProductionDay(nbt.method_10537("last_settler_production_day"));
		}
		class_2499 settlersList = nbt.method_10554("settlers", 10);
		for (int index = 0; index < settlersList.size(); index++) {
			// addSettler ignores any null result, and the same holds for the profile and claim
			// lists below.
			instance.addSettler(SettlerProfile.fromNbt(settlersList.method_10602(index)));
		}
		class_2499 castleNpcList = nbt.method_10554("castle_npcs", 10);
		for (int index = 0; index < castleNpcList.size(); index++) {
			instance.addCastleNpcProfile(CastleNpcProfile.fromNbt(castleNpcList.method_10602(index)));
		}
		class_2499 cityStructureList = nbt.method_10554("city_structures", 10);
		for (int index = 0; index < cityStructureList.size(); index++) {
			instance.addCityStructureClaim(CityStructureClaim.fromNbt(cityStructureList.method_10602(index)));
		}
		class_2499 wallGateList = nbt.method_10554("wall_gates", 10);
		for (int index = 0; index < wallGateList.size(); index++) {
			instance.addWallGateClaim(WallGateClaim.fromNbt(wallGateList.method_10602(index)));
		}

		class_2499 items = nbt.method_10554("storage_items", 10);
		for (int index = 0; index < items.size(); index++) {
			class_2487 stackNbt = items.method_10602(index);
			int slot = stackNbt.method_10550("slot");
			// Slots outside the current storage size are dropped, for example slot 30 in a 27-slot
			// storage is ignored.
			if (slot >= 0 && slot < instance.storageItems.size()) {
				instance.storageItems.set(slot, class_1799.method_57359(registries, stackNbt));
			}
		}

		return instance;
	}
}
