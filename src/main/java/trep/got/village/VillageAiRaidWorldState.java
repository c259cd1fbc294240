/*
 * Keeps a per-world store of pending village raids, keyed by the id of the village under attack,
 * so that at most one raid exists per target. Callers obtain the single instance through
 * get(world), then read, put or remove raids; each call that changes the map also calls method_80.
 * When saved, method_75 writes every raid as one compound in a "raids" list. On load, fromNbt
 * rebuilds the map from that list. The nested VillageAiRaid is the saved record: five string ids
 * and names plus two tick counts, with nulls and short warmups normalised when it is built.
 */
package trep.got.village;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

public final class VillageAiRaidWorldState extends class_18 {
    /**
     * Key the world uses to find this saved state, passed with TYPE in get(world); changing it
     * would stop existing worlds from finding their stored raids.
     */
    public static final String STATE_ID = "gotmod.village_ai_raids";

    /**
     * Bundles the no-argument constructor, used when no saved data exists yet, with fromNbt, used
     * when data is found.
     */
    private static final class_18.class_8645<VillageAiRaidWorldState> TYPE =
            new class_18.class_8645<>(
                    VillageAiRaidWorldState::new,
                    VillageAiRaidWorldState::fromNbt,
                    class_4284.field_45077
            );

    /**
     * LinkedHashMap keeps insertion order, so getAll and the saved list follow the order in which
     * targets were first added; putting a raid for a target already present replaces it in place
     * without moving it.
     */
    private final Map<String, VillageAiRaid> raidsByTargetVillageId = new LinkedHashMap<>();

    /**
     * Returns the one shared state for this world, built fresh or loaded from saved data through
     * TYPE on first access.
     */
    public static VillageAiRaidWorldState get(class_3218 world) {
        return world.method_17983().method_17924(TYPE, STATE_ID);
    }

    /**
     * Returns an unmodifiable snapshot, so later puts or removes do not change a list a caller
     * already holds.
     */
    public List<VillageAiRaid> getAll() {
        return List.copyOf(this.raidsByTargetVillageId.values());
    }

    /**
     * Returns null when no raid targets this village.
     */
    public VillageAiRaid get(String targetVillageId) {
        return this.raidsByTargetVillageId.get(targetVillageId);
    }

    /**
     * Ignores a null raid and a raid with a blank target id, which could not be looked up later; a
     * second raid for the same target overwrites the first.
     */
    public void put(VillageAiRaid raid) {
        if (raid == null || raid.targetVillageId().isBlank()) {
            return;
        }

        this.raidsByTargetVillageId.put(raid.targetVillageId(), raid);
        this.method_80();
    }

    /**
     * method_80 is only called when a raid was actually removed, so removing an unknown id changes
     * nothing.
     */
    public void remove(String targetVillageId) {
        if (this.raidsByTargetVillageId.remove(targetVillageId) != null) {
            this.method_80();
        }
    }

    /**
     * Writes the raids in map order as a list under "raids" on the compound it is given, and
     * returns that same compound.
     */
    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        class_2499 raids = new class_2499();

        for (VillageAiRaid raid : this.raidsByTargetVillageId.values()) {
            raids.add(raid.toNbt());
        }

        nbt.method_10566("raids", raids);
        return nbt;
    }

    /**
     * Later entries with the same target id overwrite earlier ones, and entries with a blank
     * target id are dropped, matching the rule that put enforces.
     */
    private static VillageAiRaidWorldState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        VillageAiRaidWorldState state = new VillageAiRaidWorldState();
        class_2499 raids = nbt.method_10554("raids", 10);

        for (int i = 0; i < raids.size(); i++) {
            VillageAiRaid raid = VillageAiRaid.fromNbt(raids.method_10602(i));
            if (!raid.targetVillageId().isBlank()) {
                state.raidsByTargetVillageId.put(raid.targetVillageId(), raid);
            }
        }

        return state;
    }

    /**
     * Only warmupEndsAtTick is non-final, but no method shown here changes it after construction.
     */
    public static final class VillageAiRaid {
        private final String invadingCastleId;
        private final String targetVillageId;
        private final String attackerLordName;
        private final String attackerKingdomId;
        private final String defenderKingdomId;
        private final long warmupDurationTicks;
        private long warmupEndsAtTick;

        public VillageAiRaid(
                String invadingCastleId,
                String targetVillageId,
                String attackerLordName,
                String attackerKingdomId,
                String defenderKingdomId,
                long warmupDurationTicks,
                long warmupEndsAtTick
        ) {
            // Each null string becomes "", so toNbt and the blank-id checks in the outer class
            // never see null.
            this.invadingCastleId = invadingCastleId == null ? "" : invadingCastleId;
            this.targetVillageId = targetVillageId == null ? "" : targetVillageId;
            this.attackerLordName = attackerLordName == null ? "" : attackerLordName;
            this.attackerKingdomId = attackerKingdomId == null ? "" : attackerKingdomId;
            this.defenderKingdomId = defenderKingdomId == null ? "" : defenderKingdomId;
            // Sets a floor of 20 ticks on the warmup length: a requested 5 is stored as 20, while
            // 600 stays 600.
            this.warmupDurationTicks = Math.max(20L, warmupDurationTicks);
            this.warmupEndsAtTick = warmupEndsAtTick;
        }

        public String invadingCastleId() {
            return this.invadingCastleId;
        }

        public String targetVillageId() {
            return this.targetVillageId;
        }

        public String attackerLordName() {
            return this.attackerLordName;
        }

        public String attackerKingdomId() {
            return this.attackerKingdomId;
        }

        public String defenderKingdomId() {
            return this.defenderKingdomId;
        }

        public long warmupDurationTicks() {
            return this.warmupDurationTicks;
        }

        public long warmupEndsAtTick() {
            return this.warmupEndsAtTick;
        }

        public class_2487 toNbt() {
            class_2487 nbt = new class_2487();
            nbt.method_10582("invading_castle_id", this.invadingCastleId);
            nbt.method_10582("target_village_id", this.targetVillageId);
            nbt.method_10582("attacker_lord_name", this.attackerLordName);
            nbt.method_10582("attacker_kingdom_id", this.attackerKingdomId);
            nbt.method_10582("defender_kingdom_id", this.defenderKingdomId);
            nbt.method_10544("warmup_duration_ticks", this.warmupDurationTicks);
            nbt.method_10544("warmup_ends_at_tick", this.warmupEndsAtTick);
            return nbt;
        }

        /**
         * Saved data that has no warmup_duration_ticks key gets 1200 ticks; the constructor then
         * applies its 20-tick floor to any value that is present.
         */
        public static VillageAiRaid fromNbt(class_2487 nbt) {
            return new VillageAiRaid(
                    nbt.method_10558("invading_castle_id"),
                    nbt.method_10558("target_village_id"),
                    nbt.method_10558("attacker_lord_name"),
                    nbt.method_10558("attacker_kingdom_id"),
                    nbt.method_10558("defender_kingdom_id"),
                    nbt.method_10545("warmup_duration_ticks") ? nbt.method_10537("warmup_duration_ticks") : 1_200L,
                    nbt.method_10537("warmup_ends_at_tick")
            );
        }
    }
}
