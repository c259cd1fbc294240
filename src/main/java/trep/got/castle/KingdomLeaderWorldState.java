/*
 * Stores world-level data holding at most one KingdomLeaderProfile per kingdom id, plus a revision
 * counter that increases each time a different profile is stored. Callers get the shared instance
 * with get(world), read leaders with getLeader and change them with putLeader. method_75 saves
 * only the profile list, and fromNbt rebuilds the map from it, dropping entries with a blank
 * kingdom id.
 */
package trep.got.castle;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

public final class KingdomLeaderWorldState extends class_18 {
   public static final String STATE_ID = "gotmod.kingdom_leaders";
   private static final class_18.class_8645<KingdomLeaderWorldState> TYPE = new class_18.class_8645<>(
      KingdomLeaderWorldState::new, KingdomLeaderWorldState::fromNbt, class_4284.field_45077
   );
   /**
    * Insertion-ordered and keyed by kingdom id, so saves list leaders in the order their kingdoms
    * were first added.
    */
   private final Map<String, KingdomLeaderWorldState.KingdomLeaderProfile> leadersByKingdomId = new LinkedHashMap<String, KingdomLeaderWorldState.KingdomLeaderProfile>();
   /**
    * This field is not written by method_75 or read by fromNbt, so it starts at 0 on every load.
    * It only tells callers whether leaders changed during the current session.
    */
   private long revision = 0L;

   public static KingdomLeaderWorldState get(class_3218 world) {
      return world.method_17983().method_17924(TYPE, "gotmod.kingdom_leaders");
   }

   /**
    * A null id returns null instead of reaching the map. An unknown id also returns null.
    */
   public KingdomLeaderWorldState.KingdomLeaderProfile getLeader(String kingdomId) {
      return kingdomId == null ? null : this.leadersByKingdomId.get(kingdomId);
   }

   public long getRevision() {
      return this.revision;
   }

   public void putLeader(KingdomLeaderWorldState.KingdomLeaderProfile profile) {
      if (profile != null && !profile.kingdomId().isBlank()) {
         KingdomLeaderWorldState.KingdomLeaderProfile existing = this.leadersByKingdomId.get(profile.kingdomId());
         // Record equality compares all five components, so storing an identical profile leaves
         // both the revision and method_80 untouched. When no leader exists yet, existing is null
         // and the comparison is false, so the first profile for a kingdom is always stored and
         // counted.
         if (!profile.equals(existing)) {
            this.leadersByKingdomId.put(profile.kingdomId(), profile);
            this.revision++;
            this.method_80();
         }
      }
   }

   public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
      class_2499 leaders = new class_2499();
      for (KingdomLeaderWorldState.KingdomLeaderProfile profile : this.leadersByKingdomId.values()) {
         leaders.add(profile.toNbt());
      }

      nbt.method_10566("leaders", leaders);
      return nbt;
   }

   /**
    * The leaders list is read with method_10554. Each element becomes a profile, and profiles with
    * a blank kingdom id are skipped, which matches the check in putLeader.
    */
   private static KingdomLeaderWorldState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
      KingdomLeaderWorldState state = new KingdomLeaderWorldState();
      class_2499 leaders = nbt.method_10554("leaders", 10);

      for (int i = 0; i < leaders.size(); i++) {
         KingdomLeaderWorldState.KingdomLeaderProfile profile = KingdomLeaderWorldState.KingdomLeaderProfile.fromNbt(leaders.method_10602(i));
         if (!profile.kingdomId().isBlank()) {
            state.leadersByKingdomId.put(profile.kingdomId(), profile);
         }
      }

      return state;
   }

   public static record KingdomLeaderProfile(String kingdomId, String houseId, String lordId, String lordName, String castleId) {
      /**
       * Turns each null component into the empty string, so toNbt never writes a null string and
       * equality checks in putLeader treat null and empty the same.
       */
      public KingdomLeaderProfile(String kingdomId, String houseId, String lordId, String lordName, String castleId) {
         kingdomId = kingdomId == null ? "" : kingdomId;
         houseId = houseId == null ? "" : houseId;
         lordId = lordId == null ? "" : lordId;
         lordName = lordName == null ? "" : lordName;
         castleId = castleId == null ? "" : castleId;
         this.kingdomId = kingdomId;
         this.houseId = houseId;
         this.lordId = lordId;
         this.lordName = lordName;
         this.castleId = castleId;
      }

      public class_2487 toNbt() {
         class_2487 nbt = new class_2487();
         nbt.method_10582("kingdom_id", this.kingdomId);
         nbt.method_10582("house_id", this.houseId);
         nbt.method_10582("lord_id", this.lordId);
         nbt.method_10582("lord_name", this.lordName);
         nbt.method_10582("castle_id", this.castleId);
         return nbt;
      }

      /**
       * Passes every read string through the canonical constructor, so its null-to-empty rule also
       * applies to loaded profiles.
       */
      public static KingdomLeaderWorldState.KingdomLeaderProfile fromNbt(class_2487 nbt) {
         return new KingdomLeaderWorldState.KingdomLeaderProfile(
            nbt.method_10558("kingdom_id"),
            nbt.method_10558("house_id"),
            nbt.method_10558("lord_id"),
            nbt.method_10558("lord_name"),
            nbt.method_10558("castle_id")
         );
      }
   }
}
