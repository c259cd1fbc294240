/*
 * Holds the mutable state of one village: its identity, center and claim radius, the castle and
 * kingdom it is bound to, its owner, elder and NPC profiles, a resource id and a bounded stock,
 * plus day and tick markers used elsewhere for growth, population and raid timing. toNbt writes
 * every field to a compound. fromNbt rebuilds the object by calling the constructor and then the
 * setters, so the setters' clamps also apply to loaded data. Optional keys that are absent leave
 * the field defaults in place. Stock amount is kept within 0 and the capacity by both the setters
 * and the getters.
 */
package trep.got.village;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2960;

import trep.got.castle.CastleNpcProfile;

public final class VillageInstance {
    /**
     * Capacity and stock a new village starts with; fromNbt keeps these when the saved data has no
     * stock keys.
     */
    public static final int DEFAULT_STOCK_CAPACITY = 100;
    public static final int DEFAULT_STARTING_STOCK = 50;

    private final String id;
    private final String name;
    private String boundCastleId;
    private String boundCastleName;
    private String kingdomId;
    private final class_2338 centerPos;
    private final int claimRadiusChunks;
    private UUID ownerPlayerUuid;
    private String elderName;
    /**
     * Always a private ArrayList owned by this object; the getter hands out copies and the setter
     * copies what it receives.
     */
    private List<CastleNpcProfile> npcProfiles = new ArrayList<>();
    private class_2960 resourceId;
    private boolean structuresGenerated;
    private int stockCapacity = DEFAULT_STOCK_CAPACITY;
    private int stockAmount = DEFAULT_STARTING_STOCK;
    /**
     * The four day and time-of-day markers start at -1 until they are first set; the two
     * time-of-day setters never store a value below -1.
     */
    private long lastStockGrowthDay = -1L;
    private long lastObservedTimeOfDay = -1L;
    private long lastPopulationRefreshDay = -1L;
    private long lastObservedPopulationTimeOfDay = -1L;
    /**
     * Raid ticks start at 0, and their setters clamp negative input to 0.
     */
    private long raidEndsAtTick = 0L;
    private long raidCooldownEndsAtTick = 0L;
    private long blockedProductionDay = -1L;

