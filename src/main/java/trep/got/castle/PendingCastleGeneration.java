/*
 * Holds the saved, resumable state of one castle's staged generation. It keeps the castle's
 * identity (castle id, definition id, site index, anchor), the values chosen during planning,
 * counters and cursors for each pass, and lists of planned structures, chunk positions, placed
 * structures and wall gate claims. Setters turn null into fixed defaults and most ints below zero
 * into 0, so state built in code and state loaded from a tag keep the same ranges. toNbt writes
 * every field except verifiedRoadPlan under a fixed key. fromNbt builds through the constructor
 * and then passes each stored value through the matching setter, so a loaded object starts with no
 * verified road plan.
 */
package trep.got.castle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_3341;

import org.jetbrains.annotations.Nullable;

import trep.got.world.structure.castle.road.CastleRoadNetworkPlan;

public final class PendingCastleGeneration {
	/**
	 * Only these two road layout versions can ever be held: setRoadLayoutVersion maps every value
	 * other than CURRENT_ROAD_LAYOUT_VERSION to LEGACY_ROAD_LAYOUT_VERSION.
	 */
	public static final int LEGACY_ROAD_LAYOUT_VERSION = 1;
	public static final int CURRENT_ROAD_LAYOUT_VERSION = 2;

	/**
	 * The four identity fields are final and set only by the constructor; fromNbt reads them first
	 * so it can call that constructor.
	 */
	private final String castleId;
	private final String definitionId;
	private final int siteIndex;
	private final class_2338 anchor;

	/**
	 * These defaults are what a fresh object holds and what a loaded object keeps for any key that
	 * fromNbt reads only when present.
	 */
	private PendingCastleGenerationStage stage = PendingCastleGenerationStage.PLAN;
	private CastleTier tier = CastleTier.SETTLEMENT;
	private boolean dynamic;
	private String templateId = "";
	private class_2338 planOrigin = class_2338.field_10980;
	/**
	 * Unlike footprintBlocks and blendRadius, floorY is stored as given, so negative heights are
	 * kept.
	 */
	private int floorY;
	private int footprintBlocks;
	private int blendRadius;
	private class_2338 structureOrigin = class_2338.field_10980;
	private class_2382 structureSize = class_2382.field_11176;
	private class_2338 bannerPos = class_2338.field_10980;
	private String kingdomId = "";
	private String houseId = "";
	private String religionId = "";
	private String lordName = "";
	private @Nullable UUID ownerPlayerUuid;
	private final List<CastleSubtype> subtypes = new ArrayList<>();
	private boolean northSouthGates;

	private int nextStructureIndex;
	private int corePhase;
	private int coreCursor;
	private boolean worldgenShellPlaced;
	private boolean dynamicCoreUsesCastleKeep;
	private int dynamicCoreClearanceHeight;
	/**
	 * An empty array means no cached edge heights for that side; hasDynamicCoreEdgeHeightCache
	 * needs all four sides filled.
	 */
	private int[] dynamicCoreNorthEdgeHeights = new int[0];
	private int[] dynamicCoreSouthEdgeHeights = new int[0];
	private int[] dynamicCoreWestEdgeHeights = new int[0];
	private int[] dynamicCoreEastEdgeHeights = new int[0];
	private int nextStructureChunkCursor;
	/**
	 * Starts as legacy, so a tag saved without road_layout_version loads as version 1, because
	 * fromNbt skips the setter when the key is absent.
	 */
	private int roadLayoutVersion = LEGACY_ROAD_LAYOUT_VERSION;
	private String roadPlanFingerprint = "";
	private int infrastructurePhase;
	private int nextWallChunkCursor;
	private int nextNatureStructureCursor;
	private int nextRoadChunkCursor;
	private int nextRoadCellCursor;
	/**
	 * Never written by toNbt, and cleared by setRoadPlanFingerprint, so it must be set again after
	 * a load and after each fingerprint change.
	 */
	private transient @Nullable CastleRoadNetworkPlan verifiedRoadPlan;
	/**
	 * Long.MIN_VALUE stands for "no blocked log yet"; fromNbt keeps it unless
	 * last_blocked_log_tick is present.
	 */
	private long lastBlockedLogTick = Long.MIN_VALUE;

	private final List<PlannedStructureState> plannedStructures = new ArrayList<>();
	private final List<ChunkPosState> dynamicBuildingChunks = new ArrayList<>();
	private final List<ChunkPosState> structureCandidateChunks = new ArrayList<>();
	private final List<PlacedStructureState> placedStructures = new ArrayList<>();
	private final List<WallGateClaim> wallGateClaims = new ArrayList<>();

