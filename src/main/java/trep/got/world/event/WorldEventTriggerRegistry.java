/*
 * Holds the fixed, unmodifiable list of the five triggers that WorldEventSystem runs on each
 * player evaluation. List order is evaluation order, so when several triggers fire in one pass,
 * their occurrences are recorded in this order.
 */
package trep.got.world.event;

import java.util.List;

import trep.got.world.event.trigger.BiomeEntryWorldEventTrigger;
import trep.got.world.event.trigger.CastleClaimWorldEventTrigger;
import trep.got.world.event.trigger.LordLetterRobberAmbushWorldEventTrigger;
import trep.got.world.event.trigger.TravelStatusWorldEventTrigger;
import trep.got.world.event.trigger.VehicleChangeWorldEventTrigger;

public final class WorldEventTriggerRegistry {
  private static final List<WorldEventTrigger> TRIGGERS = List.of(
      new BiomeEntryWorldEventTrigger(),
      new CastleClaimWorldEventTrigger(),
      new LordLetterRobberAmbushWorldEventTrigger(),
      new TravelStatusWorldEventTrigger(),
      new VehicleChangeWorldEventTrigger()
  );

  private WorldEventTriggerRegistry() {
  }

  public static List<WorldEventTrigger> triggers() {
    return TRIGGERS;
  }
}