    public VillageInstance(
            String id,
            String name,
            String boundCastleId,
            String boundCastleName,
            String kingdomId,
            class_2338 centerPos,
            int claimRadiusChunks
    ) {
        this.id = id;
        this.name = name;
        this.boundCastleId = boundCastleId;
        this.boundCastleName = boundCastleName;
        // kingdomId is stored as "" for null here and in setKingdomId, while boundCastleId and
        // boundCastleName are stored as given by the constructor and only normalised by their
        // setters.
        this.kingdomId = kingdomId == null ? "" : kingdomId;
        this.centerPos = centerPos.method_10062();
        this.claimRadiusChunks = claimRadiusChunks;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getBoundCastleId() {
        return this.boundCastleId;
    }

    public void setBoundCastleId(String boundCastleId) {
        this.boundCastleId = boundCastleId == null ? "" : boundCastleId;
    }

    public String getBoundCastleName() {
        return this.boundCastleName;
    }

    public void setBoundCastleName(String boundCastleName) {
        this.boundCastleName = boundCastleName == null ? "" : boundCastleName;
    }

    public String getKingdomId() {
        return this.kingdomId;
    }

    public void setKingdomId(String kingdomId) {
        this.kingdomId = kingdomId == null ? "" : kingdomId;
    }

    public UUID getOwnerPlayerUuid() {
        return this.ownerPlayerUuid;
    }

    public void setOwnerPlayerUuid(UUID ownerPlayerUuid) {
        this.ownerPlayerUuid = ownerPlayerUuid;
    }

    public class_2338 getCenterPos() {
        return this.centerPos;
    }

    public int getClaimRadiusChunks() {
        return this.claimRadiusChunks;
    }

    /**
     * elderName starts as null, so the getter maps null to "", and toNbt writes through it.
     */
    public String getElderName() {
        return this.elderName == null ? "" : this.elderName;
    }

    public void setElderName(String elderName) {
        this.elderName = elderName == null ? "" : elderName;
    }

    /**
     * Returns an unmodifiable copy, so callers cannot edit the stored profiles in place.
     */
    public List<CastleNpcProfile> getNpcProfiles() {
        return List.copyOf(this.npcProfiles);
    }

    /**
     * A null list becomes an empty list; the caller's list is copied, so later changes to it do
     * not reach this village.
     */
    public void setNpcProfiles(List<CastleNpcProfile> npcProfiles) {
        this.npcProfiles = npcProfiles == null ? new ArrayList<>() : new ArrayList<>(npcProfiles);
    }

    public class_2960 getResourceId() {
        return this.resourceId;
    }

    public void setResourceId(class_2960 resourceId) {
        this.resourceId = resourceId;
    }

    public boolean hasGeneratedStructures() {
        return this.structuresGenerated;
    }

    public void setStructuresGenerated(boolean structuresGenerated) {
        this.structuresGenerated = structuresGenerated;
    }

    public int getStockCapacity() {
        return Math.max(0, this.stockCapacity);
    }

    /**
     * Lowering the capacity also trims the stock: with 50 in stock, setting capacity 30 leaves 30.
     * Raising the capacity never adds stock, and a negative capacity becomes 0.
     */
    public void setStockCapacity(int stockCapacity) {
        this.stockCapacity = Math.max(0, stockCapacity);
        if (this.stockAmount > this.stockCapacity) {
            this.stockAmount = this.stockCapacity;
        }
    }

    /**
     * Clamps again on read, so the result always lies between 0 and the current capacity.
     */
    public int getStockAmount() {
        return Math.max(0, Math.min(this.stockAmount, this.getStockCapacity()));
    }

    /**
     * Clamps into 0..capacity: with capacity 100, an input of -5 stores 0 and 500 stores 100.
     */
    public void setStockAmount(int stockAmount) {
        this.stockAmount = Math.max(0, Math.min(stockAmount, this.getStockCapacity()));
    }

    public long getLastStockGrowthDay() {
        return this.lastStockGrowthDay;
    }

    public void setLastStockGrowthDay(long lastStockGrowthDay) {
        this.lastStockGrowthDay = lastStockGrowthDay;
    }

    public long getLastObservedTimeOfDay() {
        return this.lastObservedTimeOfDay;
    }

    /**
     * Input below -1, such as -7, is stored as -1, the same as the initial value.
     */
    public void setLastObservedTimeOfDay(long lastObservedTimeOfDay) {
        this.lastObservedTimeOfDay = Math.max(-1L, lastObservedTimeOfDay);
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
        this.lastObservedPopulationTimeOfDay = Math.max(-1L, lastObservedPopulationTimeOfDay);
    }

    public long getRaidEndsAtTick() {
        return this.raidEndsAtTick;
    }

    /**
     * A negative input such as -40 is stored as 0, the initial value.
     */
    public void setRaidEndsAtTick(long raidEndsAtTick) {
        this.raidEndsAtTick = Math.max(0L, raidEndsAtTick);
    }

    public long getRaidCooldownEndsAtTick() {
        return this.raidCooldownEndsAtTick;
    }

    public void setRaidCooldownEndsAtTick(long raidCooldownEndsAtTick) {
        this.raidCooldownEndsAtTick = Math.max(0L, raidCooldownEndsAtTick);
    }

    public long getBlockedProductionDay() {
        return this.blockedProductionDay;
    }

    public void setBlockedProductionDay(long blockedProductionDay) {
        this.blockedProductionDay = blockedProductionDay;
    }

    /**
     * Writes every field; ownerPlayerUuid and resourceId are written only when set, so fromNbt
     * leaves them null when they were null.
     */
    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", this.id);
        nbt.method_10582("name", this.name);
        nbt.method_10582("bound_castle_id", this.boundCastleId);
        nbt.method_10582("bound_castle_name", this.boundCastleName);
        nbt.method_10582("kingdom_id", this.kingdomId);
        if (this.ownerPlayerUuid != null) {
            nbt.method_25927("owner_player_uuid", this.ownerPlayerUuid);
        }
        // The center position is stored as one long from method_10063, and fromNbt rebuilds it
        // with class_2338.method_10092.
        nbt.method_10544("center_pos", this.centerPos.method_10063());
        nbt.method_10569("claim_radius_chunks", this.claimRadiusChunks);
        nbt.method_10582("elder_name", this.getElderName());

        class_2499 npcProfileList = new class_2499();
        for (CastleNpcProfile npcProfile : this.npcProfiles) {
            npcProfileList.add(npcProfile.toNbt());
        }
        nbt.method_10566("npc_profiles", npcProfileList);

        if (this.resourceId != null) {
            nbt.method_10582("resource_id", this.resourceId.toString());
        }

        nbt.method_10556("structures_generated", this.structuresGenerated);
        // Stock is written through the getters, so the saved values are already clamped.
        nbt.method_10569("stock_capacity", this.getStockCapacity());
        nbt.method_10569("stock_amount", this.getStockAmount());
        nbt.method_10544("last_stock_growth_day", this.lastStockGrowthDay);
        nbt.method_10544("last_observed_time_of_day", this.lastObservedTimeOfDay);
        nbt.method_10544("last_population_refresh_day", this.lastPopulationRefreshDay);
        nbt.method_10544("last_observed_population_time_of_day", this.lastObservedPopulationTimeOfDay);
        nbt.method_10544("raid_ends_at_tick", this.raidEndsAtTick);
        nbt.method_10544("raid_cooldown_ends_at_tick", this.raidCooldownEndsAtTick);
        nbt.method_10544("blocked_production_day", this.blockedProductionDay);
        return nbt;
    }

