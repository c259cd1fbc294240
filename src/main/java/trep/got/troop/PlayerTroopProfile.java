/*
 * Keeps one player's roster of individual troop units, each with a stable id, a troop id string,
 * upgrade experience and an optional deployed entity UUID, together with a round-robin experience
 * cursor, the last summon time and the party formation. The units live in one list of immutable
 * records, so every change swaps in a new record at the same index rather than editing one in
 * place. Queries count or filter that list, and upgrade checks look each troop id up in
 * DynamicTroopRegistry. toNbt and fromNbt round-trip the whole state, and fromNbt also expands
 * count-only entries into fresh units.
 */
package trep.got.troop;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;

import trep.got.kingdom.ReputationTitle;

public final class PlayerTroopProfile {
    /**
     * Cooldown grows with roster size and is capped: 10 units give 1000 ticks, while 40 units
     * would give 4000 and are held to 3600.
     */
    private static final long SUMMON_COOLDOWN_PER_UNIT_TICKS = 100L;
    private static final long SUMMON_COOLDOWN_MAX_TICKS = 3600L;

    private final ArrayList<TroopUnitInstance> units = new ArrayList<>();
    /**
     * Ids are handed out in increasing order and are not reused after a removal; fromNbt raises
     * this above every id it loads so new units never collide with stored ones.
     */
    private int nextUnitId = 1;
    /**
     * May point past the end of the list; addExperienceToNextUnit reduces it modulo the current
     * size before use.
     */
    private int experienceCursor;
    /**
     * Long.MIN_VALUE marks "never summoned", which getSummonCooldownTicksRemaining treats as no
     * cooldown.
     */
    private long lastSummonTime = Long.MIN_VALUE;
    private PartyFormationType formationType = PartyFormationType.LINE;

    /**
     * Counts units per troop id string and returns an unmodifiable copy, so callers can't change
     * the roster through it.
     */
    public Map<String, Integer> troopCounts() {
        LinkedHashMap<String, Integer> result = new LinkedHashMap<>();
        for (TroopUnitInstance unit : this.units) {
            result.merge(unit.troopId(), 1, Integer::sum);
        }
        return Map.copyOf(result);
    }

    /**
     * Matches on the string form of the id, because units store their troop id as a string.
     */
    public int getCount(class_2960 troopId) {
        if (troopId == null) {
            return 0;
        }

        int count = 0;
        String id = troopId.toString();
        for (TroopUnitInstance unit : this.units) {
            if (id.equals(unit.troopId())) {
                count++;
            }
        }
        return count;
    }

    public int totalTroopCount() {
        return this.units.size();
    }

    public List<TroopUnitInstance> units() {
        return List.copyOf(this.units);
    }

    public int getUpgradeableCount() {
        int count = 0;
        for (TroopUnitInstance unit : this.units) {
            if (canUpgrade(unit)) {
                count++;
            }
        }
        return count;
    }

