/*
 * Keeps per-kingdom tourney bookkeeping that is saved with the world: the current TourneyEntry for
 * each kingdom, an integer cursor per kingdom, and which players have attended which tourney.
 * Kingdom ids pass through normalize before every lookup or store, so " north" and "north" share
 * one slot. Replacing or removing a kingdom's entry also drops attendance records for a tourney
 * id. Mutations call method_80 once they change an entry or an attendance record. method_75 writes
 * the three collections under "active", "cursors" and "attended", and fromNbt reads them back.
 */
package trep.got.world.event;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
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

public final class TourneyWorldState extends class_18 {
  public static final String STATE_ID = "gotmod.tourneys";

  /**
   * TYPE bundles the empty constructor and fromNbt, and get passes it to method_17924 together
   * with STATE_ID.
   */
  private static final class_18.class_8645<TourneyWorldState> TYPE =
      new class_18.class_8645<>(
          TourneyWorldState::new,
          TourneyWorldState::fromNbt,
          class_4284.field_45077
      );

  /**
   * Keyed by normalized kingdom id; the LinkedHashMap keeps insertion order, which is also the
   * order in which entries are saved.
   */
  private final Map<String, TourneyEntry> activeByKingdom = new LinkedHashMap<>();
  /**
   * Holds one cursor per normalized kingdom id, and put clamps the value so it is never negative;
   * a kingdom without a cursor reads as 0.
   */
  private final Map<String, Integer> cursorByKingdom = new LinkedHashMap<>();
  // Entries are stored as "<player uuid>|<tourney id>".
  private final Set<String> attended = new LinkedHashSet<>();

  public static TourneyWorldState get(class_3218 world) {
    return world.method_17983().method_17924(TYPE, STATE_ID);
  }

  public TourneyEntry getActive(String kingdomId) {
    return activeByKingdom.get(normalize(kingdomId));
  }

  public Set<String> activeKingdomIds() {
    return Set.copyOf(activeByKingdom.keySet());
  }

  /**
   * Scans every active entry in turn; a null or blank castle id never matches.
   */
  public boolean isActiveCastle(String castleId) {
    if (castleId == null || castleId.isBlank()) {
      return false;
    }
    for (TourneyEntry entry : activeByKingdom.values()) {
      if (castleId.equals(entry.castleId())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Null arguments give false instead of building a key such as "null|id".
   */
  public boolean hasAttended(UUID playerUuid, String tourneyId) {
    return playerUuid != null
        && tourneyId != null
        && attended.contains(playerUuid + "|" + tourneyId);
  }

  /**
   * Blank tourney ids are ignored, and method_80 runs only when the key was not already present,
   * so a repeat call changes nothing.
   */
  public void markAttended(UUID playerUuid, String tourneyId) {
    if (playerUuid == null || tourneyId == null || tourneyId.isBlank()) {
      return;
    }
    if (attended.add(playerUuid + "|" + tourneyId)) {
      this.method_80();
    }
  }

  public int cursor(String kingdomId) {
    return cursorByKingdom.getOrDefault(normalize(kingdomId), 0);
  }

  /**
   * Drops attendance records ending in "|" plus the new entry's tourney id, while records for the
   * replaced entry's id are kept; a blank kingdom id or a null entry is ignored. Example:
   * put("north", e, -3) stores cursor 0.
   */
  public void put(String kingdomId, TourneyEntry entry, int nextCursor) {
    String key = normalize(kingdomId);
    if (key.isBlank() || entry == null) {
      return;
    }
    activeByKingdom.put(key, entry);
    cursorByKingdom.put(key, Math.max(0, nextCursor));
    attended.removeIf(value -> value.endsWith("|" + entry.tourneyId()));
    this.method_80();
  }

  /**
   * The cursor is removed even when there was no entry, but attendance cleanup and method_80
   * happen only if an entry existed.
   */
  public void remove(String kingdomId) {
    String key = normalize(kingdomId);
    TourneyEntry removed = activeByKingdom.remove(key);
    cursorByKingdom.remove(key);
    if (removed != null) {
      attended.removeIf(value -> value.endsWith("|" + removed.tourneyId()));
      this.method_80();
    }
  }

  /**
   * Each entry's tag gets the map key as kingdom_id, because TourneyEntry.toNbt does not write the
   * record's own kingdomId; on load that key becomes the record's kingdomId.
   */
  @Override
  public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
    class_2499 activeList = new class_2499();
    for (Map.Entry<String, TourneyEntry> entry : activeByKingdom.entrySet()) {
      class_2487 tag = entry.getValue().toNbt();
      tag.method_10582("kingdom_id", entry.getKey());
      activeList.add(tag);
    }
    nbt.method_10566("active", activeList);

    class_2487 cursors = new class_2487();
    for (Map.Entry<String, Integer> entry : cursorByKingdom.entrySet()) {
      cursors.method_10569(entry.getKey(), entry.getValue());
    }
    nbt.method_10566("cursors", cursors);

    class_2499 attendedList = new class_2499();
    for (String key : attended) {
      attendedList.add(class_2519.method_23256(key));
    }
    nbt.method_10566("attended", attendedList);

    return nbt;
  }

  /**
   * Keys are normalized again on load, so later saved ids overwrite earlier ones that trim to the
   * same value.
   */
  private static TourneyWorldState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
    TourneyWorldState state = new TourneyWorldState();

    class_2499 activeList = nbt.method_10554("active", 10);
    for (int i = 0; i < activeList.size(); i++) {
      class_2487 tag = activeList.method_10602(i);
      state.activeByKingdom.put(normalize(tag.method_10558("kingdom_id")), TourneyEntry.fromNbt(tag));
    }

    class_2487 cursors = nbt.method_10562("cursors");
    for (String key : cursors.method_10541()) {
      state.cursorByKingdom.put(normalize(key), cursors.method_10550(key));
    }

    class_2499 attendedList = nbt.method_10554("attended", 8);
    for (int i = 0; i < attendedList.size(); i++) {
      state.attended.add(attendedList.method_10608(i));
    }
    return state;
  }

  /**
   * Null becomes the empty string; put rejects it as blank, and the other lookups simply find
   * nothing under it.
   */
  private static String normalize(String value) {
    return value == null ? "" : value.trim();
  }

  public record TourneyEntry(
      String tourneyId,
      String castleId,
      String castleName,
      String kingdomId,
      String houseId,
      String lordName,
      long day
  ) {
    private class_2487 toNbt() {
      class_2487 nbt = new class_2487();
      nbt.method_10582("tourney_id", tourneyId);
      nbt.method_10582("castle_id", castleId);
      nbt.method_10582("castle_name", castleName);
      nbt.method_10582("house_id", houseId);
      nbt.method_10582("lord_name", lordName);
      nbt.method_10544("day", day);
      return nbt;
    }

    /**
     * Reads kingdom_id from the same tag, which method_75 filled from the map key.
     */
    private static TourneyEntry fromNbt(class_2487 nbt) {
      return new TourneyEntry(
          nbt.method_10558("tourney_id"),
          nbt.method_10558("castle_id"),
          nbt.method_10558("castle_name"),
          nbt.method_10558("kingdom_id"),
          nbt.method_10558("house_id"),
          nbt.method_10558("lord_name"),
          nbt.method_10537("day")
      );
    }
  }
}
