/*
 * World-saved store for event data: the latest state for each player, keyed by UUID, and a bounded
 * history of recent occurrences. WorldEventSystem reads and updates player states on each
 * evaluation and appends every fired occurrence here. Both collections keep insertion order and
 * are written to and read from lists under "players" and "recent_occurrences". Changes call
 * method_80.
 */
package trep.got.world.event;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

public final class WorldEventState extends class_18 {
  /**
   * Cap on the occurrence history; the oldest occurrences are discarded first.
   */
  private static final int MAX_RECENT_OCCURRENCES = 128;
  public static final String STATE_ID = "gotmod.world_events";

  private static final class_18.class_8645<WorldEventState> TYPE =
      new class_18.class_8645<>(
          WorldEventState::new,
          WorldEventState::fromNbt,
          class_4284.field_45077
      );

  private final Map<UUID, WorldEventPlayerState> players = new LinkedHashMap<>();
  /**
   * A LinkedList gives cheap removal from the front when the cap is exceeded.
   */
  private final LinkedList<WorldEventOccurrence> recentOccurrences = new LinkedList<>();

  public static WorldEventState get(class_3218 world) {
    return world.method_17983().method_17924(TYPE, STATE_ID);
  }

  public WorldEventPlayerState getPlayerState(UUID playerUuid) {
    return players.get(playerUuid);
  }

  /**
   * Putting back an existing state object still calls method_80, which is how WorldEventSystem
   * gets method_80 called after changing a state through update.
   */
  public void putPlayerState(WorldEventPlayerState playerState) {
    players.put(playerState.playerUuid(), playerState);
    this.method_80();
  }

  public void removePlayerState(UUID playerUuid) {
    if (players.remove(playerUuid) != null) {
      this.method_80();
    }
  }

  /**
   * Returns a live view of the map values, so callers that remove states while iterating must copy
   * it first, as WorldEventSystem does.
   */
  public Collection<WorldEventPlayerState> playerStates() {
    return players.values();
  }

  /**
   * Example: with 128 stored, adding one makes 129, and the loop drops the oldest, leaving 128.
   */
  public void recordOccurrence(WorldEventOccurrence occurrence) {
    recentOccurrences.addLast(occurrence);
    while (recentOccurrences.size() > MAX_RECENT_OCCURRENCES) {
      recentOccurrences.removeFirst();
    }
    this.method_80();
  }

  @Override
  public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
    class_2499 playerList = new class_2499();
    for (WorldEventPlayerState playerState : players.values()) {
      playerList.add(playerState.toNbt());
    }
    nbt.method_10566("players", playerList);

    class_2499 occurrenceList = new class_2499();
    for (WorldEventOccurrence occurrence : recentOccurrences) {
      occurrenceList.add(occurrence.toNbt());
    }
    nbt.method_10566("recent_occurrences", occurrenceList);
    return nbt;
  }

  /**
   * Player states are keyed by the UUID read from each tag, so a duplicate UUID keeps the last
   * state.
   */
  private static WorldEventState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
    WorldEventState state = new WorldEventState();

    class_2499 playerList = nbt.method_10554("players", 10);
    for (int i = 0; i < playerList.size(); i++) {
      WorldEventPlayerState playerState = WorldEventPlayerState.fromNbt(playerList.method_10602(i));
      state.players.put(playerState.playerUuid(), playerState);
    }

    class_2499 occurrenceList = nbt.method_10554("recent_occurrences", 10);
    for (int i = 0; i < occurrenceList.size(); i++) {
      state.recentOccurrences.add(WorldEventOccurrence.fromNbt(occurrenceList.method_10602(i)));
    }

    return state;
  }
}
