/*
 * Drives world-event detection from the end of each server tick, using one world's WorldEventState
 * for all players. Each online player is evaluated once per 10 ticks. On each evaluation a fresh
 * snapshot is captured, every registered trigger compares it with the player's previous snapshot,
 * and fired occurrences are recorded, logged and passed to LordLetterRobberAmbushService. Every
 * 200 ticks, the states of players who are no longer online are removed.
 */
package trep.got.world.event;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import trep.got.GotMod;
import trep.got.world.event.context.WorldEventContextService;
import trep.got.world.event.context.WorldEventPlayerSnapshot;

public final class WorldEventSystem {
  private static final long WORLD_EVENT_EVALUATION_INTERVAL_TICKS = 10L;
  private static final long WORLD_EVENT_STALE_STATE_CLEANUP_INTERVAL_TICKS = 200L;

  private WorldEventSystem() {
  }

  public static void initialize() {
    ServerTickEvents.END_SERVER_TICK.register(WorldEventSystem::tickServer);
  }

  private static void tickServer(MinecraftServer server) {
    // The state always comes from the world returned by method_30002, whatever world the player is
    // in.
    class_3218 stateWorld = server.method_30002();
    if (stateWorld == null) {
      return;
    }

    WorldEventState state = WorldEventState.get(stateWorld);
    long worldTick = stateWorld.method_8510();
    // Each player is evaluated once per interval, spread across ticks by UUID hash.
    long evaluationBucket = Math.floorMod(worldTick, WORLD_EVENT_EVALUATION_INTERVAL_TICKS);
    boolean cleanupStaleState = worldTick % WORLD_EVENT_STALE_STATE_CLEANUP_INTERVAL_TICKS == 0L;
    // Filled with every online player, including those skipped by the bucket check, so cleanup
    // keeps their states.
    Set<UUID> activePlayers = cleanupStaleState ? new HashSet<>(server.method_3760().method_14571().size()) : null;

    for (class_3222 player : server.method_3760().method_14571()) {
      if (activePlayers != null) {
        activePlayers.add(player.method_5667());
      }

      if (Math.floorMod(player.method_5667().hashCode(), WORLD_EVENT_EVALUATION_INTERVAL_TICKS) != evaluationBucket) {
        continue;
      }

      WorldEventPlayerSnapshot current = WorldEventContextService.capture(player, server, worldTick);
      WorldEventPlayerState previousState = state.getPlayerState(player.method_5667());
      // Null on a player's first evaluation, so triggers must accept a null previous snapshot.
      WorldEventPlayerSnapshot previous = previousState == null ? null : previousState.snapshot();

      // Triggers run before the stored snapshot is replaced, so each one compares against the last
      // evaluation, and several can fire in one pass.
      for (WorldEventTrigger trigger : WorldEventTriggerRegistry.triggers()) {
        WorldEventOccurrence occurrence = trigger.evaluate(previous, current);
        if (occurrence != null) {
          state.recordOccurrence(occurrence);
          GotMod.LOGGER.info(
              "World event triggered for {}: {} [{}]",
              player.method_7334().getName(),
              occurrence.summary(),
              occurrence.triggerId()
          );
          LordLetterRobberAmbushService.handleOccurrence(player, current, occurrence);
        }
      }

      // Saving current after the triggers makes it the previous snapshot for this player's next
      // evaluation ten ticks later.
      if (previousState == null) {
        state.putPlayerState(new WorldEventPlayerState(player.method_5667(), current, worldTick));
      } else {
        previousState.update(current, worldTick);
        state.putPlayerState(previousState);
      }
    }

    if (!cleanupStaleState) {
      return;
    }

    // Copied with toList because removePlayerState changes the map behind playerStates.
    for (WorldEventPlayerState playerState : state.playerStates().stream().toList()) {
      if (!activePlayers.contains(playerState.playerUuid())) {
        state.removePlayerState(playerState.playerUuid());
      }
    }
  }
}
