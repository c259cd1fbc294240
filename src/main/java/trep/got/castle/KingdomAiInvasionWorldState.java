/*
 * Stores world-level data for AI kingdom invasions: at most one KingdomAiInvasion per target
 * castle id, a next-invasion day per castle id and per lord key, a count of queued manual progress
 * days, and a running tick offset. Callers get the shared instance with get(world) and then read
 * or change it. Each mutating method calls method_80 only when its input passes that method's
 * checks. method_75 writes everything into one compound, and fromNbt rebuilds a fresh instance
 * from it, clamping stored days and counters to zero or above and dropping invasions whose target
 * castle id is blank.
 */
package trep.got.castle;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

public final class KingdomAiInvasionWorldState extends class_18 {
   public static final String STATE_ID = "gotmod.kingdom_ai_invasions";
   /**
    * Pairs the no-argument constructor, which gives an empty state, with fromNbt, which loads a
    * saved one; get(world) passes this to method_17924 together with the state id.
    */
   private static final class_18.class_8645<KingdomAiInvasionWorldState> TYPE = new class_18.class_8645<>(
      KingdomAiInvasionWorldState::new, KingdomAiInvasionWorldState::fromNbt, class_4284.field_45077
   );
   /**
    * Keyed by target castle id, so a castle can be the target of at most one invasion at a time. A
    * second put for the same castle replaces the first. Insertion order is kept, so getAll and the
    * save list invasions in the order they were first added.
    */
   private final Map<String, KingdomAiInvasion> invasionsByTargetCastleId = new LinkedHashMap<String, KingdomAiInvasion>();
   /**
    * Values are day numbers of at least zero, because both the setter and the loader clamp them. A
    * castle with no entry reads as day 0.
    */
   private final Map<String, Long> nextInvasionDayByCastleId = new LinkedHashMap<String, Long>();
   /**
    * Keyed by KingdomAiInvasion.lordKey() style strings. Values are clamped to zero or above in
    * the same way as the castle map.
    */
   private final Map<String, Long> nextInvasionDayByLordKey = new LinkedHashMap<String, Long>();
   /**
    * Only ever increased by queueManualProgressDay and decreased by
    * consumeQueuedManualProgressDays, which stops at zero, so the count never goes negative.
    */
   private long queuedManualProgressDays = 0L;
   /**
    * Grows only through addProgressOffsetTicks, which ignores zero and negative amounts, so it
    * never decreases while the game runs. The loader also clamps it to zero or above.
    */
   private long progressOffsetTicks = 0L;

   public static KingdomAiInvasionWorldState get(class_3218 world) {
      return world.method_17983().method_17924(TYPE, "gotmod.kingdom_ai_invasions");
   }

   /**
    * Returns an unmodifiable snapshot of the map's values. Adding or removing invasions afterwards
    * does not change the returned list, but the invasion objects in it are the same mutable
    * instances held in the map.
    */
   public List<KingdomAiInvasionWorldState.KingdomAiInvasion> getAll() {
      return List.copyOf(this.invasionsByTargetCastleId.values());
   }

   public KingdomAiInvasionWorldState.KingdomAiInvasion get(String targetCastleId) {
      return this.invasionsByTargetCastleId.get(targetCastleId);
   }

   /**
    * Null invasions and blank target ids are ignored with no method_80 call. Changes made later
    * through the stored invasion's own setters do not call method_80; only methods of this class
    * do.
    */
   public void put(KingdomAiInvasionWorldState.KingdomAiInvasion invasion) {
      if (invasion != null && !invasion.targetCastleId().isBlank()) {
         this.invasionsByTargetCastleId.put(invasion.targetCastleId(), invasion);
         this.method_80();
      }
   }

   /**
    * method_80 runs only if an entry was actually removed, so removing an unknown id changes
    * nothing.
    */
   public void remove(String targetCastleId) {
      if (this.invasionsByTargetCastleId.remove(targetCastleId) != null) {
         this.method_80();
      }
   }