    /**
     * The constructor fields are read without presence checks. Every later field goes through a
     * setter guarded by a key check, so data missing newer keys keeps the field defaults.
     */
    public static VillageInstance fromNbt(class_2487 nbt) {
        VillageInstance village = new VillageInstance(
                nbt.method_10558("id"),
                nbt.method_10558("name"),
                nbt.method_10558("bound_castle_id"),
                nbt.method_10558("bound_castle_name"),
                nbt.method_10558("kingdom_id"),
                class_2338.method_10092(nbt.method_10537("center_pos")),
                nbt.method_10550("claim_radius_chunks")
        );

        village.setElderName(nbt.method_10558("elder_name"));
        // npc_profiles is read only when present, so an absent key leaves the profile list empty.
        if (nbt.method_10573("npc_profiles", 9)) {
            class_2499 profileList = nbt.method_10554("npc_profiles", 10);
            List<CastleNpcProfile> profiles = new ArrayList<>();
            for (class_2520 element : profileList) {
                // Elements that are not compounds are skipped rather than failing the whole load.
                if (element instanceof class_2487 compound) {
                    profiles.add(CastleNpcProfile.fromNbt(compound));
                }
            }
            village.setNpcProfiles(profiles);
        }

        if (nbt.method_25928("owner_player_uuid")) {
            village.setOwnerPlayerUuid(nbt.method_25926("owner_player_uuid"));
        }
        if (nbt.method_10545("resource_id")) {
            village.setResourceId(class_2960.method_12829(nbt.method_10558("resource_id")));
        }
        if (nbt.method_10545("structures_generated")) {
            village.setStructuresGenerated(nbt.method_10577("structures_generated"));
        }
        // Capacity must be applied before the amount: a saved village with capacity 200 and stock
        // 150 would otherwise have its stock clamped to the default capacity of 100 before the
        // capacity is raised.
        if (nbt.method_10545("stock_capacity")) {
            village.setStockCapacity(nbt.method_10550("stock_capacity"));
        }
        if (nbt.method_10545("stock_amount")) {
            village.setStockAmount(nbt.method_10550("stock_amount"));
        }
        if (nbt.method_10545("last_stock_growth_day")) {
            village.setLastStockGrowthDay(nbt.method_10537("last_stock_growth_day"));
        }
        if (nbt.method_10545("last_observed_time_of_day")) {
            village.setLastObservedTimeOfDay(nbt.method_10537("last_observed_time_of_day"));
        }
        if (nbt.method_10545("last_population_refresh_day")) {
            village.setLastPopulationRefreshDay(nbt.method_10537("last_population_refresh_day"));
        }
        if (nbt.method_10545("last_observed_population_time_of_day")) {
            village.setLastObservedPopulationTimeOfDay(nbt.method_10537("last_observed_population_time_of_day"));
        }
        if (nbt.method_10545("raid_ends_at_tick")) {
            village.setRaidEndsAtTick(nbt.method_10537("raid_ends_at_tick"));
        }
        if (nbt.method_10545("raid_cooldown_ends_at_tick")) {
            village.setRaidCooldownEndsAtTick(nbt.method_10537("raid_cooldown_ends_at_tick"));
        }
        if (nbt.method_10545("blocked_production_day")) {
            village.setBlockedProductionDay(nbt.method_10537("blocked_production_day"));
        }
        return village;
    }
}
