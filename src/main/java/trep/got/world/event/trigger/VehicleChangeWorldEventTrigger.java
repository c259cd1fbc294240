/*
 * Emits a player_vehicle_change occurrence when the movement mode, mount type or vessel type
 * changes between snapshots. The summary is chosen from the new movement mode.
 */
package trep.got.world.event.trigger;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import trep.got.world.event.WorldEventOccurrence;
import trep.got.world.event.WorldEventTrigger;
import trep.got.world.event.context.WorldEventPlayerSnapshot;
import trep.got.world.event.context.WorldEventTravelContext;

public final class VehicleChangeWorldEventTrigger implements WorldEventTrigger {
    @Override
    public String id() {
        return "player_vehicle_change";
    }

    @Override
    public WorldEventOccurrence evaluate(WorldEventPlayerSnapshot previous, WorldEventPlayerSnapshot current) {
        WorldEventTravelContext currentTravel = current.travel();
        // Without a previous snapshot, an all-empty travel context is the baseline, so the first
        // snapshot fires unless all three compared strings are empty.
        WorldEventTravelContext previousTravel = previous == null
                ? new WorldEventTravelContext("", false, "", false, "")
                : previous.travel();
        // The mounted and aboardVessel flags are not compared. Only these three strings decide
        // whether anything changed.
        if (previousTravel.movementMode().equals(currentTravel.movementMode())
                && previousTravel.mountType().equals(currentTravel.mountType())
                && previousTravel.vesselType().equals(currentTravel.vesselType())) {
            return null;
        }
        Map<String, String> details = new LinkedHashMap<>();
        details.put("movement_mode", currentTravel.movementMode());
        details.put("mount_type", currentTravel.mountType());
        details.put("vessel_type", currentTravel.vesselType());
        // Both vessel and voyage_vessel read as boarding. Every other mode, including on_foot or
        // any unlisted value, gets the foot-travel summary. For example, switching to mounted with
        // mount type X reads "Mounted X".
        String summary = switch (currentTravel.movementMode()) {
            case "mounted" -> "Mounted " + currentTravel.mountType();
            case "vessel", "voyage_vessel" -> "Boarded " + currentTravel.vesselType();
            default -> "Returned to foot travel";
        };
        return new WorldEventOccurrence(
                current.playerUuid(),
                this.id(),
                summary,
                current.worldTick(),
                Collections.unmodifiableMap(details));
    }
}