   /**
    * Null or blank ids and castles never set all read as day 0.
    */
   public long getNextInvasionDayForCastle(String castleId) {
      if (castleId == null || castleId.isBlank()) {
         return 0L;
      }
      return this.nextInvasionDayByCastleId.getOrDefault(castleId, 0L);
   }

   /**
    * Negative days are stored as 0. For example, a day of -4 is saved as 0. method_80 runs even if
    * the value is unchanged.
    */
   public void setNextInvasionDayForCastle(String castleId, long day) {
      if (castleId != null && !castleId.isBlank()) {
         this.nextInvasionDayByCastleId.put(castleId, Math.max(0L, day));
         this.method_80();
      }
   }

   public long getNextInvasionDayForLord(String lordKey) {
      if (lordKey == null || lordKey.isBlank()) {
         return 0L;
      }
      return this.nextInvasionDayByLordKey.getOrDefault(lordKey, 0L);
   }

   public void setNextInvasionDayForLord(String lordKey, long day) {
      if (lordKey != null && !lordKey.isBlank()) {
         this.nextInvasionDayByLordKey.put(lordKey, Math.max(0L, day));
         this.method_80();
      }
   }

   public long getQueuedManualProgressDays() {
      return this.queuedManualProgressDays;
   }

   public long getProgressOffsetTicks() {
      return this.progressOffsetTicks;
   }

   /**
    * For example, an offset of 100 plus 40 gives 140, while adding 0 or -40 returns early and
    * leaves both the offset and the method_80 call untouched.
    */
   public void addProgressOffsetTicks(long ticks) {
      if (ticks <= 0L) {
         return;
      }
      this.progressOffsetTicks += ticks;
      this.method_80();
   }

   /**
    * Counts by scanning every invasion and comparing its derived lordKey(), so the cost grows with
    * the number of invasions. A blank argument returns 0 early, which keeps it from matching
    * invasions whose lordKey() is the empty string.
    */
   public int activeInvasionsForLord(String lordKey) {
      if (lordKey == null || lordKey.isBlank()) {
         return 0;
      }
      int count = 0;
      for (KingdomAiInvasionWorldState.KingdomAiInvasion invasion : this.invasionsByTargetCastleId.values()) {
         if (lordKey.equals(invasion.lordKey())) {
            count++;
         }
      }
      return count;
   }

   public void queueManualProgressDay() {
      this.queuedManualProgressDays += 1L;
      this.method_80();
   }

   /**
    * Does nothing, and skips method_80, when the amount is not positive or nothing is queued.
    */
   public void consumeQueuedManualProgressDays(long amount) {
      if (amount <= 0L || this.queuedManualProgressDays <= 0L) {
         return;
      }
      // Takes away at most what is queued. For example, 3 queued minus an amount of 5 gives max(0,
      // -2) = 0 rather than a negative count.
      this.queuedManualProgressDays = Math.max(0L, this.queuedManualProgressDays - amount);
      this.method_80();
   }