	/**
	 * Null strings become "" and a null anchor becomes field_10980, so the identity getters never
	 * return null.
	 */
	public PendingCastleGeneration(String castleId, String definitionId, int siteIndex, class_2338 anchor) {
		this.castleId = castleId == null ? "" : castleId;
		this.definitionId = definitionId == null ? "" : definitionId;
		this.siteIndex = siteIndex;
		// A non-null anchor is stored through method_10062, the same as planOrigin,
		// structureOrigin and bannerPos in their setters.
		this.anchor = anchor == null ? class_2338.field_10980 : anchor.method_10062();
	}

	public String castleId() {
		return this.castleId;
	}

	public String definitionId() {
		return this.definitionId;
	}

	public int siteIndex() {
		return this.siteIndex;
	}

	public class_2338 anchor() {
		return this.anchor;
	}

	public PendingCastleGenerationStage stage() {
		return this.stage;
	}

	public void setStage(PendingCastleGenerationStage stage) {
		// A null stage resets to PLAN rather than being stored.
		this.stage = stage == null ? PendingCastleGenerationStage.PLAN : stage;
	}

	public CastleTier tier() {
		return this.tier;
	}

	public void setTier(CastleTier tier) {
		// A null tier becomes SETTLEMENT, which also covers fromNbt when CastleTier.byId yields
		// null.
		this.tier = tier == null ? CastleTier.SETTLEMENT : tier;
	}

