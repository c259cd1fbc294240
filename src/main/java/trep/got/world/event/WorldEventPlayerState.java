/*
 * Mutable holder for a player's most recent WorldEventPlayerSnapshot and the world tick at which
 * it was taken, saved as a compound with the snapshot nested under "snapshot". WorldEventSystem
 * replaces both through update each time the player is evaluated, so the stored snapshot is the
 * one the next evaluation's triggers compare against.
 */
package trep.got.world.event;

import java.util.UUID;

import net.minecraft.class_2487;

import trep.got.world.event.context.WorldEventPlayerSnapshot;

public final class WorldEventPlayerState {
  private final UUID playerUuid;
  private WorldEventPlayerSnapshot snapshot;
  private long lastUpdatedTick;

  public WorldEventPlayerState(UUID playerUuid, WorldEventPlayerSnapshot snapshot, long lastUpdatedTick) {
    this.playerUuid = playerUuid;
    this.snapshot = snapshot;
    this.lastUpdatedTick = lastUpdatedTick;
  }

  public UUID playerUuid() {
    return playerUuid;
  }

  public WorldEventPlayerSnapshot snapshot() {
    return snapshot;
  }

  public long lastUpdatedTick() {
    return lastUpdatedTick;
  }

  /**
   * Replaces the snapshot and the tick together, so the tick always matches the snapshot held.
   */
  public void update(WorldEventPlayerSnapshot snapshot, long worldTick) {
    this.snapshot = snapshot;
    this.lastUpdatedTick = worldTick;
  }

  public class_2487 toNbt() {
    class_2487 nbt = new class_2487();
    nbt.method_25927("player_uuid", playerUuid);
    nbt.method_10566("snapshot", snapshot.toNbt());
    nbt.method_10544("last_updated_tick", lastUpdatedTick);
    return nbt;
  }

  public static WorldEventPlayerState fromNbt(class_2487 nbt) {
    return new WorldEventPlayerState(
        nbt.method_25926("player_uuid"),
        WorldEventPlayerSnapshot.fromNbt(nbt.method_10562("snapshot")),
        nbt.method_10537("last_updated_tick")
    );
  }
}
