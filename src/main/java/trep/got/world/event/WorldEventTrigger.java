/*
 * Contract for a world-event check: evaluate compares two snapshots of one player and returns an
 * occurrence when the event fires, or null otherwise.
 */
package trep.got.world.event;

import org.jetbrains.annotations.Nullable;

import trep.got.world.event.context.WorldEventPlayerSnapshot;

public interface WorldEventTrigger {
  String id();

  @Nullable
  WorldEventOccurrence evaluate(@Nullable WorldEventPlayerSnapshot previous, WorldEventPlayerSnapshot current);
}