	public boolean dynamic() {
		return this.dynamic;
	}

	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}

	public String templateId() {
		return this.templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId == null ? "" : templateId;
	}

	public class_2338 planOrigin() {
		return this.planOrigin;
	}

	public void setPlanOrigin(class_2338 planOrigin) {
		this.planOrigin = planOrigin == null ? class_2338.field_10980 : planOrigin.method_10062();
	}

	public int floorY() {
		return this.floorY;
	}

	public void setFloorY(int floorY) {
		this.floorY = floorY;
	}

	public int footprintBlocks() {
		return this.footprintBlocks;
	}

	public void setFootprintBlocks(int footprintBlocks) {
		// Clamped at zero: setFootprintBlocks(-12) stores 0 and setFootprintBlocks(40) stores 40;
		// the cursor and phase setters below clamp the same way.
		this.footprintBlocks = Math.max(0, footprintBlocks);
	}

	public int blendRadius() {
		return this.blendRadius;
	}

	public void setBlendRadius(int blendRadius) {
		this.blendRadius = Math.max(0, blendRadius);
	}

	public class_2338 structureOrigin() {
		return this.structureOrigin;
	}

	public void setStructureOrigin(class_2338 structureOrigin) {
		this.structureOrigin = structureOrigin == null ? class_2338.field_10980 : structureOrigin.method_10062();
	}

	public class_2382 structureSize() {
		return this.structureSize;
	}

	public void setStructureSize(class_2382 structureSize) {
		// Only a null check is applied here; the size is not passed through method_10062 the way
		// the position setters are.
		this.structureSize = structureSize == null ? class_2382.field_11176 : structureSize;
	}

	public class_2338 bannerPos() {
		return this.bannerPos;
	}

	public void setBannerPos(class_2338 bannerPos) {
		this.bannerPos = bannerPos == null ? class_2338.field_10980 : bannerPos.method_10062();
	}

	public String kingdomId() {
		return this.kingdomId;
	}

	public void setKingdomId(String kingdomId) {
		this.kingdomId = kingdomId == null ? "" : kingdomId;
	}

	public String houseId() {
		return this.houseId;
	}

	public void setHouseId(String houseId) {
		this.houseId = houseId == null ? "" : houseId;
	}

	public String religionId() {
		return this.religionId;
	}

	public void setReligionId(String religionId) {
		this.religionId = religionId == null ? "" : religionId;
	}

	public String lordName() {
		return this.lordName;
	}

	public void setLordName(String lordName) {
		this.lordName = lordName == null ? "" : lordName;
	}

	public @Nullable UUID ownerPlayerUuid() {
		return this.ownerPlayerUuid;
	}

	public void setOwnerPlayerUuid(@Nullable UUID ownerPlayerUuid) {
		this.ownerPlayerUuid = ownerPlayerUuid;
	}

	public List<CastleSubtype> subtypes() {
		// Returns an unmodifiable snapshot, so callers must use setSubtypes to change the stored
		// list.
		return List.copyOf(this.subtypes);
	}

	public void setSubtypes(List<CastleSubtype> subtypes) {
		// Replaces the whole list, so passing null or an empty list clears every subtype.
		this.subtypes.clear();
		if (subtypes != null) {
			// Null entries are dropped here, so toNbt can call getId on each stored subtype.
			this.subtypes.addAll(subtypes.stream().filter(subtype -> subtype != null).toList());
		}
	}

	public boolean northSouthGates() {
		return this.northSouthGates;
	}

	public void setNorthSouthGates(boolean northSouthGates) {
		this.northSouthGates = northSouthGates;
	}

	public int nextStructureIndex() {
		return this.nextStructureIndex;
	}

	public void setNextStructureIndex(int nextStructureIndex) {
		this.nextStructureIndex = Math.max(0, nextStructureIndex);
	}

	public int corePhase() {
		return this.corePhase;
	}

	public void setCorePhase(int corePhase) {
		this.corePhase = Math.max(0, corePhase);
	}

	public int coreCursor() {
		return this.coreCursor;
	}

	public void setCoreCursor(int coreCursor) {
		this.coreCursor = Math.max(0, coreCursor);
	}

	public boolean worldgenShellPlaced() {
		return this.worldgenShellPlaced;
	}

	public void setWorldgenShellPlaced(boolean worldgenShellPlaced) {
		this.worldgenShellPlaced = worldgenShellPlaced;
	}

	public boolean dynamicCoreUsesCastleKeep() {
		return this.dynamicCoreUsesCastleKeep;
	}

	public void setDynamicCoreUsesCastleKeep(boolean dynamicCoreUsesCastleKeep) {
		this.dynamicCoreUsesCastleKeep = dynamicCoreUsesCastleKeep;
	}

	public int dynamicCoreClearanceHeight() {
		return this.dynamicCoreClearanceHeight;
	}

	public void setDynamicCoreClearanceHeight(int dynamicCoreClearanceHeight) {
		this.dynamicCoreClearanceHeight = Math.max(0, dynamicCoreClearanceHeight);
	}

	/**
	 * Returns the stored array itself rather than a copy, so writes to the result change this
	 * object's cached heights; the other three edge getters do the same.
	 */
	public int[] dynamicCoreNorthEdgeHeights() {
		return this.dynamicCoreNorthEdgeHeights;
	}

	public void setDynamicCoreNorthEdgeHeights(int[] dynamicCoreNorthEdgeHeights) {
		// The input is cloned, so later changes to the caller's array do not reach the cache; null
		// becomes an empty array, which counts as no cache for this side.
		this.dynamicCoreNorthEdgeHeights = dynamicCoreNorthEdgeHeights == null ? new int[0] : dynamicCoreNorthEdgeHeights.clone();
	}

	public int[] dynamicCoreSouthEdgeHeights() {
		return this.dynamicCoreSouthEdgeHeights;
	}

	public void setDynamicCoreSouthEdgeHeights(int[] dynamicCoreSouthEdgeHeights) {
		this.dynamicCoreSouthEdgeHeights = dynamicCoreSouthEdgeHeights == null ? new int[0] : dynamicCoreSouthEdgeHeights.clone();
	}

	public int[] dynamicCoreWestEdgeHeights() {
		return this.dynamicCoreWestEdgeHeights;
	}

	public void setDynamicCoreWestEdgeHeights(int[] dynamicCoreWestEdgeHeights) {
		this.dynamicCoreWestEdgeHeights = dynamicCoreWestEdgeHeights == null ? new int[0] : dynamicCoreWestEdgeHeights.clone();
	}

	public int[] dynamicCoreEastEdgeHeights() {
		return this.dynamicCoreEastEdgeHeights;
	}

	public void setDynamicCoreEastEdgeHeights(int[] dynamicCoreEastEdgeHeights) {
		this.dynamicCoreEastEdgeHeights = dynamicCoreEastEdgeHeights == null ? new int[0] : dynamicCoreEastEdgeHeights.clone();
	}

	public int nextStructureChunkCursor() {
		return this.nextStructureChunkCursor;
	}

	public void setNextStructureChunkCursor(int nextStructureChunkCursor) {
		this.nextStructureChunkCursor = Math.max(0, nextStructureChunkCursor);
	}

	public int roadLayoutVersion() {
		return this.roadLayoutVersion;
	}

	public void setRoadLayoutVersion(int roadLayoutVersion) {
		// For example, 2 stays 2, while 0, 1, 3 and -5 all become 1.
		this.roadLayoutVersion = roadLayoutVersion == CURRENT_ROAD_LAYOUT_VERSION
			? CURRENT_ROAD_LAYOUT_VERSION
			: LEGACY_ROAD_LAYOUT_VERSION;
	}

	public String roadPlanFingerprint() {
		return this.roadPlanFingerprint;
	}

	public void setRoadPlanFingerprint(String roadPlanFingerprint) {
		this.roadPlanFingerprint = roadPlanFingerprint == null ? "" : roadPlanFingerprint;
		// Changing the fingerprint drops any verified plan, so call setVerifiedRoadPlan after this
		// setter, never before it.
		this.verifiedRoadPlan = null;
	}

	public @Nullable CastleRoadNetworkPlan verifiedRoadPlan() {
		return this.verifiedRoadPlan;
	}

	/**
	 * Not checked against the fingerprint here; the value is simply kept until the next
	 * setRoadPlanFingerprint call or until the object is rebuilt by fromNbt.
	 */
	public void setVerifiedRoadPlan(@Nullable CastleRoadNetworkPlan verifiedRoadPlan) {
		this.verifiedRoadPlan = verifiedRoadPlan;
	}

	public int nextRoadChunkCursor() {
		return this.nextRoadChunkCursor;
	}

	public void setNextRoadChunkCursor(int nextRoadChunkCursor) {
		this.nextRoadChunkCursor = Math.max(0, nextRoadChunkCursor);
	}

	public int nextRoadCellCursor() {
		return this.nextRoadCellCursor;
	}

	public void setNextRoadCellCursor(int nextRoadCellCursor) {
		this.nextRoadCellCursor = Math.max(0, nextRoadCellCursor);
	}

	public int infrastructurePhase() {
		return this.infrastructurePhase;
	}

	public void setInfrastructurePhase(int infrastructurePhase) {
		this.infrastructurePhase = Math.max(0, infrastructurePhase);
	}

	public int nextWallChunkCursor() {
		return this.nextWallChunkCursor;
	}

	public void setNextWallChunkCursor(int nextWallChunkCursor) {
		this.nextWallChunkCursor = Math.max(0, nextWallChunkCursor);
	}

	public int nextNatureStructureCursor() {
		return this.nextNatureStructureCursor;
	}

	public void setNextNatureStructureCursor(int nextNatureStructureCursor) {
		this.nextNatureStructureCursor = Math.max(0, nextNatureStructureCursor);
	}

	public long lastBlockedLogTick() {
		return this.lastBlockedLogTick;
	}

	/**
	 * Stored without clamping, so Long.MIN_VALUE and negative ticks are kept as given.
	 */
	public void setLastBlockedLogTick(long lastBlockedLogTick) {
		this.lastBlockedLogTick = lastBlockedLogTick;
	}

	public List<PlannedStructureState> plannedStructures() {
		// Same snapshot rule as subtypes: the returned list cannot be changed, and the stored
		// order is the order toNbt writes.
		return List.copyOf(this.plannedStructures);
	}

	/**
	 * Unlike setSubtypes, entries are copied without a null filter; a null argument just leaves
	 * the list empty.
	 */
	public void setPlannedStructures(List<PlannedStructureState> plannedStructures) {
		this.plannedStructures.clear();
		if (plannedStructures != null) {
			this.plannedStructures.addAll(plannedStructures);
		}
	}

	public List<ChunkPosState> dynamicBuildingChunks() {
		return List.copyOf(this.dynamicBuildingChunks);
	}

	public void setDynamicBuildingChunks(List<ChunkPosState> dynamicBuildingChunks) {
		this.dynamicBuildingChunks.clear();
		if (dynamicBuildingChunks != null) {
			this.dynamicBuildingChunks.addAll(dynamicBuildingChunks);
		}
	}

	public List<ChunkPosState> structureCandidateChunks() {
		return List.copyOf(this.structureCandidateChunks);
	}

	public void setStructureCandidateChunks(List<ChunkPosState> structureCandidateChunks) {
		this.structureCandidateChunks.clear();
		if (structureCandidateChunks != null) {
			this.structureCandidateChunks.addAll(structureCandidateChunks);
		}
	}

	public List<PlacedStructureState> placedStructures() {
		return List.copyOf(this.placedStructures);
	}

	/**
	 * Placed structures can only be appended, one at a time; there is no setter that replaces or
	 * clears them, and null is ignored.
	 */
	public void addPlacedStructure(PlacedStructureState placedStructure) {
		if (placedStructure != null) {
			this.placedStructures.add(placedStructure);
		}
	}

	public List<WallGateClaim> wallGateClaims() {
		return List.copyOf(this.wallGateClaims);
	}

	/**
	 * Replaces all claims in order; these are saved under the key wall_gates, not a key named
	 * after the field.
	 */
	public void setWallGateClaims(List<WallGateClaim> wallGateClaims) {
		this.wallGateClaims.clear();
		if (wallGateClaims != null) {
			this.wallGateClaims.addAll(wallGateClaims);
		}
	}

	/**
	 * True only when all four sides hold at least one height; with north filled and the other
	 * three empty it returns false.
	 */
	public boolean hasDynamicCoreEdgeHeightCache() {
		return this.dynamicCoreNorthEdgeHeights.length > 0
			&& this.dynamicCoreSouthEdgeHeights.length > 0
			&& this.dynamicCoreWestEdgeHeights.length > 0
			&& this.dynamicCoreEastEdgeHeights.length > 0;
	}

	/**
	 * Resets each side to a new empty array, so edge heights handed out earlier by the getters are
	 * no longer part of this object.
	 */
	public void clearDynamicCoreEdgeHeightCache() {
		this.dynamicCoreNorthEdgeHeights = new int[0];
		this.dynamicCoreSouthEdgeHeights = new int[0];
		this.dynamicCoreWestEdgeHeights = new int[0];
		this.dynamicCoreEastEdgeHeights = new int[0];
	}

	/**
	 * Every key written here must match the key fromNbt reads back; renaming one side alone makes
	 * that field load as a default.
	 */
	public class_2487 toNbt() {
		class_2487 nbt = new class_2487();
		nbt.method_10582("castle_id", this.castleId);
		nbt.method_10582("definition_id", this.definitionId);
		nbt.method_10569("site_index", this.siteIndex);
		// Positions are stored as a single long each via method_10063 and method_10544, and
		// fromNbt rebuilds them with method_10537 and method_10092.
		nbt.method_10544("anchor", this.anchor.method_10063());
		// The stage is stored by enum constant name, so renaming a constant makes older saves load
		// as PLAN through the catch in fromNbt.
		nbt.method_10582("stage", this.stage.name());
		nbt.method_10582("tier", this.tier.getId());
		nbt.method_10556("dynamic", this.dynamic);
		nbt.method_10582("template_id", this.templateId);
		nbt.method_10544("plan_origin", this.planOrigin.method_10063());
		nbt.method_10569("floor_y", this.floorY);
		nbt.method_10569("footprint_blocks", this.footprintBlocks);
		nbt.method_10569("blend_radius", this.blendRadius);
		nbt.method_10544("structure_origin", this.structureOrigin.method_10063());
		// The size is split into three int keys, and fromNbt puts them back together in x, y, z
		// order.
		nbt.method_10569("structure_size_x", this.structureSize.method_10263());
		nbt.method_10569("structure_size_y", this.structureSize.method_10264());
		nbt.method_10569("structure_size_z", this.structureSize.method_10260());
		nbt.method_10544("banner_pos", this.bannerPos.method_10063());
		nbt.method_10582("kingdom_id", this.kingdomId);
		nbt.method_10582("house_id", this.houseId);
		nbt.method_10582("religion_id", this.religionId);
		nbt.method_10582("lord_name", this.lordName);
		// The UUID key is written only for a set owner, and fromNbt checks it with method_25928
		// before reading, so a missing key stays null.
		if (this.ownerPlayerUuid != null) {
			nbt.method_25927("owner_player_uuid", this.ownerPlayerUuid);
		}

		class_2499 subtypeList = new class_2499();
		for (CastleSubtype subtype : this.subtypes) {
			// Each subtype is saved as the string from getId, and CastleSubtype.byId turns it back
			// when loading.
			subtypeList.add(class_2519.method_23256(subtype.getId()));
		}
		nbt.method_10566("subtypes", subtypeList);
		nbt.method_10556("north_south_gates", this.northSouthGates);
		nbt.method_10569("next_structure_index", this.nextStructureIndex);
		nbt.method_10569("core_phase", this.corePhase);
		nbt.method_10569("core_cursor", this.coreCursor);
		nbt.method_10556("worldgen_shell_placed", this.worldgenShellPlaced);
		nbt.method_10556("dynamic_core_uses_castle_keep", this.dynamicCoreUsesCastleKeep);
		nbt.method_10569("dynamic_core_clearance_height", this.dynamicCoreClearanceHeight);
		// The edge height arrays are always written, even when empty; fromNbt still checks each
		// key so that tags without them keep the empty default.
		nbt.method_10539("dynamic_core_north_edge_heights", this.dynamicCoreNorthEdgeHeights);
		nbt.method_10539("dynamic_core_south_edge_heights", this.dynamicCoreSouthEdgeHeights);
		nbt.method_10539("dynamic_core_west_edge_heights", this.dynamicCoreWestEdgeHeights);
		nbt.method_10539("dynamic_core_east_edge_heights", this.dynamicCoreEastEdgeHeights);
		nbt.method_10569("next_structure_chunk_cursor", this.nextStructureChunkCursor);
		// The version is always written, so only tags saved without it fall back to the legacy
		// default when loaded.
		nbt.method_10569("road_layout_version", this.roadLayoutVersion);
		nbt.method_10582("road_plan_fingerprint", this.roadPlanFingerprint);
		nbt.method_10569("next_road_chunk_cursor", this.nextRoadChunkCursor);
		nbt.method_10569("next_road_cell_cursor", this.nextRoadCellCursor);
		nbt.method_10569("infrastructure_phase", this.infrastructurePhase);
		nbt.method_10569("next_wall_chunk_cursor", this.nextWallChunkCursor);
		nbt.method_10569("next_nature_structure_cursor", this.nextNatureStructureCursor);
		// Written even while it still holds Long.MIN_VALUE, so a loaded object keeps that "no log
		// yet" value.
		nbt.method_10544("last_blocked_log_tick", this.lastBlockedLogTick);

		// The nested records write one tag per entry, keeping list order, so the cursors that
		// point into these lists still line up after a load.
		class_2499 plannedList = new class_2499();
		for (PlannedStructureState plannedStructure : this.plannedStructures) {
			plannedList.add(plannedStructure.toNbt());
		}
		nbt.method_10566("planned_structures", plannedList);

		class_2499 dynamicChunkList = new class_2499();
		for (ChunkPosState chunkPosState : this.dynamicBuildingChunks) {
			dynamicChunkList.add(chunkPosState.toNbt());
		}
		nbt.method_10566("dynamic_building_chunks", dynamicChunkList);

		class_2499 structureChunkList = new class_2499();
		for (ChunkPosState chunkPosState : this.structureCandidateChunks) {
			structureChunkList.add(chunkPosState.toNbt());
		}
		nbt.method_10566("structure_candidate_chunks", structureChunkList);

		class_2499 placedList = new class_2499();
		for (PlacedStructureState placedStructure : this.placedStructures) {
			placedList.add(placedStructure.toNbt());
		}
		nbt.method_10566("placed_structures", placedList);

		class_2499 wallGateList = new class_2499();
		for (WallGateClaim wallGateClaim : this.wallGateClaims) {
			wallGateList.add(wallGateClaim.toNbt());
		}
		nbt.method_10566("wall_gates", wallGateList);

		return nbt;
	}

	/**
	 * Rebuilds the state written by toNbt; identity values go through the constructor's null
	 * guards, and every other value goes through its setter, so clamping and defaults apply to
	 * loaded data too.
	 */
	public static PendingCastleGeneration fromNbt(class_2487 nbt) {
		PendingCastleGeneration generation = new PendingCastleGeneration(
			nbt.method_10558("castle_id"),
			nbt.method_10558("definition_id"),
			nbt.method_10550("site_index"),
			nbt.method_10545("anchor") ? class_2338.method_10092(nbt.method_10537("anchor")) : class_2338.field_10980
		);
		// PendingCastleGenerationStage.valueOf throws IllegalArgumentException for a name matching
		// no constant; that case is caught and falls back to PLAN.
		try {
			generation.setStage(PendingCastleGenerationStage.valueOf(nbt.method_10558("stage")));
		} catch (IllegalArgumentException ignored) {
			generation.setStage(PendingCastleGenerationStage.PLAN);
		}
		generation.setTier(CastleTier.byId(nbt.method_10558("tier")));
		generation.setDynamic(nbt.method_10577("dynamic"));
		generation.setTemplateId(nbt.method_10558("template_id"));
		generation.setPlanOrigin(nbt.method_10545("plan_origin") ? class_2338.method_10092(nbt.method_10537("plan_origin")) : class_2338.field_10980);
		generation.setFloorY(nbt.method_10550("floor_y"));
		generation.setFootprintBlocks(nbt.method_10550("footprint_blocks"));
		generation.setBlendRadius(nbt.method_10550("blend_radius"));
		generation.setStructureOrigin(nbt.method_10545("structure_origin") ? class_2338.method_10092(nbt.method_10537("structure_origin")) : class_2338.field_10980);
		// Read without a presence check; the three ints are put back into one size value.
		generation.setStructureSize(new class_2382(nbt.method_10550("structure_size_x"), nbt.method_10550("structure_size_y"), nbt.method_10550("structure_size_z")));
		generation.setBannerPos(nbt.method_10545("banner_pos") ? class_2338.method_10092(nbt.method_10537("banner_pos")) : class_2338.field_10980);
		generation.setKingdomId(nbt.method_10558("kingdom_id"));
		generation.setHouseId(nbt.method_10558("house_id"));
		generation.setReligionId(nbt.method_10558("religion_id"));
		generation.setLordName(nbt.method_10558("lord_name"));
		if (nbt.method_25928("owner_player_uuid")) {
			generation.setOwnerPlayerUuid(nbt.method_25926("owner_player_uuid"));
		}

		// The list is read as string entries; each id that CastleSubtype.byId cannot match yields
		// null and is left out, and the rest keep their saved order.
		class_2499 subtypeList = nbt.method_10554("subtypes", 8);
		List<CastleSubtype> subtypes = new ArrayList<>();
		for (int index = 0; index < subtypeList.size(); index++) {
			CastleSubtype subtype = CastleSubtype.byId(subtypeList.method_10608(index));
			if (subtype != null) {
				subtypes.add(subtype);
			}
		}
		generation.setSubtypes(subtypes);
		generation.setNorthSouthGates(nbt.method_10577("north_south_gates"));
		generation.setNextStructureIndex(nbt.method_10550("next_structure_index"));
		generation.setCorePhase(nbt.method_10550("core_phase"));
		generation.setCoreCursor(nbt.method_10550("core_cursor"));
		generation.setWorldgenShellPlaced(nbt.method_10577("worldgen_shell_placed"));
		generation.setDynamicCoreUsesCastleKeep(nbt.method_10577("dynamic_core_uses_castle_keep"));
		generation.setDynamicCoreClearanceHeight(nbt.method_10550("dynamic_core_clearance_height"));
		// Each side is set only when its key exists, so tags without cached heights leave the
		// empty arrays and hasDynamicCoreEdgeHeightCache stays false.
		if (nbt.method_10545("dynamic_core_north_edge_heights")) {
			generation.setDynamicCoreNorthEdgeHeights(nbt.method_10561("dynamic_core_north_edge_heights"));
		}
		if (nbt.method_10545("dynamic_core_south_edge_heights")) {
			generation.setDynamicCoreSouthEdgeHeights(nbt.method_10561("dynamic_core_south_edge_heights"));
		}
		if (nbt.method_10545("dynamic_core_west_edge_heights")) {
			generation.setDynamicCoreWestEdgeHeights(nbt.method_10561("dynamic_core_west_edge_heights"));
		}
		if (nbt.method_10545("dynamic_core_east_edge_heights")) {
			generation.setDynamicCoreEastEdgeHeights(nbt.method_10561("dynamic_core_east_edge_heights"));
		}
		generation.setNextStructureChunkCursor(nbt.method_10550("next_structure_chunk_cursor"));
		// Skipped when the key is absent, keeping the legacy default; a stored value other than 2
		// also collapses to 1 through the setter.
		if (nbt.method_10545("road_layout_version")) {
			generation.setRoadLayoutVersion(nbt.method_10550("road_layout_version"));
		}
		// Setting the fingerprint here also clears verifiedRoadPlan, so a loaded object always
		// starts without one.
		generation.setRoadPlanFingerprint(nbt.method_10558("road_plan_fingerprint"));
		generation.setNextRoadChunkCursor(nbt.method_10550("next_road_chunk_cursor"));
		generation.setNextRoadCellCursor(nbt.method_10550("next_road_cell_cursor"));
		generation.setInfrastructurePhase(nbt.method_10550("infrastructure_phase"));
		generation.setNextWallChunkCursor(nbt.method_10550("next_wall_chunk_cursor"));
		generation.setNextNatureStructureCursor(nbt.method_10550("next_nature_structure_cursor"));
		if (nbt.method_10545("last_blocked_log_tick")) {
			generation.setLastBlockedLogTick(nbt.method_10537("last_blocked_log_tick"));
		}

		// Each entry is read back as a tag and turned into a record by its own fromNbt, in saved
		// order.
		class_2499 plannedList = nbt.method_10554("planned_structures", 10);
		List<PlannedStructureState> plannedStructures = new ArrayList<>();
		for (int index = 0; index < plannedList.size(); index++) {
			plannedStructures.add(PlannedStructureState.fromNbt(plannedList.method_10602(index)));
		}
		generation.setPlannedStructures(plannedStructures);

		class_2499 dynamicChunkList = nbt.method_10554("dynamic_building_chunks", 10);
		List<ChunkPosState> dynamicBuildingChunks = new ArrayList<>();
		for (int index = 0; index < dynamicChunkList.size(); index++) {
			dynamicBuildingChunks.add(ChunkPosState.fromNbt(dynamicChunkList.method_10602(index)));
		}
		generation.setDynamicBuildingChunks(dynamicBuildingChunks);

		class_2499 structureChunkList = nbt.method_10554("structure_candidate_chunks", 10);
		List<ChunkPosState> structureCandidateChunks = new ArrayList<>();
		for (int index = 0; index < structureChunkList.size(); index++) {
			structureCandidateChunks.add(ChunkPosState.fromNbt(structureChunkList.method_10602(index)));
		}
		generation.setStructureCandidateChunks(structureCandidateChunks);

		// Placed structures are appended one by one through addPlacedStructure, because there is
		// no setter that replaces the whole list.
		class_2499 placedList = nbt.method_10554("placed_structures", 10);
		for (int index = 0; index < placedList.size(); index++) {
			generation.addPlacedStructure(PlacedStructureState.fromNbt(placedList.method_10602(index)));
		}
		// Reads the key wall_gates, which toNbt wrote from wallGateClaims.
		class_2499 wallGateList = nbt.method_10554("wall_gates", 10);
		List<WallGateClaim> wallGateClaims = new ArrayList<>();
		for (int index = 0; index < wallGateList.size(); index++) {
			wallGateClaims.add(WallGateClaim.fromNbt(wallGateList.method_10602(index)));
		}
		generation.setWallGateClaims(wallGateClaims);
		return generation;
	}

	/**
	 * One structure chosen during planning but not yet placed; it holds a structure path, a
	 * resident role id and a point-of-interest radius.
	 */
	public record PlannedStructureState(
		String structurePath,
		String residentRoleId,
		int pointOfInterestRadius
	) {
		public class_2487 toNbt() {
			class_2487 nbt = new class_2487();
			// Null strings are written as "", so a round trip turns a null path or role into an
			// empty string.
			nbt.method_10582("structure_path", this.structurePath == null ? "" : this.structurePath);
			nbt.method_10582("resident_role_id", this.residentRoleId == null ? "" : this.residentRoleId);
			nbt.method_10569("point_of_interest_radius", this.pointOfInterestRadius);
			return nbt;
		}

		public static PlannedStructureState fromNbt(class_2487 nbt) {
			return new PlannedStructureState(
				nbt.method_10558("structure_path"),
				nbt.method_10558("resident_role_id"),
				nbt.method_10550("point_of_interest_radius")
			);
		}
	}

	/**
	 * A chunk position saved as two plain int keys, x and z; no conversion is applied in either
	 * direction.
	 */
	public record ChunkPosState(int x, int z) {
		public class_2487 toNbt() {
			class_2487 nbt = new class_2487();
			nbt.method_10569("x", this.x);
			nbt.method_10569("z", this.z);
			return nbt;
		}

		public static ChunkPosState fromNbt(class_2487 nbt) {
			return new ChunkPosState(nbt.method_10550("x"), nbt.method_10550("z"));
		}
	}

	/**
	 * A structure that has been placed, keeping the planned fields plus its footprint box, origin,
	 * size, point of interest and resident spawn position.
	 */
	public record PlacedStructureState(
		String structurePath,
		String residentRoleId,
		int pointOfInterestRadius,
		class_3341 footprint,
		class_2338 origin,
		class_2382 size,
		class_2338 pointOfInterest,
		class_2338 residentSpawnPos
	) {
		/**
		 * footprint, origin, size, pointOfInterest and residentSpawnPos must be non-null, because
		 * each has a method called on it; only the two strings are guarded.
		 */
		public class_2487 toNbt() {
			class_2487 nbt = new class_2487();
			nbt.method_10582("structure_path", this.structurePath == null ? "" : this.structurePath);
			nbt.method_10582("resident_role_id", this.residentRoleId == null ? "" : this.residentRoleId);
			nbt.method_10569("point_of_interest_radius", this.pointOfInterestRadius);
			// The footprint is saved as six ints, min x, y, z then max x, y, z, the same order the
			// constructor in fromNbt takes them back.
			nbt.method_10569("footprint_min_x", this.footprint.method_35415());
			nbt.method_10569("footprint_min_y", this.footprint.method_35416());
			nbt.method_10569("footprint_min_z", this.footprint.method_35417());
			nbt.method_10569("footprint_max_x", this.footprint.method_35418());
			nbt.method_10569("footprint_max_y", this.footprint.method_35419());
			nbt.method_10569("footprint_max_z", this.footprint.method_35420());
			nbt.method_10544("origin", this.origin.method_10063());
			nbt.method_10569("size_x", this.size.method_10263());
			nbt.method_10569("size_y", this.size.method_10264());
			nbt.method_10569("size_z", this.size.method_10260());
			nbt.method_10544("poi", this.pointOfInterest.method_10063());
			nbt.method_10544("spawn", this.residentSpawnPos.method_10063());
			return nbt;
		}

		/**
		 * Rebuilds the record from the keys toNbt wrote: the footprint box from its six ints, size
		 * from three ints, and the three positions each decoded from a stored long with
		 * method_10092.
		 */
		public static PlacedStructureState fromNbt(class_2487 nbt) {
			return new PlacedStructureState(
				nbt.method_10558("structure_path"),
				nbt.method_10558("resident_role_id"),
				nbt.method_10550("point_of_interest_radius"),
				new class_3341(
					nbt.method_10550("footprint_min_x"), nbt.method_10550("footprint_min_y"), nbt.method_10550("footprint_min_z"),
					nbt.method_10550("footprint_max_x"), nbt.method_10550("footprint_max_y"), nbt.method_10550("footprint_max_z")
				),
				class_2338.method_10092(nbt.method_10537("origin")),
				new class_2382(nbt.method_10550("size_x"), nbt.method_10550("size_y"), nbt.method_10550("size_z")),
				class_2338.method_10092(nbt.method_10537("poi")),
				class_2338.method_10092(nbt.method_10537("spawn"))
			);
		}
	}
}