    public int getUpgradeableCount(class_2960 troopId) {
        if (troopId == null) {
            return 0;
        }

        int count = 0;
        String id = troopId.toString();
        for (TroopUnitInstance unit : this.units) {
            if (id.equals(unit.troopId()) && canUpgrade(unit)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Units whose troop id has no registry definition are not counted under any type.
     */
    public int getCountByUnitType(DynamicTroopUnitType unitType) {
        int count = 0;
        for (TroopUnitInstance unit : this.units) {
            DynamicTroopDefinition definition = DynamicTroopRegistry.get(unit.troopId());
            if (definition != null && definition.unitType() == unitType) {
                count++;
            }
        }
        return count;
    }

    /**
     * A null title or tier 0 gives 10 slots; any tier outside 0 to 3, negative ones included,
     * falls to the default of 200.
     */
    public int capacityFor(ReputationTitle title) {
        if (title == null) {
            return 10;
        }
        return switch (title.getTier()) {
            case 0 -> 10;
            case 1 -> 25;
            case 2 -> 50;
            case 3 -> 100;
            default -> 200;
        };
    }

    public boolean canHireOne(ReputationTitle title) {
        return totalTroopCount() < capacityFor(title);
    }

    /**
     * Each unit gets the next id and starts with zero experience and no deployed entity, e.g.
     * nextUnitId 5 and amount 3 give ids 5, 6 and 7 and leave nextUnitId at 8.
     */
    public void addTroop(class_2960 troopId, int amount) {
        if (troopId == null || amount <= 0) {
            return;
        }
        for (int i = 0; i < amount; i++) {
            this.units.add(new TroopUnitInstance(this.nextUnitId++, troopId.toString(), 0, null));
        }
    }

    /**
     * Only the first unit with this id is rebound; an unknown id changes nothing.
     */
    public void bindDeployedEntity(int unitId, UUID deployedEntityUuid) {
        for (int i = 0; i < this.units.size(); i++) {
            TroopUnitInstance unit = this.units.get(i);
            if (unit.unitId() == unitId) {
                this.units.set(i, unit.withDeployedEntityUuid(deployedEntityUuid));
                return;
            }
        }
    }

    public void clearDeployedEntity(int unitId) {
        for (int i = 0; i < this.units.size(); i++) {
            TroopUnitInstance unit = this.units.get(i);
            if (unit.unitId() == unitId) {
                this.units.set(i, unit.withDeployedEntityUuid(null));
                return;
            }
        }
    }

    /**
     * A null UUID is ignored so it can't match the many undeployed units, whose UUID is null.
     */
    public void clearDeployedEntity(UUID deployedEntityUuid) {
        if (deployedEntityUuid == null) {
            return;
        }

        for (int i = 0; i < this.units.size(); i++) {
            TroopUnitInstance unit = this.units.get(i);
            if (deployedEntityUuid.equals(unit.deployedEntityUuid())) {
                this.units.set(i, unit.withDeployedEntityUuid(null));
                return;
            }
        }
    }

    /**
     * Gives the whole amount to a single unit, going round the list from the cursor. Units with no
     * definition or no upgrade targets are skipped, and experience stops at the upgrade threshold.
     * For example, with 3 units and cursor 4 the search starts at index 1; if that unit qualifies
     * it is paid and the cursor becomes 2. Returns amount even when the cap absorbed some or all
     * of it, and 0 when no unit qualifies.
     */
    public int addExperienceToNextUnit(int amount) {
        if (amount <= 0 || this.units.isEmpty()) {
            return 0;
        }

        int size = this.units.size();
        int start = Math.floorMod(this.experienceCursor, size);
        for (int offset = 0; offset < size; offset++) {
            int index = (start + offset) % size;
            TroopUnitInstance unit = this.units.get(index);
            DynamicTroopDefinition definition = DynamicTroopRegistry.get(unit.troopId());
            if (definition == null || definition.upgradeTargets().isEmpty()) {
                continue;
            }

            int requiredExperience = requiredExperienceForUpgrade(definition);
            int updatedExperience = Math.min(requiredExperience, unit.experience() + amount);
            this.units.set(index, unit.withExperience(updatedExperience));
            this.experienceCursor = index + 1;
            return amount;
        }

        return 0;
    }

    /**
     * Upgrades every qualifying unit of this troop to its definition's first upgrade target,
     * resetting experience while keeping unit id and deployed UUID. canUpgrade has already checked
     * that the definition exists and has targets, so getFirst has something to return.
     */
    public int upgradeEligibleUnits(class_2960 troopId) {
        if (troopId == null) {
            return 0;
        }

        String id = troopId.toString();
        int upgraded = 0;
        for (int i = 0; i < this.units.size(); i++) {
            TroopUnitInstance unit = this.units.get(i);
            if (!id.equals(unit.troopId()) || !canUpgrade(unit)) {
                continue;
            }

            DynamicTroopDefinition definition = DynamicTroopRegistry.get(unit.troopId());
            class_2960 upgradedId = definition.upgradeTargets().getFirst();
            this.units.set(i, new TroopUnitInstance(unit.unitId(), upgradedId.toString(), 0, unit.deployedEntityUuid()));
            upgraded++;
        }
        return upgraded;
    }

    /**
     * Upgrades only the first qualifying unit whose definition lists targetTroopId as an upgrade
     * target.
     */
    public boolean upgradeFirstEligibleUnit(class_2960 troopId, class_2960 targetTroopId) {
        if (troopId == null || targetTroopId == null) {
            return false;
        }

        String id = troopId.toString();
        for (int i = 0; i < this.units.size(); i++) {
            TroopUnitInstance unit = this.units.get(i);
            if (!id.equals(unit.troopId()) || !canUpgrade(unit)) {
                continue;
            }

            DynamicTroopDefinition definition = DynamicTroopRegistry.get(unit.troopId());
            if (definition == null || !definition.upgradeTargets().contains(targetTroopId)) {
                continue;
            }

            this.units.set(i, new TroopUnitInstance(unit.unitId(), targetTroopId.toString(), 0, unit.deployedEntityUuid()));
            return true;
        }
        return false;
    }

    /**
     * Unlike the other upgrade methods, this checks neither experience nor whether the target is a
     * listed upgrade; the first unit of the troop is converted and its experience reset.
     */
    public boolean upgradeFirstAnyUnit(class_2960 troopId, class_2960 targetTroopId) {
        if (troopId == null || targetTroopId == null) {
            return false;
        }

        String id = troopId.toString();
        for (int i = 0; i < this.units.size(); i++) {
            TroopUnitInstance unit = this.units.get(i);
            if (!id.equals(unit.troopId())) {
                continue;
            }

            this.units.set(i, new TroopUnitInstance(unit.unitId(), targetTroopId.toString(), 0, unit.deployedEntityUuid()));
            return true;
        }
        return false;
    }

    public boolean removeUnitById(int unitId) {
        for (int i = 0; i < this.units.size(); i++) {
            if (this.units.get(i).unitId() == unitId) {
                this.units.remove(i);
                // Keeps the cursor within 0 to the old size: with cursor 7 and 4 units left,
                // floorMod(7, 5) gives 2.
                this.experienceCursor = Math.floorMod(this.experienceCursor, Math.max(1, this.units.size() + 1));
                return true;
            }
        }
        return false;
    }

    /**
     * Cooldown is scaled by the current roster, not the roster at summon time: with 5 units it is
     * 500, so a summon at 1000 checked at 1200 leaves 300. The clamp keeps the result between 0
     * and the cooldown, even if currentTime is earlier than the last summon.
     */
    public long getSummonCooldownTicksRemaining(long currentTime) {
        if (this.lastSummonTime == Long.MIN_VALUE || this.units.isEmpty()) {
            return 0L;
        }
        long cooldown = Math.min(SUMMON_COOLDOWN_MAX_TICKS, (long) this.units.size() * SUMMON_COOLDOWN_PER_UNIT_TICKS);
        long remaining = (this.lastSummonTime + cooldown) - currentTime;
        return clamp(remaining, 0L, cooldown);
    }

    private static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    public void markSummoned(long currentTime) {
        this.lastSummonTime = currentTime;
    }

    public PartyFormationType getFormationType() {
        return this.formationType;
    }

    public PartyFormationType toggleFormationType() {
        this.formationType = this.formationType.next();
        return this.formationType;
    }

    public void setFormationType(PartyFormationType formationType) {
        // Null falls back to LINE so the formation is never null.
        this.formationType = formationType == null ? PartyFormationType.LINE : formationType;
    }

    public List<TroopUnitInstance> getUnitsForTroop(class_2960 troopId) {
        if (troopId == null) {
            return List.of();
        }

        String id = troopId.toString();
        return this.units.stream()
                .filter(unit -> id.equals(unit.troopId()))
                .sorted(Comparator.comparingInt(TroopUnitInstance::unitId))
                .toList();
    }

    /**
     * The records are shared rather than rebuilt, which is fine because records are immutable and
     * UUIDs are too.
     */
    public void copyFrom(PlayerTroopProfile other) {
        this.units.clear();
        this.units.addAll(other.units);
        this.nextUnitId = other.nextUnitId;
        this.experienceCursor = other.experienceCursor;
        this.lastSummonTime = other.lastSummonTime;
        this.formationType = other.formationType;
    }

    /**
     * Restores the same defaults as a new profile, including the never-summoned marker.
     */
    public void clear() {
        this.units.clear();
        this.nextUnitId = 1;
        this.experienceCursor = 0;
        this.lastSummonTime = Long.MIN_VALUE;
        this.formationType = PartyFormationType.LINE;
    }

    public class_2487 toNbt() {
        class_2487 root = new class_2487();
        class_2499 list = new class_2499();
        for (TroopUnitInstance unit : this.units) {
            class_2487 entryTag = new class_2487();
            entryTag.method_10569("unit_id", unit.unitId());
            entryTag.method_10582("troop_id", unit.troopId());
            entryTag.method_10569("experience", unit.experience());
            // The UUID key is written only for deployed units; fromNbt checks for it and reads
            // undeployed units back as null.
            if (unit.deployedEntityUuid() != null) {
                entryTag.method_25927("deployed_entity_uuid", unit.deployedEntityUuid());
            }
            list.add(entryTag);
        }
        root.method_10566("troops", list);
        root.method_10569("next_unit_id", this.nextUnitId);
        root.method_10569("experience_cursor", this.experienceCursor);
        root.method_10544("last_summon_time", this.lastSummonTime);
        root.method_10582("formation_type", this.formationType.id());
        return root;
    }

    public static PlayerTroopProfile fromNbt(class_2487 root) {
        PlayerTroopProfile profile = new PlayerTroopProfile();
        class_2499 list = root.method_10554("troops", 10);

        for (int i = 0; i < list.size(); i++) {
            class_2487 entryTag = list.method_10602(i);
            String troopId = entryTag.method_10558("troop_id");
            // Entries with a blank troop id are dropped.
            if (troopId.isBlank()) {
                continue;
            }

            if (entryTag.method_10545("unit_id")) {
                int unitId = entryTag.method_10550("unit_id");
                // Negative stored experience is read back as 0.
                int experience = Math.max(0, entryTag.method_10550("experience"));
                UUID deployedEntityUuid = entryTag.method_25928("deployed_entity_uuid") ? entryTag.method_25926("deployed_entity_uuid") : null;
                profile.units.add(new TroopUnitInstance(unitId, troopId, experience, deployedEntityUuid));
                // Keeps nextUnitId above every loaded id.
                profile.nextUnitId = Math.max(profile.nextUnitId, unitId + 1);
                continue;
            }

            // Entries without a unit id only carry a count; expand them into fresh units.
            int legacyCount = entryTag.method_10550("count");
            for (int count = 0; count < legacyCount; count++) {
                profile.units.add(new TroopUnitInstance(profile.nextUnitId++, troopId, 0, null));
            }
        }

        if (root.method_10545("next_unit_id")) {
            // The stored counter can only raise the value, so it never drops below what the loaded
            // units need.
            profile.nextUnitId = Math.max(profile.nextUnitId, root.method_10550("next_unit_id"));
        }

        if (root.method_10545("experience_cursor")) {
            profile.experienceCursor = Math.max(0, root.method_10550("experience_cursor"));
        }

        if (root.method_10545("last_summon_time")) {
            profile.lastSummonTime = root.method_10537("last_summon_time");
        }

        if (root.method_10545("formation_type")) {
            profile.formationType = PartyFormationType.byId(root.method_10558("formation_type"));
        }

        return profile;
    }

    /**
     * Tier 1 or lower needs 100 and each tier above adds 75, so tier 3 needs 250; a null
     * definition needs 0.
     */
    public static int requiredExperienceForUpgrade(DynamicTroopDefinition definition) {
        if (definition == null) {
            return 0;
        }
        return 100 + Math.max(0, definition.tier() - 1) * 75;
    }

    /**
     * Requires a registered definition, at least one upgrade target and experience at or above the
     * tier threshold.
     */
    private static boolean canUpgrade(TroopUnitInstance unit) {
        DynamicTroopDefinition definition = DynamicTroopRegistry.get(unit.troopId());
        return definition != null
                && !definition.upgradeTargets().isEmpty()
                && unit.experience() >= requiredExperienceForUpgrade(definition);
    }

    public record TroopUnitInstance(int unitId, String troopId, int experience, UUID deployedEntityUuid) {
        /**
         * Negative experience is stored as 0.
         */
        public TroopUnitInstance withExperience(int experience) {
            return new TroopUnitInstance(this.unitId, this.troopId, Math.max(0, experience), this.deployedEntityUuid);
        }

        public TroopUnitInstance withTroopId(String troopId) {
            return new TroopUnitInstance(this.unitId, troopId, this.experience, this.deployedEntityUuid);
        }

        public TroopUnitInstance withDeployedEntityUuid(UUID deployedEntityUuid) {
            return new TroopUnitInstance(this.unitId, this.troopId, this.experience, deployedEntityUuid);
        }
    }
}