   /**
    * Writes the invasions as a list of per-invasion compounds. The two day maps are written as
    * compounds whose keys are the castle ids or lord keys and whose values are longs. The two
    * counters are written as plain longs.
    */
   public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
      class_2499 invasions = new class_2499();
      for (KingdomAiInvasionWorldState.KingdomAiInvasion invasion : this.invasionsByTargetCastleId.values()) {
         invasions.add(invasion.toNbt());
      }
      nbt.method_10566("invasions", invasions);
      class_2487 castleCooldowns = new class_2487();
      for (Map.Entry<String, Long> entry : this.nextInvasionDayByCastleId.entrySet()) {
         castleCooldowns.method_10544(entry.getKey(), entry.getValue().longValue());
      }
      nbt.method_10566("next_invasion_day_by_castle_id", castleCooldowns);
      class_2487 lordCooldowns = new class_2487();
      for (Map.Entry<String, Long> entry : this.nextInvasionDayByLordKey.entrySet()) {
         lordCooldowns.method_10544(entry.getKey(), entry.getValue().longValue());
      }
      nbt.method_10566("next_invasion_day_by_lord_key", lordCooldowns);
      nbt.method_10544("queued_manual_progress_days", this.queuedManualProgressDays);
      nbt.method_10544("progress_offset_ticks", this.progressOffsetTicks);
      return nbt;
   }

   /**
    * Each section is optional. A missing map or counter leaves the empty or zero default in place,
    * so data saved without these keys still loads.
    */
   private static KingdomAiInvasionWorldState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
      KingdomAiInvasionWorldState state = new KingdomAiInvasionWorldState();
      class_2499 invasions = nbt.method_10554("invasions", 10);
      for (int i = 0; i < invasions.size(); i++) {
         KingdomAiInvasionWorldState.KingdomAiInvasion invasion = KingdomAiInvasionWorldState.KingdomAiInvasion.fromNbt(invasions.method_10602(i));
         // Invasions saved with a blank target id are dropped on load, which matches the check in
         // put.
         if (!invasion.targetCastleId().isBlank()) {
            state.invasionsByTargetCastleId.put(invasion.targetCastleId(), invasion);
         }
      }
      if (nbt.method_10573("next_invasion_day_by_castle_id", 10)) {
         class_2487 castleCooldowns = nbt.method_10562("next_invasion_day_by_castle_id");
         for (String castleId : castleCooldowns.method_10541()) {
            // Clamps negative stored days to 0, the same rule that setNextInvasionDayForCastle
            // enforces.
            state.nextInvasionDayByCastleId.put(castleId, Math.max(0L, castleCooldowns.method_10537(castleId)));
         }
      }
      if (nbt.method_10573("next_invasion_day_by_lord_key", 10)) {
         class_2487 lordCooldowns = nbt.method_10562("next_invasion_day_by_lord_key");
         for (String lordKey : lordCooldowns.method_10541()) {
            state.nextInvasionDayByLordKey.put(lordKey, Math.max(0L, lordCooldowns.method_10537(lordKey)));
         }
      }
      if (nbt.method_10545("queued_manual_progress_days")) {
         state.queuedManualProgressDays = Math.max(0L, nbt.method_10537("queued_manual_progress_days"));
      }
      if (nbt.method_10545("progress_offset_ticks")) {
         state.progressOffsetTicks = Math.max(0L, nbt.method_10537("progress_offset_ticks"));
      }
      return state;
   }

   /**
    * A mutable record of one invasion. The identity, route and timing fields are fixed at
    * construction, while arrival, battle start, warmup end, attacker count, skip protection and
    * the attacker set change over its life.
    */
   public static final class KingdomAiInvasion {
      private final String invadingCastleId;
      private final String targetCastleId;
      private final String attackerLordName;
      private final String attackerPlayerUuid;
      private final String attackerKingdomId;
      private final String attackerHouseId;
      private final String attackerReligionId;
      private final String defenderKingdomId;
      private final String modeId;
      private final String attackingCastleTierId;
      private final String attackerHighestTierId;
      private final int partyStartChunkX;
      private final int partyStartChunkZ;
      private final int partyTargetChunkX;
      private final int partyTargetChunkZ;
      private final long partyDepartureTick;
      private final long partyArrivalTick;
      private final long warmupDurationTicks;
      private long warmupEndsAtTick;
      private boolean partyArrived;
      private boolean liveBattleStarted;
      /**
       * Kept separately from attackerUuids: adding or removing a UUID does not change this count,
       * and only clearAttackers resets both together.
       */
      private int attackerCount;
      /**
       * Never negative, because the setter clamps it and consumeManualSkipProtectionDay stops at
       * zero. For example, 2 becomes 1 and then 0, and further calls leave it at 0.
       */
      private int manualSkipProtectionDays;
      /**
       * A LinkedHashSet, so duplicate UUIDs are stored once and insertion order is kept for toNbt.
       */
      private final LinkedHashSet<UUID> attackerUuids = new LinkedHashSet<>();

      public KingdomAiInvasion(
         String invadingCastleId,
         String targetCastleId,
         String attackerLordName,
         String attackerPlayerUuid,
         String attackerKingdomId,
         String attackerHouseId,
         String attackerReligionId,
         String defenderKingdomId,
         String modeId,
         String attackingCastleTierId,
         String attackerHighestTierId,
         int partyStartChunkX,
         int partyStartChunkZ,
         int partyTargetChunkX,
         int partyTargetChunkZ,
         long partyDepartureTick,
         long partyArrivalTick,
         long warmupDurationTicks,
         long warmupEndsAtTick
      ) {
         // Each null string becomes the empty string, so the getters never return null. The
         // exceptions are modeId and attackerHighestTierId, which fall back to the RAID mode id
         // and the SETTLEMENT tier id.
         this.invadingCastleId = invadingCastleId == null ? "" : invadingCastleId;
         this.targetCastleId = targetCastleId == null ? "" : targetCastleId;
         this.attackerLordName = attackerLordName == null ? "" : attackerLordName;
         this.attackerPlayerUuid = attackerPlayerUuid == null ? "" : attackerPlayerUuid;
         this.attackerKingdomId = attackerKingdomId == null ? "" : attackerKingdomId;
         this.attackerHouseId = attackerHouseId == null ? "" : attackerHouseId;
         this.attackerReligionId = attackerReligionId == null ? "" : attackerReligionId;
         this.defenderKingdomId = defenderKingdomId == null ? "" : defenderKingdomId;
         this.modeId = modeId == null ? CastleInvasionMode.RAID.getId() : modeId;
         this.attackingCastleTierId = attackingCastleTierId == null ? "" : attackingCastleTierId;
         this.attackerHighestTierId = attackerHighestTierId == null ? CastleTier.SETTLEMENT.getId() : attackerHighestTierId;
         this.partyStartChunkX = partyStartChunkX;
         this.partyStartChunkZ = partyStartChunkZ;
         this.partyTargetChunkX = partyTargetChunkX;
         this.partyTargetChunkZ = partyTargetChunkZ;
         // Keeps the timeline ordered. Departure is at least 0, and arrival is never before
         // departure. For example, departure -5 and arrival -1 become 0 and 0, and departure 100
         // with arrival 80 gives arrival 100.
         this.partyDepartureTick = Math.max(0L, partyDepartureTick);
         this.partyArrivalTick = Math.max(this.partyDepartureTick, partyArrivalTick);
         // The warmup lasts at least 20 ticks. A value of 0 or less becomes 20.
         this.warmupDurationTicks = Math.max(20L, warmupDurationTicks);
         // Unlike the other tick values, this one is stored as given, and setWarmupEndsAtTick can
         // change it later.
         this.warmupEndsAtTick = warmupEndsAtTick;
      }

      public String invadingCastleId() {
         return this.invadingCastleId;
      }

      public String targetCastleId() {
         return this.targetCastleId;
      }

      public String attackerLordName() {
         return this.attackerLordName;
      }

      public String attackerPlayerUuid() {
         return this.attackerPlayerUuid;
      }

      public String attackerKingdomId() {
         return this.attackerKingdomId;
      }

      public String attackerHouseId() {
         return this.attackerHouseId;
      }

      public String attackerReligionId() {
         return this.attackerReligionId;
      }

      public String defenderKingdomId() {
         return this.defenderKingdomId;
      }

      public String modeId() {
         return this.modeId;
      }

      public String attackingCastleTierId() {
         return this.attackingCastleTierId;
      }

      public String attackerHighestTierId() {
         return this.attackerHighestTierId;
      }

      public int partyStartChunkX() {
         return this.partyStartChunkX;
      }

      public int partyStartChunkZ() {
         return this.partyStartChunkZ;
      }

      public int partyTargetChunkX() {
         return this.partyTargetChunkX;
      }

      public int partyTargetChunkZ() {
         return this.partyTargetChunkZ;
      }

      public long partyDepartureTick() {
         return this.partyDepartureTick;
      }

      public long partyArrivalTick() {
         return this.partyArrivalTick;
      }

      public boolean partyArrived() {
         return this.partyArrived;
      }

      public void setPartyArrived(boolean partyArrived) {
         this.partyArrived = partyArrived;
      }

      public long warmupEndsAtTick() {
         return this.warmupEndsAtTick;
      }

      public long warmupDurationTicks() {
         return this.warmupDurationTicks;
      }

      public void setWarmupEndsAtTick(long warmupEndsAtTick) {
         this.warmupEndsAtTick = warmupEndsAtTick;
      }

      public boolean liveBattleStarted() {
         return this.liveBattleStarted;
      }

      public void setLiveBattleStarted(boolean liveBattleStarted) {
         this.liveBattleStarted = liveBattleStarted;
      }

      public int attackerCount() {
         return this.attackerCount;
      }

      public void setAttackerCount(int attackerCount) {
         this.attackerCount = Math.max(0, attackerCount);
      }

      public int manualSkipProtectionDays() {
         return this.manualSkipProtectionDays;
      }

      public void setManualSkipProtectionDays(int manualSkipProtectionDays) {
         this.manualSkipProtectionDays = Math.max(0, manualSkipProtectionDays);
      }

      public void consumeManualSkipProtectionDay() {
         if (this.manualSkipProtectionDays > 0) {
            this.manualSkipProtectionDays--;
         }
      }

      /**
       * Returns an unmodifiable copy. Changing the set goes through addAttackerUuid,
       * removeAttackerUuid or clearAttackers.
       */
      public Set<UUID> attackerUuids() {
         return Set.copyOf(this.attackerUuids);
      }

      public void addAttackerUuid(UUID attackerUuid) {
         if (attackerUuid != null) {
            this.attackerUuids.add(attackerUuid);
         }
      }

      public void removeAttackerUuid(UUID attackerUuid) {
         this.attackerUuids.remove(attackerUuid);
      }

      public void clearAttackers() {
         this.attackerUuids.clear();
         this.attackerCount = 0;
      }

      /**
       * Returns the empty string when either the kingdom id or the lord name is blank. Otherwise
       * it joins the kingdom id and the trimmed, lower-cased (Locale.ROOT) lord name with "|". For
       * example, kingdom "north" and name "  Grey Wolf " give "north|grey wolf", so names that
       * differ only in case or spacing share one key.
       */
      public String lordKey() {
         if (this.attackerKingdomId.isBlank() || this.attackerLordName.isBlank()) {
            return "";
         }
         return this.attackerKingdomId + "|" + this.attackerLordName.trim().toLowerCase(Locale.ROOT);
      }

      /**
       * Writes every field, including the mutable ones, under fixed snake_case keys. The attacker
       * UUIDs are written as a list of strings in set order.
       */
      public class_2487 toNbt() {
         class_2487 nbt = new class_2487();
         nbt.method_10582("invading_castle_id", this.invadingCastleId);
         nbt.method_10582("target_castle_id", this.targetCastleId);
         nbt.method_10582("attacker_lord_name", this.attackerLordName);
         nbt.method_10582("attacker_player_uuid", this.attackerPlayerUuid);
         nbt.method_10582("attacker_kingdom_id", this.attackerKingdomId);
         nbt.method_10582("attacker_house_id", this.attackerHouseId);
         nbt.method_10582("attacker_religion_id", this.attackerReligionId);
         nbt.method_10582("defender_kingdom_id", this.defenderKingdomId);
         nbt.method_10582("mode_id", this.modeId);
         nbt.method_10582("attacking_castle_tier_id", this.attackingCastleTierId);
         nbt.method_10582("attacker_highest_tier_id", this.attackerHighestTierId);
         nbt.method_10569("party_start_chunk_x", this.partyStartChunkX);
         nbt.method_10569("party_start_chunk_z", this.partyStartChunkZ);
         nbt.method_10569("party_target_chunk_x", this.partyTargetChunkX);
         nbt.method_10569("party_target_chunk_z", this.partyTargetChunkZ);
         nbt.method_10544("party_departure_tick", this.partyDepartureTick);
         nbt.method_10544("party_arrival_tick", this.partyArrivalTick);
         nbt.method_10544("warmup_duration_ticks", this.warmupDurationTicks);
         nbt.method_10544("warmup_ends_at_tick", this.warmupEndsAtTick);
         nbt.method_10556("party_arrived", this.partyArrived);
         nbt.method_10556("live_battle_started", this.liveBattleStarted);
         nbt.method_10569("attacker_count", this.attackerCount);
         nbt.method_10569("manual_skip_protection_days", this.manualSkipProtectionDays);
         class_2499 attackers = new class_2499();
         for (UUID uuid : this.attackerUuids) {
            attackers.add(class_2519.method_23256(uuid.toString()));
         }
         nbt.method_10566("attacker_uuids", attackers);
         return nbt;
      }

      /**
       * Fills in defaults for keys that may be absent. Missing chunk coordinates become 0, a
       * missing departure becomes 0, and a missing arrival tick falls back to the stored warmup
       * end. A missing warmup duration becomes 1200 ticks. All values then pass through the
       * constructor's clamps.
       */
      public static KingdomAiInvasionWorldState.KingdomAiInvasion fromNbt(class_2487 nbt) {
         KingdomAiInvasionWorldState.KingdomAiInvasion invasion = new KingdomAiInvasionWorldState.KingdomAiInvasion(
            nbt.method_10558("invading_castle_id"),
            nbt.method_10558("target_castle_id"),
            nbt.method_10558("attacker_lord_name"),
            nbt.method_10558("attacker_player_uuid"),
            nbt.method_10558("attacker_kingdom_id"),
            nbt.method_10558("attacker_house_id"),
            nbt.method_10558("attacker_religion_id"),
            nbt.method_10558("defender_kingdom_id"),
            nbt.method_10558("mode_id"),
            nbt.method_10558("attacking_castle_tier_id"),
            nbt.method_10558("attacker_highest_tier_id"),
            nbt.method_10545("party_start_chunk_x") ? nbt.method_10550("party_start_chunk_x") : 0,
            nbt.method_10545("party_start_chunk_z") ? nbt.method_10550("party_start_chunk_z") : 0,
            nbt.method_10545("party_target_chunk_x") ? nbt.method_10550("party_target_chunk_x") : 0,
            nbt.method_10545("party_target_chunk_z") ? nbt.method_10550("party_target_chunk_z") : 0,
            nbt.method_10545("party_departure_tick") ? nbt.method_10537("party_departure_tick") : 0L,
            nbt.method_10545("party_arrival_tick") ? nbt.method_10537("party_arrival_tick") : nbt.method_10537("warmup_ends_at_tick"),
            nbt.method_10545("warmup_duration_ticks") ? nbt.method_10537("warmup_duration_ticks") : 1200L,
            nbt.method_10537("warmup_ends_at_tick")
         );
         invasion.setPartyArrived(nbt.method_10577("party_arrived"));
         invasion.setLiveBattleStarted(nbt.method_10577("live_battle_started"));
         // Goes through the clamping setter, so a negative stored count loads as 0.
         invasion.setAttackerCount(nbt.method_10550("attacker_count"));
         // When the key is absent, protection stays at the field default of 0.
         if (nbt.method_10545("manual_skip_protection_days")) {
            invasion.setManualSkipProtectionDays(nbt.method_10550("manual_skip_protection_days"));
         }
         class_2499 attackers = nbt.method_10554("attacker_uuids", 8);
         for (int index = 0; index < attackers.size(); index++) {
            // Each UUID string is parsed on its own, so one bad entry is skipped without losing
            // the others.
            try {
               invasion.addAttackerUuid(UUID.fromString(attackers.method_10608(index)));
            } catch (IllegalArgumentException ignored) {
               // malformed UUID strings are skipped
            }
         }
         return invasion;
      }
   }
}
